/*
 * Binds native methods from the "mycmp" library, loaded once when the class is first used; if the
 * library is missing, that first use throws UnsatisfiedLinkError.
 */
package com.melvivan.oldjpop2.system;

/**
 * JNI의 C 라이브러리와 연결
 */
public class MyLib {
    static {
        System.loadLibrary("mycmp");
    }

    public static native String test();

    public static native byte[] encode1(String text);
    public static native byte[] encode2(String text);
    public static native String encode6(String text);

    public static native byte[] decode1(byte[] text);
    public static native byte[] decode2(byte[] text);
    public static native String decode6(String text);
}
