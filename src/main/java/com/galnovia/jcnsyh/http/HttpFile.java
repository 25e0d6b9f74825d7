/*
 * Describes one file for an upload: the form field name, the file, and a media type guessed from
 * the file name once, when the object is built. A name like "a.jpg" normally gives image/jpeg, and
 * a name whose type cannot be guessed falls back to application/octet-stream.
 */
package com.galnovia.jcnsyh.http;

import java.io.File;
import java.net.URLConnection;

import okhttp3.MediaType;

/**
 * 旧接口上传的文件：表单字段名、文件及其类型（按文件名推断，推断不出时为 application/octet-stream）
 */
public class HttpFile {
	private String httpUploadKEY;
	private File file;
	private MediaType mediaType;

	public HttpFile(String httpUploadKEY, File file) {
		this.httpUploadKEY = httpUploadKEY;
		this.file = file;
		String type = URLConnection.guessContentTypeFromName(file.getName());
		this.mediaType = MediaType.parse(type == null ? "application/octet-stream" : type);
	}

	public String getHttpUploadKEY() {
		return httpUploadKEY;
	}

	public File getFile() {
		return file;
	}

	public String getFileName() {
		return file.getName();
	}

	public MediaType getMediaType() {
		return mediaType;
	}
}
