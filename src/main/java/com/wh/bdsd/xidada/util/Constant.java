/*
 * Holds app-wide names and storage subfolders, plus a helper that strips HTML tags and truncates
 * what remains.
 */
package com.wh.bdsd.xidada.util;

public class Constant {

    public static final String PACKAGENAME = "com.wh.bdsd.xidada";

    /** 下载文件夹（在外部存储下） */
    public static final String DOWNLOAD_FOLDER = "/xidada/download";

    /** 语音文件夹（在外部存储下） */
    public static final String SAVE_VIDEO_FOLDER = "/xidada/voice";

    /**
     * 去掉 html 标签，并截取到指定长度
     */
    public static String htmlTagFilter(String html, int length) {
        String text = html.replaceAll("<[^>]*>", "");
        // Example: "<b>Hi</b> all" with length 4 gives "Hi a".
        return text.length() > length ? text.substring(0, length) : text;
    }
}
