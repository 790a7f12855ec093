package com.teltario.api.request;

/**
 * The member's notices (the old personal-centre messages), by operation code: "message003" all of them,
 * "message004" grouped by category, "message009" delete the ids "Id" (comma separated), "category" the
 * category names, "sender" those of one sender "Sender". Reply {status, data}.
 */
public class NoticeRequest extends ApiRequest {
	public NoticeRequest(String code, String... keysAndValues) {
		super(MEMBER + "notice/" + code, keysAndValues);
	}
}
