package com.melvivan.oldjpop2.xwlib;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("UnusedDeclaration")
public class XwNet {
    private static final String LOG_TAG = "XwNet";

    /**
     * timeout is in milliseconds and bounds both the connect and socket reads; the result is true
     * only if the connection is made within it.
     */
    public static boolean checkTcpConnection(String host, int port, int timeout){
        Socket socket = new Socket();
        SocketAddress socketAddress = new InetSocketAddress(host, port);
        try {
            socket.setSoTimeout(timeout);
            socket.connect(socketAddress, timeout);
            socket.close();
        }catch(Exception e){
            return false;
        }
        return true;
    }

    /**
     * Only spaces in the URL are escaped, as %20. Any exception gives false, and that includes an
     * HTTP error status, since getInputStream then throws.
     */
    public static boolean httpDownloadFile(String url, String path) {
        try
        {
            String urlPath = url.replaceAll(" ", "%20");

            //연결
            HttpURLConnection conn = (HttpURLConnection)new URL(urlPath).openConnection();
            conn.connect();

            // InputStream 얻어오기
            int totLen = conn.getContentLength();
            InputStream is = conn.getInputStream();

            // 파일 만들기
            OutputStream os = new FileOutputStream(path);

            byte[] b = new byte[4096];
            int curLen = 0;
            int readLen;
            while( (readLen = is.read(b)) >= 0 ){
                os.write(b, 0, readLen);
                curLen += readLen;
            }
            // file 닫기
            os.flush();
            os.close();
            is.close();

            // Fewer bytes than Content-Length means a cut-off transfer. When the length is unknown
            // it is -1, so this check never fails.
            if (curLen < totLen) return false;
        } catch( Exception e)
        {
            Log.d("XwNet", "download exception : " + e.getMessage());
            return false;
        }
        return true;
    }

    public static String httpDownPost(String url, ContentValues parameters, int timeout){
        String result = "";
        try {
            int i=0;
            String data = "";
            Set<Map.Entry<String, Object>> values = parameters.valueSet();
            for (Map.Entry entry : values) {
                // Builds a form-encoded body with keys as given and values URL-encoded as UTF-8,
                // pairs joined by &: {a: "x y", b: 1} becomes a=x+y&b=1, in whatever order
                // valueSet yields. A null value throws here and the call returns "".
                String strTemp = (String)entry.getKey() + "=" + URLEncoder.encode(entry.getValue().toString(), "utf-8");
                if (i != 0) strTemp = "&" + strTemp;
                data += strTemp;
                i++;
            }
            HttpURLConnection conn = (HttpURLConnection)new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(timeout);
            if (data.length() > 0) {
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                os.write(data.getBytes());
                os.flush();
                os.close();
            }
            // 연결 되었으면.
            int responseCode = conn.getResponseCode();
            if( responseCode == HttpURLConnection.HTTP_OK ){
                // 읽어온다.
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuffer sb = new StringBuffer();
                String str;
                while((str = br.readLine()) != null){
                    sb.append(str);
                }
                br.close();
                result = sb.toString();
            }
        } catch( Exception e ){
            Log.e("XwNet", "httpDownPost() exception : " + e.getMessage());
            return "";
        }
        return result;
    }

    public static String httpDownGetMarket(String url, int timeout){
        StringBuffer output = new StringBuffer();
        boolean redirect = false;
        String nextUrl = "";
        int status;
        CookieManager.getInstance();
        List<String> cookieList = null;
        try {
            while (true) {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                if (cookieList != null) {
                    conn.setRequestProperty("Cookie", TextUtils.join(";", cookieList));
                }
                if (conn != null) {
                    conn.setConnectTimeout(timeout);
                    conn.setInstanceFollowRedirects(false);    // Make the logic below easier to detect redirections
                    conn.setUseCaches(false);

                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        break;
                    }

                    status = conn.getResponseCode();
                    redirect = (status == HttpURLConnection.HTTP_MOVED_TEMP
                            || status == HttpURLConnection.HTTP_MOVED_PERM
                            || status == HttpURLConnection.HTTP_SEE_OTHER);

                    if( redirect ){
                        nextUrl = conn.getHeaderField("Location");
                        if( nextUrl.length() > 0) {
                            Log.d(LOG_TAG, nextUrl);
                            if (nextUrl.contains("market://")) {
                                return nextUrl;
                            }
                            cookieList = conn.getHeaderFields().get("Set-Cookie");
                            url = nextUrl;
                        }else{
                            break;
                        }
                    }else{
                        break;
                    }

                } else break;
            }
        } catch (Exception e) {
            if (e.getMessage() != null)
                Log.e(LOG_TAG, "exception : " + e.getMessage());
            return null;
        }

        return output.toString();
    }

    /**
     * GET that returns the body with line breaks dropped; a non-200 status gives "" and an
     * exception gives null.
     */
    public static String httpDownGet(String url, int timeout) {
        StringBuffer output = new StringBuffer();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            String line;
            if (conn != null) {
                conn.setConnectTimeout(timeout);
                conn.setUseCaches(false);
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Accept-Charset", "UTF-8");
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStreamReader inputStreamReader = new InputStreamReader(conn.getInputStream());
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    while (true) {
                        line = bufferedReader.readLine();
                        if (line == null) break;
                        output.append(line);
                    }
                    bufferedReader.close();
                    conn.disconnect();
                }
            }
        } catch (Exception e) {
            if (e.getMessage() != null) Log.e(LOG_TAG, "exception : " + e.getMessage());
            return null;
        }
        return output.toString();
    }

    public static String httpDownPost(String url,
                                      Hashtable<String, String> parameters, int timeout) {
        // Copies the table into ContentValues and defers to the other overload, so the encoding
        // and result rules are the same.
        Iterator it = parameters.keySet().iterator();
        String key;
        String value;
        ContentValues cv = new ContentValues();
        while (it.hasNext()) {
            key = (String) it.next();
            value = parameters.get(key);
            cv.put(key, value);
        }
        return httpDownPost(url, cv, timeout);
    }

    static Bitmap downloadBitmap(String url){
        HttpURLConnection conn = null;
        try{
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoInput(true);
            conn.connect();

            // The return value is computed before finally disconnects, so the stream is fully
            // decoded first; decodeStream gives null for data it cannot decode.
            return BitmapFactory.decodeStream(conn.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) conn.disconnect();
        }
        return null;
    }

    /**
     * Stream whose skip keeps going until n bytes are skipped or the stream ends, rather than
     * stopping at the first short skip.
     */
    static class FlushedInputStream extends FilterInputStream{
        public FlushedInputStream(InputStream inputStream){
            super(inputStream);
        }

        @Override
        public long skip(long n) throws IOException {
            long totalBytesSkipped = 0L;
            while (totalBytesSkipped < n) {
                long bytesSkipped = in.skip(n - totalBytesSkipped);
                // A zero from the wrapped skip does not mean end of stream, so one byte is read to
                // tell the two apart; -1 ends the loop and the shorter total is returned.
                if (bytesSkipped == 0L){
                    int b = read();
                    if (b < 0) break;
                    else bytesSkipped = 1L;
                }
                totalBytesSkipped += bytesSkipped;
            }
            return totalBytesSkipped;
        }
    }
}
