package com.galnovia.jcnsyh.utils.http;

import b.t;

import java.io.File;

public class UploadFile {
    /**
     * Every instance uses field "upfile" and type image/jpg; there are no setters. The no-argument
     * constructor leaves file and fileName null.
     */
    private String fieldName = "upfile";
    private String filePath;
    private File file;
    private String fileName;
    private t mediaType = t.a("image/jpg");

    public UploadFile() {

    }

    public UploadFile(String filePath) {
        this.filePath = filePath;
        this.file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        this.fileName = file.getName();
    }

    public String getFieldName() {
        return fieldName;
    }

    public t getMediaType() {
        return mediaType;
    }

    public String getFileName() {
        return fileName;
    }

    public File getFile() {
        return file;
    }
}
