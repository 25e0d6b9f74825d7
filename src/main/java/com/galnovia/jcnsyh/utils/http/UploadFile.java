/*
 * Describes one file for HttpHelper.upload: a form field name (default "upfile"), a media type
 * (default image/jpg), the File and its name.
 */
package com.galnovia.jcnsyh.utils.http;

import okhttp3.MediaType;

import java.io.File;

public class UploadFile {
    private String fieldName = "upfile";
    private String filePath;
    private File file;
    private String fileName;
    private MediaType mediaType = MediaType.parse("image/jpg");

    /**
     * Leaves file and fileName null.
     */
    public UploadFile() {

    }

    /**
     * Creates missing parent directories, but not the file itself. fileName is the last path
     * segment, so "/a/b/c.jpg" gives "c.jpg".
     */
    public UploadFile(String filePath) {
        this.filePath = filePath;
        this.file = new File(filePath);
        if (!file.exists()) {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
        }
        this.fileName = file.getName();
    }

    public String getFieldName() {
        return fieldName;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public String getFileName() {
        return fileName;
    }

    public File getFile() {
        return file;
    }
}
