package com.teltario.ivr.request;

import java.util.HashMap;

/** One call of the guided-help service: its name and form parameters. */
public class IvrRequest {

	public final String call;
	public final HashMap<String, String> params = new HashMap<String, String>();

	protected IvrRequest(String call) {
		this.call = call;
	}
}
