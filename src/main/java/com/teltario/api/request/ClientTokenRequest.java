package com.teltario.api.request;

/**
 * A client token of the repair service, which its repair queries carry: {txBody: {tokenId}}.
 */
public class ClientTokenRequest extends ApiRequest {
	public ClientTokenRequest() {
		super("https://repair.example/ls-wtx/rest/clientToken/v1/query", "clientId", "YOUR_CLIENT_ID");
	}
}
