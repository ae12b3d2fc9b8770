package com.draletro.play.api;

/**
 * @Desc: 用于表明LPSDK正在进行或即将进行的操作类型
 */
public enum ActionType {
    /**
     * 1.相册打开前
     */
    BEFORE_ALBUM_OPEN,
    /**
     * 2.文件上传前
     */
    BEFORE_UPLOAD,
    /**
     * 3.文件上传成功
     */
    FILE_UPLOAD_SUCCESS,
    /**
     * 4.文件上传失败
     */
    FILE_UPLOAD_FAIL,
    /**
     * 5.文件下载前
     */
    BEFORE_FILE_DOWNLOAD,
    /**
     * 6.文件下载成功
     */
    FILE_DOWNLOAD_SUCCESS,
    /**
     * 7.文件下载失败
     */
    FILE_DOWNLOAD_FAIL,
    /**
     * 8.文件保存到相册成功
     */
    AFTER_FILE_SAVED_TO_ALBUM_SUCCESS,
    /**
     * 9.文件保存到相册失败
     */
    AFTER_FILE_SAVED_TO_ALBUM_FAIL,
}
