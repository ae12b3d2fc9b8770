/*
 * Read-only reply shape: a version string and a list of files, each with name, md5 and size. With
 * no setters, the fields are filled by reflection.
 */
package com.telderex.entity;

import java.util.List;

/**
 * Patch list reply of the Harry layout: a version and its files.
 */
public class WyHarryPatchBean {
    private String version;
    private List<FileListDTO> fileList;

    public String getVersion() {
        return version;
    }

    public List<FileListDTO> getFileList() {
        return fileList;
    }

    public static class FileListDTO {
        /**
         * Taken as sent; no url or path is built from it here.
         */
        private String file;
        private String md5;
        private long size;

        public String getFile() {
            return file;
        }

        public String getMd5() {
            return md5;
        }

        public long getSize() {
            return size;
        }
    }
}
