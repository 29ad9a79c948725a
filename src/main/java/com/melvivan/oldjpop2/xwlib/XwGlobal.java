/*
 * Static helpers for copying a packaged asset to a file, looking up application icons, turning hex
 * strings into byte or int arrays, and loading, downscaling, rotating and recycling bitmaps. The
 * bitmap loaders share one pattern: a first decode with inJustDecodeBounds fills only the image
 * size into a BitmapFactory.Options, and that same Options object is then reused, with
 * inSampleSize set, for the real decode. Most methods catch exceptions and report failure by
 * returning false or null instead of throwing.
 */
package com.melvivan.oldjpop2.xwlib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

public class XwGlobal {
    private static String TAG = "XwGlobal";

    public static boolean copyAssetFile(Context ctx, String name, String targetFName, boolean overwrite) {
        AssetManager assetManager = ctx.getAssets();
        File newFile = new File(targetFName);
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;

        try {
            // An existing target with overwrite false returns false untouched; otherwise the file
            // is recreated empty before the copy starts.
            if (newFile.exists() == true) {
                if (overwrite == false)
                    return false;
                else {
                    newFile.delete();
                    newFile.createNewFile();
                }
            } else {
                newFile.createNewFile();
            }

            InputStream in = assetManager.open(name);
            BufferedInputStream inputReader = new BufferedInputStream(in);
            fos = new FileOutputStream(newFile);
            bos = new BufferedOutputStream(fos);
            byte[] buff = new byte[1024];
            int len = 0;
            // Copies in 1024-byte chunks until read returns -1 at the end of the asset.
            while ((len = inputReader.read(buff, 0, buff.length)) != -1) {
                bos.write ( buff, 0, len );
            }

            bos.flush();
            bos.close();
            fos.close();
            inputReader.close();
            in.close();
        } catch (Exception e) {
            // String.valueOf turns a null exception message into "null" so Log.e gets a string.
            Log.e(TAG, String.valueOf(e.getMessage()));
            try {
                if (bos != null)
                    bos.close();

                if (fos != null)
                    fos.close();
            } catch (Exception exp) {
            }

            return false;
        }

        return true;
    }


    /**
     * 패키지 이름을 이용하여 패키지의 아이콘 이미지를 로드해 온다.
     *
     * @param ctx 	Context 객체
     * @param pkg   알아내고자 하는 대상 어플명(패키지명)
     * @return		아이콘 이미지
     */
    public static Drawable getAppIcon(Context ctx, String pkg) {
        try {
            PackageManager pm = ctx.getPackageManager();
            // Any failure, such as a package that is not installed, becomes a null return.
            return pm.getPackageInfo(pkg, 0).applicationInfo.loadIcon(pm);
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * 아이콘 이미지를 로드해 온다.
     * activity의 action 명을 이용한다.
     * @param ctx		Context 객체
     * @param action	알아내고자 하는 대상 어플명(action)
     * @return			아이콘 이미지
     */
    public static Drawable getAppIcon2(Context ctx, String action) {

        try {
            PackageManager pm = ctx.getPackageManager();
            Intent mainIntent = new Intent(action, null);
            // Only launcher-category activities match and the first one supplies the icon; an
            // empty result throws at get(0) and ends as null.
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> pkgAppsList = pm.queryIntentActivities(mainIntent, 0);
            ResolveInfo ri = pkgAppsList.get(0);
            return ri.activityInfo.loadIcon(pm);
        } catch (Exception e) {
            return null;
        }
    }


    static public byte[] hex2Byte(final String s) throws IllegalArgumentException {
        // Input must be non-empty with even length, since each pair of characters becomes one
        // byte.
        if (s == null ||  s.length() <= 0 || s.length()%2 != 0) {
            throw new IllegalArgumentException();
        }

        byte[] b = new byte[s.length() / 2];

        for( int i=0; i< s.length(); i++) {
            int c = s.charAt(i);
            byte value = 0;

            if (c >= '0' && c <= '9') {
                value = (byte)(c-'0');
            } else {
                // Any character that is not a digit is taken as an uppercase letter, so 'A'..'F'
                // give 10..15.
                value = (byte)(c-'A'+10);
            }

            // An even index sets the high nibble and the next odd index adds the low one: "C8"
            // gives 12*16 = 192, stored as byte -64, then -64 + 8 = -56, the signed form of 0xC8.
            if (i% 2 == 0) {
                b[i/2] = (byte) (value * 16);
            } else {
                b[i/2] = (byte) (b[i/2] + value);
            }
        }

        return b;
    }


    static public int[] hex2Int(final String s) throws IllegalArgumentException {
        if (s == null ||  s.length() <= 0 || s.length()%2 != 0) {
            throw new IllegalArgumentException();
        }

        int[] b = new int[s.length() / 2];

        for( int i=0; i< s.length(); i++) {
            int c = s.charAt(i);
            int value = 0;

            if (c >= '0' && c <= '9') {
                value = c-'0';
            } else {
                value = c-'A'+10;
            }

            // Same nibble logic as hex2Byte, but values stay in 0..255: "C8" gives 192 + 8 = 200.
            if (i% 2 == 0) {
                b[i/2] = value * 16;
            } else {
                b[i/2] = b[i/2] + value;
            }
        }

        return b;
    }



    static public Bitmap loadBitmapFromFile(String fname) {
        Bitmap image = null;

        try {
            // A missing file and an undecodable one are both logged and returned as null.
            if (new File(fname).exists() == false) {
                Log.e(TAG, "not exist file : " + fname);
                return null;
            }

            FileInputStream fis = new FileInputStream(fname);

            image = BitmapFactory.decodeStream(fis);
            if (image == null) {
                Log.e(TAG, "decode error : " + fname);
                fis.close();
                return null;
            }

            fis.close();
        } catch (Exception e) {
            return null;
        }

        return image;
    }


    public static Bitmap loadFitWidthImage(String fname, int width) {
        try {

            BitmapFactory.Options optResize = new BitmapFactory.Options();
            optResize.inJustDecodeBounds = true;
            // With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
            // allocated; a non-image leaves them non-positive, which ends in null.
            BitmapFactory.decodeFile(fname, optResize);
            int w = optResize.outWidth;
            int h = optResize.outHeight;
            if (w > 0 && h > 0)
            {
                // Images narrower than the target come back at full size, never upscaled.
                if (w < width) return BitmapFactory.decodeFile(fname);

                // A 2000-wide file with width 480 gives ratio 0.24, handed on with the bounds
                // already read into optResize.
                double xscale = (double)width/(double)w;
                return loadScaledBitmapFromFile(fname, xscale, optResize);
            }
        } catch (Exception e) {

        }

        return null;
    }


    public static Bitmap loadScaledBitmapFromFile(String fname, int width, int height, boolean fillScreen) {
        Bitmap image = null;
        try {

            BitmapFactory.Options optResize = new BitmapFactory.Options();
            optResize.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fname, optResize);
            int w = optResize.outWidth;
            int h = optResize.outHeight;
            if (w > 0 && h > 0)
            {
                // Scales are source over target: 4000x3000 into 1000x1000 gives 4.0 and 3.0, so
                // fillScreen picks 4.0 and otherwise 3.0 is used.
                double xscale = (double)w/(double)width;
                double yscale = (double)h/(double)height;
                double scale = 1.0;
                if (fillScreen == true) {
                    scale = Math.max(xscale, yscale);
                } else {
                    scale = Math.min(xscale,  yscale);
                }

                // A scale below 1 would ask for enlargement, so it is clamped to 1.
                scale = Math.max(1.0, scale);

                optResize.inJustDecodeBounds = false;
                // Adding 0.9 before truncating rounds most fractions up, 2.05 becomes 2 but 2.2
                // becomes 3; the decoder itself rounds the sample size down to a power of two.
                optResize.inSampleSize = (int)(scale+0.9);
                optResize.inPurgeable = true;
                image = BitmapFactory.decodeFile(fname, optResize);
            }

            return image;
        }
        catch (Exception e)
        {}

        return null;
    }


    /**
     * file로부터 비트맵을 로드한다. 지정된 ratio로 scale을 맞춘다. (upscale은 안됨)
     * @param fname		파일 명
     * @param ratio		축소/확대 비율
     * @return			비트맵 객체 (메모리에서 해제를 checking하자)
     */
    public static Bitmap loadScaledBitmapFromFile(String fname, double ratio) {
        try {
            // Ratios above 1 and exactly 0 return null before any file access.
            if (ratio > 1 || ratio == 0) return null;

            BitmapFactory.Options optResize = new BitmapFactory.Options();
            optResize.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(fname, optResize);
            return loadScaledBitmapFromFile(fname, ratio, optResize);
        }
        catch (Exception e) {}

        return null;
    }


    /**
     * file로부터 비트맵을 로드한다. 지정된 ratio로 scale을 맞춘다. (upscale은 안됨)
     * @param fname 		파일 명
     * @param ratio			축소/확대 비율
     * @param optResize		원본 크기가 채워진 BitmapFactory.Options
     * @return				비트맵 객체 (메모리에서 해제를 checking하자)
     */
    public static Bitmap loadScaledBitmapFromFile(String fname, double ratio, BitmapFactory.Options optResize) {
        Bitmap image = null;
        try {
            if (ratio > 1 || ratio == 0) return null;

            double s = 1.0/ratio;
            // 1/ratio 이하의 가장 큰 2의 거듭제곱을 inSampleSize 로 사용
            int ss = 0;
            // For ratio 0.3, s is 3.33; the loop stops at 4 with ss = 2, giving sample size 2. A
            // ratio of 1 stops at ss = 1 and gives sample size 1.
            while (!(Math.pow(2, ss) > s)) {
                ss++;
            }

            int scale = (int)Math.pow(2, ss-1);
            int w = optResize.outWidth;
            int h = optResize.outHeight;
            if (w > 0 && h > 0)
            {
                optResize.inJustDecodeBounds = false;
                optResize.inSampleSize = scale;
                optResize.inPurgeable = true;
                image = BitmapFactory.decodeFile(fname, optResize);
                int rw = image.getWidth();
                int rh = image.getHeight();

                // inuse is the ratio the sample size actually reached: a 2000-wide file sampled by
                // 2 gives 1000 wide, inuse 0.5, so ratio 0.3 rescales by 0.6 to 600 wide.
                double inuse = (double)rw/(double)w;
                if (inuse != ratio) {
                    double rr = ratio/inuse;
                    image = Bitmap.createScaledBitmap(image, (int)(rw * rr), (int)(rh * rr), true);
                }
            }

            return image;
        }
        catch (Exception e)
        {
            // A bitmap already built when the error occurred is recycled before null is returned.
            if (image != null)
                image.recycle();
        }

        return null;
    }



    public static void recycleBitmap(Bitmap bitmap) {
        try {
            if (bitmap != null)
                bitmap.recycle();
        }  catch (Exception e) {
        }
    }


    public static Bitmap rotateBitmap(Bitmap source, float angle) {
        if (source == null)  return null;
        Matrix matrix = new Matrix();
        // The rotation pivots on the centre, and createBitmap sizes the result to the rotated
        // bounds, so angles that are not multiples of 90 give a larger bitmap.
        matrix.setRotate(angle, (float) source.getWidth() / 2,
                (float) source.getHeight() / 2);
        try {
            return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        } catch (Exception e) {
            return null;
        }
    }


    public static void recycleBitmap(ImageView view) {
        try {
            if (view == null)  return;

            Drawable d = view.getDrawable();
            // Only a BitmapDrawable's bitmap is recycled, while any drawable loses its callback; a
            // view with no drawable throws at setCallback, and the catch swallows it.
            if (d instanceof BitmapDrawable)
            {
                Bitmap b = ((BitmapDrawable)d).getBitmap();
                if (b != null)  b.recycle();
            }
            d.setCallback(null);
        } catch(Exception error){
        }
    }
}
