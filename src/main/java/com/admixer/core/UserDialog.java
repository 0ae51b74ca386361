/*
 * Shows server-configured popup dialogs over the host activity, one at a time, through a single
 * shared instance driven by static entry points. pushServerConfigData parses the dialog list and
 * sorts it by priority, and the first usable push after a start also queues the dialogs marked
 * "start". checkIssuePage queues the dialogs tied to a named page. addDialog filters each
 * candidate, and popupNext builds a full-screen translucent Dialog from code-built views laid out
 * on a 720x1280 reference grid. Clicks, cancel and dismiss feed back into the queue, and lifecycle
 * events reach the listener's handleDialogEvent method by reflection. startUserDialog must run
 * first, because config pushes are ignored until then.
 */
package com.admixer.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.Shape;
import android.net.Uri;
import android.os.Build;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.admixer.AppUtil;
import com.admixer.DLTime;
import com.admixer.DisplayUtil;
import com.admixer.Logger;
import com.admixer.PrefUtil;
import com.admixer.core.LangResManager.MsgId;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This one object is the dismiss, cancel, click and checkbox listener for every dialog it builds,
 * so its handlers act on whatever currentDialogInfo and currentDialog hold at that moment.
 */
public class UserDialog implements DialogInterface.OnDismissListener, OnClickListener,
		OnCheckedChangeListener, OnCancelListener {

	/**
	 * Counts the showing dialog plus the queued ones. With one dialog shown and two waiting,
	 * addDialog drops a fourth candidate instead of queuing it.
	 */
	static final int MAX_SERIAL_DIALOG_COUNT = 3;

	/**
	 * The round close icon and the labelled close button share ID_CLOSE, so onClick treats them
	 * the same. ID_ACTION marks the type-specific action button.
	 */
	static final int ID_CLOSE = 1;
	static final int ID_ACTION = 2;

	/**
	 * Event codes passed as the first argument to handleDialogEvent. For each dialog they come as
	 * WILL_SHOW, SHOW, then WILL_CLOSE (from closeDialog) and CLOSE. STARTED and NO_DIALOG come
	 * once, after the first usable config.
	 */
	static final int EVT_ID_STARTED = 1;
	static final int EVT_ID_WILL_SHOW = 2;
	static final int EVT_ID_SHOW = 3;
	static final int EVT_ID_WILL_CLOSE = 4;
	static final int EVT_ID_CLOSE = 5;
	static final int EVT_ID_NO_DIALOG = 6;

	static final int CLOSE_BUTTON_PADDING = 15;

	// current activity
	Activity mainActivity;

	// user dialog initialized
	boolean initialized;

	/**
	 * Set once a non-null config has been parsed without error. checkPoint ignores pages until
	 * then.
	 */
	boolean configReady;
	/**
	 * Limits the start-point dialogs and the STARTED event to the first ready config after each
	 * init.
	 */
	boolean startDialogChecked;

	String axKey;

	// user dialog option
	int lastAppVersion;

	// current dialog
	Dialog currentDialog;

	// current dialog information container
	DialogInfo currentDialogInfo;
	/**
	 * The requested orientation saved before portrait is forced. onDismiss and stop restore it.
	 */
	int lastOrientation;

	// waiting
	ArrayList<DialogInfo> waitingDialogs;

	// all dialog list
	ArrayList<DialogInfo> dialogList;

	// event listener
	Object dialogListener;
	/**
	 * Cached reflective handle to the listener's handleDialogEvent(Integer, Object). It stays null
	 * until the first lookup succeeds.
	 */
	Method eventFireMethod;

	// dont today check
	boolean todayBlockCheck;

	// singleton
	static UserDialog instance = null;

	// static method
	// user dialog start

	public static void startUserDialog(Activity mainActivity, String axKey, Object listener) {
		// Ignored with a warning while already started, so a new activity, key or listener only
		// takes effect after stopUserDialog.
		UserDialog.getInstance().initUserDialog(mainActivity, axKey, listener);
	}

	// user dialog stop
	public static void stopUserDialog() {
		UserDialog.getInstance().stop();
	}

	// check issue page
	public static void checkIssuePage(Activity activity, String pageName) {
		UserDialog.getInstance().checkPoint(activity, pageName);
	}

	/**
	 * Nothing happens here before startUserDialog or after stopUserDialog, because
	 * updateServerConfigData checks initialized.
	 */
	public static void pushServerConfigData(JSONObject jsonConfig) {
		UserDialog.getInstance().updateServerConfigData(jsonConfig);
	}

	// admixer internal method

	// singleton
	static UserDialog getInstance() {
		// Created lazily and never reset to null, so the same instance is reused by the next start
		// after a stop.
		if (instance == null) {
			instance = new UserDialog();
		}
		return instance;
	}

	// basic init
	void initUserDialog(Activity activity, String key, Object listener) {
		if (this.initialized) {
			Logger.writeLog(Logger.LogLevel.Warn, "User Dialog Already Initialized");
			return;
		}

		this.mainActivity = activity;

		this.axKey = key;

		this.initialized = true;
		this.configReady = false;
		this.startDialogChecked = false;
		this.currentDialogInfo = null;

		// The queue is recreated on every init because stop sets it to null.
		this.waitingDialogs = new ArrayList<DialogInfo>();

		dialogListener = listener;

		lastAppVersion = 0;
	}

	// update dialog info from server config data

	void updateDialogInfo(JSONArray dialogArray) {
		// Entries whose init returns false, or whose JSON read throws, are skipped without
		// affecting the others.
		ArrayList<DialogInfo> newList = new ArrayList<DialogInfo>();

		Context ac = this.mainActivity.getApplicationContext();
		int length = dialogArray.length();
		for (int n = 0; n < length; n++) {
			JSONObject obj;
			try {
				obj = dialogArray.getJSONObject(n);
				DialogInfo item = new DialogInfo();

				if (item.init(ac, obj)) {
					newList.add(item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		final Comparator<DialogInfo> comp = new Comparator<DialogInfo>() {
			@Override
			public int compare(DialogInfo lhs, DialogInfo rhs) {

				// Sorts by ascending priority, so a lower value is queued and shown first.
				// Collections.sort is stable, so dialogs with equal priority keep their server
				// order.
				return lhs.priority < rhs.priority ? -1 : lhs.priority > rhs.priority ? 1 : 0;
			}
		};

		Collections.sort(newList, comp);

		// save new list
		this.dialogList = newList;
	}

	void stop() {
		if (this.initialized) {
			// initialized is cleared before the dismiss below, so the resulting onDismiss returns
			// early. That is why orientation is restored here rather than there.
			this.initialized = false;

			if (this.currentDialog != null) {
				this.currentDialog.dismiss();
				this.currentDialog = null;
				this.mainActivity.setRequestedOrientation(this.lastOrientation);
			}

			mainActivity = null;
			axKey = null;
			dialogList = null;
			configReady = false;
			startDialogChecked = false;
			currentDialogInfo = null;
			waitingDialogs = null;
			eventFireMethod = null;
		}
	}

	/**
	 * Returns the dialogs whose issuePoint equals the given point, in dialogList's priority order.
	 * Before any config arrives it returns an empty array.
	 */
	DialogInfo[] findDialog(String issue) {
		if (this.dialogList == null) {
			return new DialogInfo[0];
		}

		ArrayList<DialogInfo> tempList = new ArrayList<DialogInfo>();
		int length = this.dialogList.size();
		for (int n = 0; n < length; n++) {
			DialogInfo temp = this.dialogList.get(n);
			if (temp.issuePoint.equals(issue)) {
				tempList.add(temp);
			}
		}

		return tempList.toArray(new DialogInfo[0]);
	}

	void addDialog(Activity activity, DialogInfo dialogInfo) {

		// Candidates are queued only in portrait. In landscape a candidate is dropped, not
		// deferred.
		Configuration config = activity.getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			return;
		}

		// 현재 실행중인 앱 업데이트 일 때
		if (dialogInfo.dialogType == DialogType.Update) {
			// An Update dialog passes only while the installed version code is below the server's
			// last_app_version. When that value is missing it is 0, so any non-negative version
			// code drops the dialog.
			int myAppVersion = AppUtil.getAppVersionCode(this.mainActivity);

			if (myAppVersion >= lastAppVersion) {
				return;
			}
		}

		// 버퍼에 있는 다이얼로그 하나 더해서 짬
		int totalCount = waitingDialogs.size();
		// The dialog being built or shown counts toward the cap alongside the queued ones.
		if (currentDialogInfo != null) {
			totalCount++;
		}

		if (totalCount >= MAX_SERIAL_DIALOG_COUNT) {
			Logger.writeLog(Logger.LogLevel.Debug,
					dialogInfo.getBaseKey() + " ignored (Max concurrent dialog count)");
			return;
		}

		// This key holds the DLTime string that onDismiss writes when the not-today box was
		// checked.
		String dtKey = dialogInfo.getBaseKey() + ":D";

		// check last show date
		String lastDialogPopTime = PrefUtil.getStrValue(this.mainActivity, dtKey, null);
		if (lastDialogPopTime != null) {
			DLTime now = new DLTime();

			// The first eight characters of the stored and current DLTime strings are compared.
			// Equal prefixes count as the same day and block the dialog.
			String nowDayStr = now.toString().substring(0, 8);
			String lastDayStr = lastDialogPopTime.substring(0, 8);

			// same day block check
			if (lastDayStr.equals(nowDayStr)) {
				Logger.writeLog(Logger.LogLevel.Debug, dialogInfo.getBaseKey() + " blocked");
				return;
			}
		}

		int appVersion = AppUtil.getAppVersionCode(this.mainActivity);

		// A bound of 0 or less means no limit on that side. For example, start 5 and end 10 accept
		// version codes 5 through 10.
		if (dialogInfo.startAppVersion > 0 && appVersion < dialogInfo.startAppVersion) {
			Logger.writeLog(Logger.LogLevel.Debug, "Too low version");
			return;
		}

		if (dialogInfo.endAppVersion > 0 && appVersion > dialogInfo.endAppVersion) {
			Logger.writeLog(Logger.LogLevel.Debug, "Too Hight version");
			return;
		}

		// Check Count Limit

		if (dialogInfo.count > 0) {
			// popupNext increments this count each time the dialog is shown. With a limit of 3, a
			// stored count of 3 blocks it.
			String count_key = dialogInfo.getBaseKey() + ":P";
			int count = PrefUtil.getIntValue(mainActivity, count_key, 0);

			if (count >= dialogInfo.count) {
				Logger.writeLog(Logger.LogLevel.Debug, "Popup Count Limit : " + count);
				return;
			}
		}

		// save to buffer
		dialogInfo.parentActivity = activity;
		this.waitingDialogs.add(dialogInfo);

		// 팝업을 진행!
		popupNext();
	}

	// do popup
	void popupNext() {
		// Only one dialog shows at a time. onDismiss drains the rest of the queue later.
		if (this.currentDialog != null) {
			return;
		}

		if (this.waitingDialogs.size() == 0) {
			return;
		}

		DialogInfo dialogInfo = this.waitingDialogs.get(0);
		// currentDialogInfo is set before the visibility check, so event names and the cap in
		// addDialog see the dialog being built.
		this.currentDialogInfo = dialogInfo;

		// remove
		this.waitingDialogs.remove(0);

		Activity activity = dialogInfo.parentActivity;
		dialogInfo.parentActivity = null;

		// Shows only over an activity whose decor view is on screen. Otherwise the entry is
		// discarded and the next one is tried, recursing at most once per queued entry.
		if (activity != null && activity.getWindow() != null
				&& activity.getWindow().getDecorView() != null && activity.getWindow().getDecorView().isShown()) {
			// create popup
			this.todayBlockCheck = false;
			Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
			currentDialog = dialog;

			Context ctx = this.mainActivity.getApplicationContext();

			RelativeLayout layout = new RelativeLayout(ctx);
			// A half-transparent black scrim fills the screen behind the frame.
			layout.setBackgroundColor(Color.argb(0x80, 0, 0, 0));
			addContentView(ctx, layout, dialogInfo);
			// Both branches request full size. The older constant name is used on API level 7 and
			// below.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
				dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			} else {
				dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			}

			// Routing dismiss and cancel here lets onDismiss record the block date, restore
			// orientation and show the next queued dialog.
			dialog.setOnDismissListener(this);
			dialog.setOnCancelListener(this);

			fireEvent(EVT_ID_WILL_SHOW, getIssuePageName(this.currentDialogInfo));

			this.lastOrientation = this.mainActivity.getRequestedOrientation();

			// Portrait is forced while the dialog is up, because the layout is drawn for a
			// portrait 720x1280 grid.
			this.mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			dialog.show();

			// 다이얼로그 팝업 후 카운트를 하나 올려준다.
			String count_key = dialogInfo.getBaseKey() + ":P";
			int count = PrefUtil.getIntValue(mainActivity, count_key, 0);
			count++;
			PrefUtil.setIntValue(mainActivity, count_key, count);

			fireEvent(EVT_ID_SHOW, getIssuePageName(this.currentDialogInfo));
		} else {
			this.currentDialogInfo = null;

			// 모든 버퍼 다 소모할 때 까지, 다음 버퍼 돌린다.
			popupNext();
		}
	}

	/**
	 * Names the dialog in events: "start" for start-point dialogs, issuePage for others, and the
	 * literal string "null" when no dialog is current.
	 */
	String getIssuePageName(DialogInfo info) {
		if (info == null) {
			return "null";
		}

		if (info.issuePoint.equals("start")) {
			return "start";
		}

		return info.issuePage;
	}

	// creat common color button
	@SuppressLint("NewApi")
	Button createColorButton(Context ctx, float rw, float rh, String text, int color,
			boolean grayBorder) {

		// The two gradient shades come from DisplayUtil.setColorBrightness with factors 1.06 and
		// 0.88. The pressed drawable swaps their order.
		int topColor = DisplayUtil.setColorBrightness((color), 1.06f);
		int bottomColor = DisplayUtil.setColorBrightness((color), 0.88f);

		// Gray-bordered buttons get a black stroke. Others get a 0.67 shade of their own color.
		int stroke = grayBorder ? Color.BLACK : DisplayUtil.setColorBrightness((color), 0.67f);

		// normal
		GradientDrawable d1 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
				topColor, bottomColor });
		d1.setStroke((int) (2 * rw), stroke);
		d1.setCornerRadius(4 * rw);

		// pressed
		GradientDrawable d2 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
				bottomColor, topColor });
		d2.setStroke((int) (2 * rw), stroke);
		d2.setCornerRadius(4 * rw);

		StateListDrawable d = new StateListDrawable();
		// The pressed state must be added before WILD_CARD, because StateListDrawable picks the
		// first matching entry and WILD_CARD matches every state.
		d.addState(new int[] { android.R.attr.state_pressed }, d2);
		d.addState(StateSet.WILD_CARD, d1);

		Button button = new Button(ctx);

		button.setText(text);

		float brightness = DisplayUtil.getColorBrightness(color);
		// Colors with brightness above 0.5 get black text, others white.
		if (brightness > 0.5f) {
			button.setTextColor(Color.BLACK);
		} else {
			button.setTextColor(Color.WHITE);
		}

		button.setPadding(0, 0, 0, 0);
		// Text size is in raw pixels scaled by rh. For example, 25 reference pixels become 37.5 on
		// a 1920-pixel-high display.
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, 25.0f * rh);
		button.setTypeface(Typeface.DEFAULT_BOLD);
		// setBackground exists only from API 16, so older devices use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			button.setBackground(d);
		} else {
			button.setBackgroundDrawable(d);
		}
		return button;
	}

	ImageView createLogoImageView(Context ctx, float rw, float rh) {
		String imageName = "admixer_logo.png";

		// When the host package is com.admixer.core, the logo is read from this package's own
		// assets. Otherwise it is read through that package's context.
		String packName = this.mainActivity.getPackageName();
		Bitmap bitmap = null;
		InputStream is = null;

		if (packName.equals("com.admixer.core")) {
			try {
				is = ctx.getAssets().open(imageName);
			} catch (IOException e1) {
				e1.printStackTrace();
			}

		} else {

			try {
				Context admixerCoreContext = ctx.createPackageContext("com.admixer.core", 0);

				AssetManager am = admixerCoreContext.getAssets();

				is = am.open(imageName);
			} catch (Exception e) {
			}
		}

		try {
			bitmap = BitmapFactory.decodeStream(is);

		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}

		// The bitmap is scaled by rw and rh and placed at (498, 789) on the reference grid.
		int w = (int) (bitmap.getWidth() * rw);
		int h = (int) (bitmap.getHeight() * rh);

		LayoutParams lpa = new LayoutParams(w, h);
		lpa.setMargins((int) (498 * rw), (int) (789 * rh), 0, 0);

		ImageView iv = new ImageView(ctx);
		iv.setImageBitmap(bitmap);
		iv.setLayoutParams(lpa);

		return iv;
	}

	// create srl close button
	@SuppressLint("NewApi")
	Button createCloseButton(Context ctx, float rw, float rh, int color) {
		// Two CloseShapes with swapped colors give the pressed and normal looks. Pressed is added
		// first for the same first-match reason as in createColorButton.
		CloseShape invs = new CloseShape(color, rw, rh, true);
		CloseShape outs = new CloseShape(color, rw, rh, false);

		StateListDrawable d = new StateListDrawable();
		d.addState(new int[] { android.R.attr.state_pressed }, new ShapeDrawable(invs));
		d.addState(StateSet.WILD_CARD, new ShapeDrawable(outs));

		Button button = new Button(ctx);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			button.setBackground(d);
		} else {
			button.setBackgroundDrawable(d);
		}

		// A 67x67 button at (620, 177) spans x 620..687 and y 177..244. It sits over the top-right
		// corner of the frame, which ends at x 661 and starts at y 205.
		LayoutParams lp = new LayoutParams((int) (67 * rw), (int) (67 * rh));
		lp.setMargins((int) (620 * rw), (int) (177 * rh), 0, 0);

		button.setLayoutParams(lp);

		return button;
	}

	// create srl dialog frame
	@SuppressLint("NewApi")
	RelativeLayout createDialogFrame(Context ctx, int color, float rw, float rh) {

		// White fill with a border in the dialog's color, stroke and radius scaled by rw.
		GradientDrawable d22 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
				Color.WHITE, Color.WHITE });
		d22.setStroke((int) (3 * rw), color);
		d22.setCornerRadius(10 * rw);

		RelativeLayout frame = new RelativeLayout(ctx);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			frame.setBackground(d22);
		} else {
			frame.setBackgroundDrawable(d22);
		}

		// On the reference grid the frame spans x 60..661 and y 205..837.
		LayoutParams lp = new LayoutParams((int) (601 * rw), (int) (632 * rh));
		lp.setMargins((int) (60 * rw), (int) (205 * rh), 0, 0);
		frame.setLayoutParams(lp);

		return frame;
	}

	// main part of user dialog
	@SuppressLint("SetJavaScriptEnabled")
	void addContentView(Context ctx, RelativeLayout layout, DialogInfo di) {
		int dw = DisplayUtil.getDisplayWidth(ctx);
		int dh = DisplayUtil.getDisplayHeight(ctx);

		// Every position and size below is in a 720x1280 reference space. On a 1080x1920 display,
		// rw and rh are both 1.5, so the 601-wide frame becomes 901 pixels.
		float rw = dw / 720.f;
		float rh = dh / 1280.f;

		// srl dialog frame
		RelativeLayout frame = createDialogFrame(ctx, di.color, rw, rh);

		layout.addView(frame);

		// srl close button
		Button cb = createCloseButton(ctx, rw, rh, di.color);
		cb.setId(ID_CLOSE);
		cb.setOnClickListener(this);
		layout.addView(cb);

		// close button
		MsgId mid = this.getCloseMsgId(di.dialogType);
		String closeBtnName = LangResManager.getMessage(mid);
		int color = Color.rgb(0xa2, 0xa2, 0xa2);
		Button closeBtn = createColorButton(ctx, rw, rh, closeBtnName, color, true);

		// Buttons sit at y 847, ten reference pixels below the frame's bottom at 837.
		LayoutParams lpa = new LayoutParams((int) (295 * rw), (int) (58 * rh));

		// 공지사항일 때 위치 조정
		if (di.dialogType == DialogType.Notice) {
			// A lone 295-wide button at x 212 spans 212..507, which centers it near x 360. Paired
			// buttons span 60..355 and 365..660 instead.
			lpa.setMargins((int) (212 * rw), (int) (847 * rh), 0, 0);
		} else {
			lpa.setMargins((int) (60 * rw), (int) (847 * rh), 0, 0);
		}

		closeBtn.setLayoutParams(lpa);
		closeBtn.setId(ID_CLOSE);
		closeBtn.setOnClickListener(this);
		layout.addView(closeBtn);

		if (di.dialogType == DialogType.Notice) {
			// 공지사항 다이얼로그는 Action버튼이 없습니다.
		} else {
			// do something button
			String actionName = this.getActionName(di);
			Button actionBtn = createColorButton(ctx, rw, rh, actionName, di.color, false);

			lpa = new LayoutParams((int) (295 * rw), (int) (58 * rh));
			lpa.setMargins((int) (365 * rw), (int) (847 * rh), 0, 0);
			actionBtn.setLayoutParams(lpa);
			actionBtn.setId(ID_ACTION);
			actionBtn.setOnClickListener(this);

			layout.addView(actionBtn);
		}

		// srl title label
		TextView labelTitle = new TextView(ctx);

		labelTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, 27.0f * rh);

		labelTitle.setTextColor(Color.BLACK);
		labelTitle.setTypeface(Typeface.DEFAULT_BOLD);

		labelTitle.setText(di.title);

		lpa = new LayoutParams((int) (542 * rw), LayoutParams.WRAP_CONTENT);
		lpa.setMargins((int) (93 * rw), (int) (228 * rh), 0, 0);

		layout.addView(labelTitle, lpa);

		// srl line label
		View lineView = null;
		int marginLeft = (int) (93 * rw);
		int marginTop = (int) (276 * rh);
		// Adding 0.5 before truncating rounds the line height. For example, rh 1.5 gives 2 pixels.
		int hh = (int) (1 * rh + 0.5f);

		lineView = new View(ctx);
		lineView.setBackgroundColor(Color.rgb(0xa1, 0xa1, 0xa1));

		lpa = new RelativeLayout.LayoutParams((int) (542 * rw), hh);
		lpa.setMargins(marginLeft, marginTop, 0, 0);

		layout.addView(lineView, lpa);

		lineView = new View(ctx);
		lineView.setBackgroundColor(Color.rgb(0xd8, 0xd8, 0xd8));

		lpa = new RelativeLayout.LayoutParams((int) (542 * rw), hh);
		// The lighter line sits directly under the darker one, forming a two-tone divider below
		// the title.
		lpa.setMargins(marginLeft, marginTop + hh, 0, 0);

		layout.addView(lineView, lpa);

		if (di.contentFormat == ContentFormat.Html) {
			WebView wv = new WebView(ctx);
			// JavaScript and DOM storage are enabled so server-supplied HTML content can run its
			// scripts.
			wv.getSettings().setJavaScriptEnabled(true);
			wv.getSettings().setLoadWithOverviewMode(true);
			wv.getSettings().setUseWideViewPort(false);
			wv.getSettings().setDomStorageEnabled(true);
			wv.setVerticalScrollBarEnabled(true);
			wv.setHorizontalScrollBarEnabled(false);
			wv.getSettings().setBuiltInZoomControls(false);
			wv.getSettings().setSupportZoom(false);
			wv.getSettings().setPluginState(PluginState.ON);
			wv.setBackgroundColor(Color.TRANSPARENT);

			lpa = new LayoutParams((int) (542 * rw), (int) (490 * rh));
			lpa.setMargins((int) (93 * rw), (int) (296 * rh), 0, 0);

			layout.addView(wv, lpa);

			// load html
			String html = null;
			// Content containing "<html" or "<HTML" is used as is. Anything else, including other
			// letter cases, is wrapped in a minimal page with zero margins and 10pt gray text.
			if (di.content.contains("<html") || di.content.contains("<HTML")) {
				html = di.content;
			} else {
				html = "<!DOCTYPE html><html>"
						+ "<head><meta name=\"HandheldFriendly\" content=\"true\"/><meta name=\"viewport\" content=\"width=device-width, height=device-height, user-scalable=no\"/>"
						+ "<style type=\"text/css\"> body { margin-left: 0px; margin-top: 0px; margin-right: 0px; margin-bottom: 0px; } </style></head>"
						+ "<body><div style=\"font-size:10pt;color:#3d3d3d\">" + di.content
						+ "</div></body></html>";
			}

			wv.loadDataWithBaseURL("http://localhost", html, "text/html", "utf-8", null);
		} else {
			// Plain-text content goes into a scroll view with the same box as the web view,
			// 542x490 at (93, 296).
			ScrollView sv = new ScrollView(ctx);

			lpa = new LayoutParams((int) (542 * rw), (int) (490 * rh));
			lpa.setMargins((int) (93 * rw), (int) (296 * rh), 0, 0);

			layout.addView(sv, lpa);

			TextView contentLabel = new TextView(ctx);
			contentLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 25.0f * rh);
			contentLabel.setTextColor(Color.rgb(0x3d, 0x3d, 0x3d));

			contentLabel.setText(di.content);

			FrameLayout.LayoutParams lpt;
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
				lpt = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			} else {
				lpt = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			}

			sv.addView(contentLabel, lpt);
		}

		LinearLayout.LayoutParams lpt;
		// The same params object is shared by the label and the checkbox, centering both
		// vertically in the row.
		lpt = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpt.gravity = Gravity.CENTER_VERTICAL;

		TextView tv = new TextView(ctx);
		tv.setText(LangResManager.getMessage(MsgId.NotToday));
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 22.0f * rh);
		tv.setLayoutParams(lpt);

		CheckBox cbx = new CheckBox(ctx);
		cbx.setChecked(false);
		cbx.setOnCheckedChangeListener(this);
		cbx.setLayoutParams(lpt);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The not-today row is centered horizontally at y 925, below the buttons.
		lp.setMargins(0, (int) (925 * rh), 0, 0);

		LinearLayout minLayout = new LinearLayout(ctx);
		minLayout.setOrientation(LinearLayout.HORIZONTAL);
		minLayout.setLayoutParams(lp);

		minLayout.addView(tv);
		minLayout.addView(cbx);

		layout.addView(minLayout);
	}

	/**
	 * Notice yields an empty string, but addContentView builds no action button for Notice.
	 */
	String getActionName(DialogInfo di) {

		String actionName = "";
		switch (di.dialogType) {
		case WebLanding:
			actionName = LangResManager.getMessage(MsgId.Open);
			break;
		case Update:
			actionName = LangResManager.getMessage(MsgId.Update);
			break;
		case Download:
			actionName = LangResManager.getMessage(MsgId.Download);
			break;
		case Review:
			actionName = LangResManager.getMessage(MsgId.Review);
			break;
		case Notice:
			break;
		}
		return actionName;
	}

	void checkPoint(Activity activity, String pageName) {
		// Pages reported before the first ready config are not remembered.
		if (!this.configReady) {
			return;
		}

		int length = this.dialogList.size();
		for (int n = 0; n < length; n++) {
			DialogInfo di = this.dialogList.get(n);

			// Only "page" dialogs whose issuePage equals pageName are queued, in priority order,
			// each through the same filters in addDialog.
			if (di.issuePoint.equals("page") && pageName.equals(di.issuePage)) {
				this.addDialog(activity, di);
			}
		}
	}

	void updateServerConfigData(JSONObject configData) {
		if (!this.initialized) {
			return;
		}

		// A null config leaves configReady true only briefly: the reads below throw and the catch
		// clears it.
		this.configReady = configData != null ? true : false;

		try {

			// try getting last app version
			try {
				// A missing or non-integer last_app_version becomes 0, which in addDialog blocks
				// every Update dialog.
				this.lastAppVersion = configData.getInt("last_app_version");
			} catch (Throwable t) {
				this.lastAppVersion = 0;
			}

			JSONArray array = configData.getJSONArray("dialogs");
			this.updateDialogInfo(array);
		} catch (Exception e) {
			e.printStackTrace();
			// A config without a readable "dialogs" array keeps the previous dialogList but marks
			// the config not ready.
			this.configReady = false;
			return;
		}

		if (this.configReady) {
			if (!this.startDialogChecked) {
				this.startDialogChecked = true;

				this.fireEvent(EVT_ID_STARTED, null);

				// no dialog event
				if (dialogList.size() == 0) {
					this.fireEvent(EVT_ID_NO_DIALOG, null);
				}

				DialogInfo[] dis = this.findDialog("start");
				for (int n = 0; n < dis.length; n++) {
					this.addDialog(this.mainActivity, dis[n]);
				}
			}
		}
	}

	public void onDismiss(DialogInterface dia) {
		if (!this.initialized) {
			return;
		}

		// todayBlockCheck reflects the checkbox of the dialog just closed. The stored time blocks
		// it in addDialog for the rest of that day.
		if (this.todayBlockCheck) {
			DLTime dlTime = new DLTime();

			// 오늘 더이상 열지 않기 'checked'일 때 오늘 날짜 기록
			String key = currentDialogInfo.getBaseKey() + ":D";
			PrefUtil.setStrValue(mainActivity, key, dlTime.toString());
		}

		// The name is taken before currentDialogInfo is cleared, so the CLOSE event still names
		// the closed dialog.
		String name = this.getIssuePageName(this.currentDialogInfo);

		this.currentDialogInfo = null;
		this.currentDialog = null;
		this.mainActivity.setRequestedOrientation(this.lastOrientation);

		this.fireEvent(EVT_ID_CLOSE, name);

		// try calling next popup
		this.popupNext();
	}

	void closeDialog() {
		if (this.currentDialog != null) {

			// WILL_CLOSE fires before dismiss. CLOSE fires later from onDismiss.
			this.fireEvent(EVT_ID_WILL_CLOSE, getIssuePageName(this.currentDialogInfo));

			this.currentDialog.dismiss();
			this.currentDialog = null;
		}
	}

	MsgId getCloseMsgId(DialogType dialogType) {
		MsgId mid;
		// Close for WebLanding, Update and Review, Cancel for Download, OK for Notice.
		switch (dialogType) {
		case WebLanding:
		case Update:
		case Review:
			mid = MsgId.Close;
			break;
		case Download:
			mid = MsgId.Cancel;
			break;
		case Notice:
			mid = MsgId.OK;
			break;
		default:
			mid = MsgId.Cancel;
			break;
		}
		return mid;
	}

	// for buttons
	public void onClick(View view) {
		switch (view.getId()) {
		case ID_CLOSE:
			this.closeDialog();
			break;
		case ID_ACTION:
			// Each action returns true only if its activity started. On false the dialog stays
			// open.
			boolean close = false;
			switch (this.currentDialogInfo.dialogType) {
			case WebLanding:
				close = actionWebLanding();
				break;
			case Update:
				close = actionUpdate();
				break;
			case Download:
				close = actionDownload();
				break;
			case Review: {
				close = actionReview();
				break;
			}
			default:
				break;
			}

			// close all
			if (close) {
				// A successful action discards all queued dialogs too, so onDismiss finds nothing
				// more to show.
				this.waitingDialogs.clear();
				this.currentDialog.dismiss();
				this.currentDialog = null;
			}

			break;
		}
	}

	boolean actionUpdate() {
		// update 버튼 클릭시 구글 마켓으로 이동합니다.
		// 다이얼로그ID 에 landing_url 이 설정되어 있으면 해당 landing_url로 마켓 'detail' 탭으로
		// 이동합니다.
		// 그렇지 않을 경우 패키지 네임의 앱과 관련된 구글마켓 'detail' 탭으로 이동합니다.

		String packName = this.mainActivity.getPackageName();
		String link;

		// A landing value without "://" falls back to the market details URI for this app's own
		// package.
		if (this.currentDialogInfo.dialogLanding == null
				|| !this.currentDialogInfo.dialogLanding.contains("://")) {
			link = "market://details?id=" + packName;
		} else {
			link = this.currentDialogInfo.dialogLanding;
		}

		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try {
			mainActivity.startActivity(i);
		} catch (Throwable th) {
			th.printStackTrace();

			// tstore check
			if (this.currentDialogInfo.dialogLanding != null
					&& this.currentDialogInfo.dialogLanding.startsWith("tstore://")) {
				Toast.makeText(mainActivity,
						LangResManager.getMessage(LangResManager.MsgId.NoTStore), Toast.LENGTH_LONG)
						.show();
			}
			return false;
		}
		return true;
	}

	boolean actionReview() {
		// review 버튼 클릭시 구글 마켓으로 이동합니다.
		// 다이얼로그ID 에 landing_url 이 설정되어 있으면 해당 landing_url로 마켓 'detail' 탭으로
		// 이동합니다.
		// 그렇지 않을 경우 패키지 네임의 앱과 관련된 구글마켓 'detail' 탭으로 이동합니다.

		String packName = mainActivity.getPackageName();
		String link;

		// The same choice as in actionUpdate: the landing URL if it contains "://", otherwise the
		// market details URI for this package.
		if (this.currentDialogInfo.dialogLanding == null
				|| !this.currentDialogInfo.dialogLanding.contains("://")) {
			link = "market://details?id=" + packName;
		} else {
			link = this.currentDialogInfo.dialogLanding;
		}

		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try {
			mainActivity.startActivity(i);
		} catch (Throwable th) {
			th.printStackTrace();

			// tstore check
			if (this.currentDialogInfo.dialogLanding != null
					&& this.currentDialogInfo.dialogLanding.startsWith("tstore://")) {
				Toast.makeText(mainActivity,
						LangResManager.getMessage(LangResManager.MsgId.NoTStore), Toast.LENGTH_LONG)
						.show();
			}

			return false;
		}
		return true;
	}

	boolean actionWebLanding() {
		// web landing 버튼 클릭시 다이얼로그ID 에 있는 landing_url로 이동합니다.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(this.currentDialogInfo.dialogLanding));
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try {
			mainActivity.startActivity(i);
		} catch (Throwable th) {
			th.printStackTrace();
			return false;
		}
		return true;
	}

	boolean actionDownload() {
		// download 버튼 클릭시 다이얼로그ID 에 있는 landing_url로 이동합니다.

		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(this.currentDialogInfo.dialogLanding));
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try {
			mainActivity.startActivity(i);
		} catch (Throwable th) {
			th.printStackTrace();

			// tstore check
			if (this.currentDialogInfo.dialogLanding != null
					&& this.currentDialogInfo.dialogLanding.startsWith("tstore://")) {
				Toast.makeText(mainActivity,
						LangResManager.getMessage(LangResManager.MsgId.NoTStore), Toast.LENGTH_LONG)
						.show();
			}

			return false;
		}
		return true;
	}

	@Override
	public void onCheckedChanged(CompoundButton checkBox, boolean checked) {
		// Only records the choice. onDismiss acts on it when the dialog closes.
		this.todayBlockCheck = checked;
	}

	void fireEvent(int eventCode, Object value) {
		// With no listener, events are silently skipped.
		if (this.dialogListener != null) {
			if (this.eventFireMethod == null) {
				try {
					// The int event code is boxed to Integer to match this signature. A failed
					// lookup leaves the handle null, so the next event tries again.
					this.eventFireMethod = this.dialogListener.getClass().getMethod(
							"handleDialogEvent", Integer.class, Object.class);
				} catch (Throwable e) {
					e.printStackTrace();
					return;
				}
			}

			try {
				this.eventFireMethod.invoke(this.dialogListener, eventCode, value);
			} catch (Throwable e) {
				e.printStackTrace();
			}

		}
	}

	// custom shape drawable
	class CloseShape extends Shape {

		RectF myRect = new RectF(0, 0, 0, 0);
		RectF lineRect = new RectF(0, 0, 0, 0);

		float widthRatio;
		float heightRatio;
		boolean inverse;
		int crossColor;

		int shapeColor;

		/**
		 * The cross is black on colors brighter than 0.8 and white otherwise. inverse swaps the
		 * fill and cross colors for the pressed look.
		 */
		public CloseShape(int _color, float rw, float rh, boolean _inverse) {
			this.shapeColor = _color;
			this.widthRatio = rw;
			this.heightRatio = rh;
			this.inverse = _inverse;

			float b = DisplayUtil.getColorBrightness(_color);
			crossColor = b > 0.8 ? Color.BLACK : Color.WHITE;
		}

		@Override
		public void draw(Canvas canvas, Paint paint) {
			paint.setColor(this.inverse ? this.crossColor : this.shapeColor);

			myRect.left = 15 * this.widthRatio;
			myRect.top = 15 * this.heightRatio;
			// The rounded square is inset 15 reference pixels on each side. For a 67-pixel shape
			// at ratio 1 this gives 15..52, a width of 37.
			myRect.right = myRect.left + this.getWidth() - myRect.left * 2;
			myRect.bottom = myRect.top + this.getHeight() - myRect.top * 2;

			float rx = 8 * this.widthRatio;
			float ry = 8 * this.heightRatio;

			float lineWidth = 3 * this.widthRatio;

			// 7/37 of the square's width is left at each end of a bar. In the 37-wide example, the
			// bar runs from 22 to 45 and is 6 pixels thick.
			float marginBetweenLine = myRect.width() * 7.f / 37.f;

			canvas.drawRoundRect(myRect, rx, ry, paint);

			lineRect.set(myRect.left + marginBetweenLine, myRect.top + myRect.height() / 2
					- lineWidth, myRect.right - marginBetweenLine, myRect.top + myRect.height() / 2
					+ lineWidth);

			// The same horizontal bar is drawn after rotating +45 degrees, then again after a
			// further -90 degrees, which forms an X around the shape's center.
			canvas.rotate(45, this.getWidth() / 2.f, this.getHeight() / 2.f);

			paint.setColor(this.inverse ? this.shapeColor : this.crossColor);
			canvas.drawRoundRect(lineRect, lineWidth, lineWidth, paint);

			canvas.rotate(-90, this.getWidth() / 2.f, this.getHeight() / 2.f);

			paint.setColor(this.inverse ? this.shapeColor : this.crossColor);
			canvas.drawRoundRect(lineRect, lineWidth, lineWidth, paint);

		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Back-key cancel goes through closeDialog so WILL_CLOSE is fired before the dismiss.
		this.closeDialog();
	}
}
