/*
 * Holds one server-defined dialog and fills it from a JSON object through init, which returns
 * false if any required field is missing or malformed. Numeric fields arrive as strings and go
 * through parseIntValue. The format and type strings map to enums, with Text and Notice as
 * fallbacks.
 */
package com.admixer.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;

import org.json.JSONObject;

public class DialogInfo {
	public String dialogId;					//다이얼로그 아이디
	public String issuePoint;
	public String issuePage;
	public String title;
	public String content;
	public ContentFormat contentFormat;		//text, html
	public DialogType dialogType;			//notice, update, review, web_landing, download
	public String dialogLanding;			//Landing url
	public String marketType;
	public int color;
	
	public int count;
	public int priority;
	
	public int startAppVersion;
	public int endAppVersion;

	@SuppressWarnings("unused")
	public Activity parentActivity;
	
	/**
	 * Every key except dialog_landing is required. On failure, fields assigned before the error
	 * keep their new values and the rest are left unchanged.
	 */
	public boolean init(Context context, JSONObject dialog) {
		boolean success = true;
		
		try {
			dialogId = dialog.getString("dialog_id");
			issuePoint = dialog.getString("issue_point");
			issuePage = dialog.getString("issue_page");
			startAppVersion = parseIntValue(dialog.getString("start_app_version"));
			endAppVersion = parseIntValue(dialog.getString("end_app_version"));
			count = parseIntValue(dialog.getString("count"));
			priority = parseIntValue(dialog.getString("priority"));
			title = dialog.getString("title");
			content = dialog.getString("content");
			contentFormat = parseContentFormat(dialog.getString("content_format"));
			dialogType = parseDialogType(dialog.getString("dialog_type"));
			
			// For example, 336699 gives red 51, green 102, blue 153.
			String mc = dialog.getString("major_color");	// RRGGBB hex
			int red = Integer.parseInt(mc.substring(0, 2), 16);
			int green = Integer.parseInt(mc.substring(2, 4), 16);
			int blue = Integer.parseInt(mc.substring(4, 6), 16);
			color = Color.rgb(red, green, blue);
			
			if(dialog.has("dialog_landing"))
				dialogLanding = dialog.getString("dialog_landing");
			
		} catch (Throwable e) {
			e.printStackTrace();
			success = false;
		}

		return success;
	}
	
	public String getBaseKey(){
		return dialogId;
	}
	
	/**
	 * Null or empty gives 0. Non-numeric text throws NumberFormatException, which init catches as
	 * a failure.
	 */
	public int parseIntValue(String s){
		if(s == null || s.length() == 0){
			return 0;
		}
		
		return Integer.parseInt(s);
	}
	
	public ContentFormat parseContentFormat(String s){
		if(s.equals("html"))
			return ContentFormat.Html;
		
		return ContentFormat.Text;
	}
	
	/**
	 * Unrecognised values, including notice, map to Notice.
	 */
	public DialogType parseDialogType(String s){
		if(s.equals("update"))
			return DialogType.Update;
		if(s.equals("review"))
			return DialogType.Review;
		if(s.equals("web_landing"))
			return DialogType.WebLanding;
		if(s.equals("download"))
			return DialogType.Download;
		
		return DialogType.Notice;
	}
}
