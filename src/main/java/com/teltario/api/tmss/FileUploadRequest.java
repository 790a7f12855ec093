package com.teltario.api.tmss;

import java.io.File;

/**
 * A file attached to the support case of a technical request; message is the case id that the
 * request answered.
 */
public class FileUploadRequest extends com.teltario.api.model.FileUploadRequest {
	public FileUploadRequest(File file, String message) {
		super(file, message);
	}
}
