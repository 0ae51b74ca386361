/*
 * Shows a message with two buttons and, while open, borrows the screen's ad layout. onStart moves
 * the layout from its parent into the dialog's ad slot, remembering the parent, index and layout
 * params, and onStop puts it back in the same place.
 */
package com.velvenia.tabletennis.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvenia.tabletennis.R;

// The exit dialog: shows the screen's ad area while it is open.
public class EndDialog extends Dialog {
	private String mMessage;
	private View.OnClickListener mLeftListener;
	private View.OnClickListener mRightListener;
	private LinearLayout mAdLayout;
	private ViewGroup mAdParent;
	private int mAdIndex;
	private ViewGroup.LayoutParams mAdParams;

	public EndDialog(Context context, String message, View.OnClickListener leftListener,
			View.OnClickListener rightListener, LinearLayout adLayout) {
		super(context);
		mMessage = message;
		mLeftListener = leftListener;
		mRightListener = rightListener;
		mAdLayout = adLayout;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.end_dialog);
		((TextView) findViewById(R.id.tv_content)).setText(mMessage);
		((Button) findViewById(R.id.bt_left)).setOnClickListener(mLeftListener);
		((Button) findViewById(R.id.bt_right)).setOnClickListener(mRightListener);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Nothing is moved when no layout was given or it is detached, and onStop then finds
		// mAdParent null.
		if (mAdLayout != null && mAdLayout.getParent() instanceof ViewGroup) {
			mAdParent = (ViewGroup) mAdLayout.getParent();
			// Index and params are read before removal, while indexOfChild can still find the
			// view.
			mAdIndex = mAdParent.indexOfChild(mAdLayout);
			mAdParams = mAdLayout.getLayoutParams();
			// A view can have only one parent, so it must leave the screen before the dialog can
			// add it.
			mAdParent.removeView(mAdLayout);
			((LinearLayout) findViewById(R.id.end_ad_layout)).addView(mAdLayout);
		}
	}

	@Override
	protected void onStop() {
		if (mAdParent != null) {
			((ViewGroup) mAdLayout.getParent()).removeView(mAdLayout);
			mAdParent.addView(mAdLayout, mAdIndex, mAdParams);
			mAdParent = null;
		}
		super.onStop();
	}
}
