package com.melvivan.oldjpop2.xwlib;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Sends text fields and at most one file as a hand-built multipart/form-data POST. The boundary
 * literal in the Content-Type header must match the one written in writeFormData and writeFile.
 */
public class XwHttpFileUp {
    public static final String DEFAULT_FORM_NAME = "upload";


    /**
     * One text field, sent in the order it was added.
     */
    class FormData {
        public String m_strName;
        public String m_strValue;

        public FormData() {
            m_strName = "";
            m_strValue = "";
        }
    }

    /**
     * 파일을 전송 도중 전송 진행 상태를 알려주는 이벤트를 처리할 리스너
     */
    public interface OnFileSendListener {
        /**
         * 알려줌 : 파일 전송이 시작됨
         *
         * @param size		파일 사이즈
         */
        public void onBeginFileSend(long size);

        /**
         * 알려줌 : 파일 전송이 취소되어 끝남
         *
         * @param size		파일 사이즈
         */
        public void onEndFileSend(long size);

        /**
         * 알려줌 : 파일을 전송하고 있는 중 sentSize에 따라서 이벤트 발생한다.
         *
         * @param sentSize	보낸 사이즈(전체 사이즈는 onBeginFileSend에서 알 수 있음)
         */
        public void onFileSend(long sentSize);
    }


    protected OnFileSendListener sendListener;
    protected ArrayList<FormData> formDataList;
    protected String serverUrl;
    protected String filePath;
    protected String fileName;
    protected String formName;
    protected volatile boolean cancelled;


    /**
     * Class Constructor
     */
    public XwHttpFileUp() {
        formDataList = new ArrayList<FormData>();
        serverUrl = "";
        filePath = "";
        fileName = "";
        formName = "";
        sendListener = null;
        cancelled = false;
    }




    /**
     * 현재 Form Data Entry를 중단(취소)하고자 할 때 호출
     *
     * @param stop	true이면 현재 업로드하는 데이터 전송을 멈추고 종료함
     */
    public void setCancel(boolean stop) {
        // Checked before the file part and between file chunks. upload resets it at its start.
        cancelled = stop;
    }



    /**
     * 전송 상태를 알려줄 이벤트를 받을 리스너(콜백객체)를 설정한다.
     *
     * @param listener	OnFileSendListener
     */
    public void setOnFileSendListener(OnFileSendListener listener) {
        sendListener = listener;
    }




    /**
     * 폼데이터를 전송할 서버의 URL을 설정한다.
     *
     * @param url	서버 URL
     */
    public void setServerUrl(String url) {
        this.serverUrl = url;
    }


    /**
     * 폼데이터와 함께 첨부되어 전송될 파일을 설정한다.<br>
     * 이를 설정하지 않으면 텍스트 폼데이터만 전송된다.
     *
     * @param path		파일의 전체경로명
     * @param formName	업로드할 form 변수명
     * @param saveName	서버에서 저장하고자 하는 파일명
     *
     */
    public void setUploadFile(String path, String formName, String saveName) {
        filePath = path;
        fileName = saveName;
        this.formName = formName;
    }

    /**
     * 폼 데이터와 함께 첨부되어 전송될 파일을 설정한다.<br>
     * 이를 설정하지 않으면 텍스트 폼데이터만 전송된다.
     *
     * @param path			파일의 전체경로명
     * @param uploadName	업로드할 form 변수명
     */
    public void setUploadFile(String path, String uploadName) {
        filePath = path;
        this.formName = uploadName;
        fileName = "";
    }


    /**
     * 데이터(파일)를 서버로 업로드 한다.
     * 참고사항
     *    성공일 때만 server가 리턴하는 문자열(json 등 server에서 처리한 결과 데이터)을 리턴하므로 <br>
     *    server에서의 처리에러에 대해 체크가 안된다.
     * @return 	성공이면 server가 리턴하는 json다른 문자열, 에러이면 null 이 리턴 된다.
     */
    public String upload() {
        String res = null;

        if (serverUrl.length() < 1)	return null;
        // Reset on every call, so a cancel set before upload() has no effect. It only takes hold
        // while sending.
        cancelled = false;

        StringBuffer sbState = new StringBuffer();
        InputStreamReader isr = null;

        try {
            URL url = new URL(serverUrl);
            HttpURLConnection conn = null;
            conn = (HttpURLConnection) url.openConnection();

            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);

            // Streams the body in 10240-byte chunks instead of buffering the whole request, so the
            // length need not be known ahead.
            conn.setChunkedStreamingMode(10240);

            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=****XWARE1234567890*");

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());

            // Text fields always go first, and cancel does not interrupt them.
            for (int i=0; i<formDataList.size(); i++) {
                FormData fd = formDataList.get(i);
                // 서버로 데이터 업로드 수행
                writeFormData(out, fd.m_strName, fd.m_strValue);
            }

            // writeFile emits the closing boundary line; with no file it is written here.
            if (cancelled == false && filePath.length() > 0) {
                writeFile(out, filePath, formName, fileName);
            }
            else if (filePath.length() == 0) {
                out.writeBytes("\r\n--****XWARE1234567890*--\r\n");
            }

            out.flush();

            int resCode = conn.getResponseCode();

            // Any status other than 200 leaves res null, the same as a failure. Response lines are
            // joined without line breaks.
            if (resCode == HttpURLConnection.HTTP_OK) {
                isr = new InputStreamReader(conn.getInputStream());
                BufferedReader reader = new BufferedReader(isr) ;
                StringBuffer buffer = new StringBuffer() ;

                String line ;
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }

                reader.close();
                res = buffer.toString();
            }

            out.close();
            conn.disconnect();
        } catch (Exception e) {
            return null;
        }

        return res;
    }



    /**
     * http를 통해 업로드 하고자 하는 데이터를 출력기로 출력한다.
     *
     * @param dos		DataOutputStream 객체
     * @param fn		파일 이름 (풀 path)
     * @param formName	업로드 하고자 하는 파일 업로드 아이디
     * @param sfn		저장하고자 하는 파일 이름 (srv측에서 아는 이름)
     *
     */
    protected void writeFile(DataOutputStream dos, String fn, String formName, String sfn) throws IOException {
        // Chunks are at most 1 MiB. The buffer is sized from available() at the start and then
        // reused.
        int bufferSize = 1024 * 1024;
        long sz = 0;

        FileInputStream fis = null;
        try {
            File file = new File(fn);
            String fnl = sfn;
            // With no save name, the local file's name is sent.
            if (sfn.length() < 1)  fnl = file.getName();


            dos.writeBytes ("\r\n--****XWARE1234567890*\r\n");
            dos.writeBytes ("Content-Disposition: form-data; name=\"" + formName + "\";filename=\"" + fnl + "\"\r\n\r\n");

            sz = file.length();
            fis = new FileInputStream(file);
            int len = Math.min(fis.available(), bufferSize);
            byte[] buffer = new byte[len];

            if (sendListener != null)  sendListener.onBeginFileSend(sz);
            long sent = 0;

            // 읽는다
            fis.read(buffer, 0, len);
            // Stops when available() reports 0 or cancel is set. sent counts the bytes written so
            // far for onFileSend.
            while (cancelled == false && len > 0) {
                dos.write(buffer, 0, len);
                sent += len;

                if (sendListener != null) {
                    sendListener.onFileSend(sent);
                }

                len = Math.min(fis.available(), bufferSize);
                fis.read(buffer, 0, len);
            }

            // On cancel the closing boundary is left out and onEndFileSend fires. It never fires
            // after a full send.
            if (cancelled == false) {
                dos.writeBytes("\r\n");
                dos.writeBytes("--****XWARE1234567890*--\r\n");
            }

            fis.close();
            if (cancelled == true && sendListener != null)
                sendListener.onEndFileSend(sz);
        } catch (IOException iobx) {
            // The file is closed before the error goes up to upload(), which then returns null.
            if (fis != null)  fis.close();
            throw iobx;
        }
    }

    /**
     * Each part starts with CRLF and the boundary. The value follows the blank line, and its
     * closing CRLF comes from the next part. writeBytes keeps only the low byte of each char, so
     * names and values are expected in single-byte text.
     */
    protected void writeFormData(DataOutputStream dos, String aname, String val) throws IOException {
        String rn = "\r\n";


        dos.writeBytes (rn);
        dos.writeBytes ("--****XWARE1234567890*\r\n");
        dos.writeBytes ("Content-Disposition: form-data; name=\"" + aname + "\"\r\n\r\n" + val);

    }



    /**
     * Names may repeat, and every added field is sent.
     */
    public void addFormData(String name, String value) {
        FormData fd = new FormData();
        fd.m_strName = name;
        fd.m_strValue = value;
        formDataList.add(fd);
    }
}
