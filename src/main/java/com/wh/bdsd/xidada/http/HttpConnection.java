/*
 * Sends multipart/form-data POST requests and downloads files over HttpURLConnection. doPost is
 * static and keeps no state: it writes each form field, then each file, then the closing boundary,
 * and returns the whole response body as UTF-8 text, or null on any failure. downloadFile is an
 * instance method. Its volatile cancel flag can be set from another thread through setCancel, and
 * the shared copy loop checks that flag between chunks. The download itself never clears the flag,
 * so each download needs its own instance.
 */
package com.wh.bdsd.xidada.http;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 网络连接：表单上传(multipart)与文件下载
 */
public class HttpConnection {
    /**
     * Used for both the connect and the read timeout, in milliseconds; the read timeout applies to
     * each wait for data, not to the whole transfer.
     */
    private static final int TIMEOUT = 10000; // 超时时间
    /**
     * The Content-Type header announces this boundary, and every part and the closing marker use
     * it.
     */
    private static final String BOUNDARY = "----XidadaFormBoundary7MA4YWxk";
    private static final String LINE_END = "\r\n";

    /**
     * volatile so that a setCancel call from another thread is seen by the copy loop running
     * inside downloadFile.
     */
    private volatile boolean cancel = false; // 是否取消下载

    public HttpConnection() {
    }

    /**
     * 以multipart/form-data方式提交表单和文件
     *
     * @param url    地址
     * @param params 表单字段
     * @param files  文件(key为文件名)，依次以file0、file1...命名，可为null
     * @return 返回的字符串，失败返回null
     */
    public static Object doPost(String url, Map<String, String> params, Map<String, File> files) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            // A null value is sent as an empty field; for example, {name=null} becomes a part
            // named name with an empty body.
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    String value = entry.getValue() == null ? "" : entry.getValue();
                    out.write(("--" + BOUNDARY + LINE_END
                            + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
                            + "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END
                            + value + LINE_END).getBytes("UTF-8"));
                }
            }
            // Part names come from a counter, not from the map keys: with two entries the parts
            // are file0 and file1, in the map's iteration order, and each key becomes the
            // filename.
            if (files != null) {
                int i = 0;
                for (Map.Entry<String, File> entry : files.entrySet()) {
                    out.write(("--" + BOUNDARY + LINE_END
                            + "Content-Disposition: form-data; name=\"file" + i + "\"; filename=\""
                            + entry.getKey() + "\"" + LINE_END
                            + "Content-Type: application/octet-stream" + LINE_END + LINE_END).getBytes("UTF-8"));
                    InputStream in = new FileInputStream(entry.getValue());
                    // A null owner means the upload copy never stops early for cancel.
                    copy(in, out, null);
                    in.close();
                    // A CRLF ends the file bytes before the next boundary line.
                    out.write(LINE_END.getBytes("UTF-8"));
                    i++;
                }
            }
            // The trailing -- marks the last boundary; it is written even when both maps are null,
            // giving a body that holds only the closing marker.
            out.write(("--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8"));
            out.flush();
            out.close();
            // Any status other than 200 yields null, the same result as an exception, so callers
            // cannot tell the two cases apart.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            copy(in, bos, null);
            in.close();
            return bos.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 下载文件，失败或取消时抛出异常且不保留文件
     */
    public void downloadFile(String url, File file) throws Exception {
        // openConnection runs outside the try, so a bad URL throws before any file work and before
        // there is a connection to disconnect.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // getResponseCode sends the request; a non-200 status throws before the target file is
            // created.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("下载失败：" + conn.getResponseCode());
            }
            File parent = file.getParentFile();
            // Missing parent folders are created so that FileOutputStream can open the target; the
            // result of mkdirs is not checked.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                // Passing this lets copy see the cancel flag; on cancel copy returns normally, so
                // the finally block below still closes both streams.
                copy(in, out, this);
            } finally {
                out.close();
                in.close();
            }
            // A cancel during copy leaves a partial file, which is removed here before the
            // exception reports the cancel.
            if (cancel) {
                deleteFile(file);
                throw new IOException("下载已取消");
            }
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Setting true stops a running download at its next chunk. The flag stays set until
     * setCancel(false), so a later downloadFile on the same instance would stop after its first
     * read.
     */
    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    /**
     * Static so callers without an instance, such as UpdateService, can remove a file; a null or
     * missing file is ignored, and the delete result is not reported.
     */
    public static void deleteFile(File file) {
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    // 复制流，下载时遇到取消即停止
    private static void copy(InputStream in, OutputStream out, HttpConnection conn) throws IOException {
        // The flag is checked after each read and before the write, so the chunk read at cancel
        // time is dropped; a null conn never stops early.
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            if (conn != null && conn.cancel) {
                return;
            }
            out.write(buffer, 0, len);
        }
    }
}
