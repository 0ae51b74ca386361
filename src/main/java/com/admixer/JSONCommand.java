/*
 * HttpCommand that parses the reply as the envelope and keeps its code, message and body; a failed
 * request or unreadable reply sets a negative code with a message instead.
 */
package com.admixer;

import android.content.Context;

import org.json.JSONObject;

// GET whose reply is the envelope {"error_code": 0, "error_msg": "OK", "body": {...}}
public class JSONCommand extends HttpCommand {
	static final int ERR_NETWORK = -1;
	static final int ERR_PARSE = -2;

	/**
	 * Stays ERR_NETWORK until a reply has been parsed.
	 */
	int errorCode = ERR_NETWORK;
	String errorMsg;
	JSONObject body;

	public JSONCommand(Context context, String url) {
		setUrl(url);
	}

	@Override
	protected void onResponse(String response) {
		try {
			JSONObject envelope = new JSONObject(response);
			errorMsg = envelope.optString("error_msg");
			body = envelope.optJSONObject("body");
			// Read last, so an envelope without error_code still sets the message and body before
			// falling to ERR_PARSE.
			errorCode = envelope.getInt("error_code");
		} catch (Exception e) {
			errorCode = ERR_PARSE;
			errorMsg = "Invalid response : " + e.getMessage();
		}
	}

	@Override
	protected void onFailure(Exception e) {
		super.onFailure(e);
		errorCode = ERR_NETWORK;
		errorMsg = "Network error : " + e.getMessage();
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public JSONObject getBody() {
		return body;
	}
}
