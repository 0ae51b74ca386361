/*
 * A WebView for ad content with JavaScript and DOM storage on, caching off and scroll bars hidden,
 * which also remembers whether the user tapped it recently. After initOnTouchListener, each
 * touch-up sets the flag and, if no timer is pending, starts a 2000 ms DelayedCommand whose
 * completion clears it. stopLoading cancels that timer and drops the touch listener.
 */
package com.admixer.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.admixer.Command;
import com.admixer.DelayedCommand;

public class APAdWebView extends WebView implements Command.OnCommandCompletedListener {

	final static int CID_EXPIRE_CLICK = 1;
	final static int DELAY_EXPIRE_CLICK = 2000;

	private boolean isClicked = false;
	DelayedCommand expireClickCommand;
	
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	public APAdWebView(Context context) {
		super(context);
		this.setBackgroundColor(Color.TRANSPARENT);
		this.setInitialScale(1);
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);
		this.getSettings().setJavaScriptEnabled(true);
		this.getSettings().setLoadWithOverviewMode(true);
		this.getSettings().setUseWideViewPort(true);
		this.getSettings().setDomStorageEnabled(true);
		this.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		this.getSettings().setAppCacheEnabled(false);
		// setMediaPlaybackRequiresUserGesture exists only from API 17, so older versions skip it
		// and keep their default.
		if( Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN ){
		    this.getSettings().setMediaPlaybackRequiresUserGesture(false);
		}

	}
	@Override
	public void stopLoading() {
		super.stopLoading();
		if (expireClickCommand != null) {
			expireClickCommand.cancel();
			expireClickCommand = null;
		}
		setOnTouchListener(null);
	}

	@SuppressLint("ClickableViewAccessibility")
	public void initOnTouchListener() {
		setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent e) {
				switch(e.getAction()) {
				case MotionEvent.ACTION_UP:
					setUserClick();
					// Later taps within the window do not restart the timer, so the flag clears
					// 2000 ms after the first tap, not the last.
					if (expireClickCommand == null) {
						expireClickCommand = new DelayedCommand(DELAY_EXPIRE_CLICK);
						expireClickCommand.setTag(CID_EXPIRE_CLICK);
						expireClickCommand.setOnCommandResult(APAdWebView.this);
						expireClickCommand.execute();
					}
					break;
				}
				// Returning false leaves the event to the WebView's own handling.
				return false;
			}});
	}
	
	private void setUserClick() {
		isClicked = true;
	}

	public void resetUserClick() {
		isClicked = false;
	}
	
	public boolean wasClicked() {
		return isClicked;
	}
	
	@Override
	public void onCommandCompleted(Command command) {
		switch(command.getTag()) {
		case CID_EXPIRE_CLICK:
			resetUserClick();
			// Dropping the reference lets the next tap start a fresh timer.
			expireClickCommand = null;
			break;
		}
	}


}
