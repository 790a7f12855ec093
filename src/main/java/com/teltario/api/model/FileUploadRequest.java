package com.teltario.api.model;

import com.teltario.api.request.ApiRequest;

import java.io.File;

/**
 * A file attached to a support case: the answer is "1" when it was stored.
 */
public class FileUploadRequest extends ApiRequest {
	public final File file;

	public FileUploadRequest(File file, String fileId) {
		super(SUPPORT + "Upload", "fileId", fileId);
		this.file = file;
	}
}
