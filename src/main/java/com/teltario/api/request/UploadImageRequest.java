package com.teltario.api.request;

/**
 * A photo for a sign-up form, as Base64 JPEG: {status, data: its url}.
 */
public class UploadImageRequest extends ApiRequest {
	public UploadImageRequest(String base64Jpeg) {
		super(EVENT + "upload", "image", base64Jpeg);
	}
}
