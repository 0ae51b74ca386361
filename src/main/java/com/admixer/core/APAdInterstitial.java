/*
 * Runs one interstitial ad from request to close. A host drives it through sendCommand with
 * integer command ids. loadAd turns a JSON options object into an APAdInfo and starts an
 * APAdLoader request, and the loader reports back through handleSingleEvent, which sets hasAd when
 * a load succeeds. displayAd then forces portrait, builds a translucent Dialog holding an
 * APAdPager and its controls, and sends beacons for the shown web views. Closing by button, back
 * key, dismissal or loader event runs through closeDialog, which fires onClosedAd at most once per
 * display and then calls stop to restore orientation and clear shared state.
 */
package com.admixer.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.admixer.Command;
import com.admixer.DelayedCommand;
import com.admixer.DisplayUtil;
import com.admixer.Logger;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class APAdInterstitial implements APSingleEventListener,
		DialogInterface.OnDismissListener, DialogInterface.OnCancelListener,
		Command.OnCommandCompletedListener {
	/**
	 * Command ids accepted by sendCommand, numbered consecutively from 1 to 6.
	 */
	static final int AP_CMD_SET_LISTENER = 1;
	static final int AP_CMD_SET_LOAD_AD = AP_CMD_SET_LISTENER + 1;
	static final int AP_CMD_STOP = AP_CMD_SET_LOAD_AD + 1;
	static final int AP_CMD_DISPLAY_AD = AP_CMD_STOP + 1;
	static final int AP_CMD_GET_AD_DATA = AP_CMD_DISPLAY_AD + 1;
	static final int AP_CMD_GET_AD_REQUEST_TIME = AP_CMD_GET_AD_DATA + 1;

	/**
	 * Tag given to the delayed command that reveals the close button; onCommandCompleted matches
	 * on it.
	 */
	static final int CID_SHOW_CLOSE = 1;

	/**
	 * Size of the ad rectangle handed to the loader before each request.
	 */
	static final int DEFAULT_WIDTH = 640;
	static final int DEFAULT_HEIGHT = 960;

	/**
	 * Options for the current load; stop sets it to null.
	 */
	APAdInfo adInfo;
	APAdPager adPager;
	DelayedCommand showCloseCommand;

	Activity activity = null;
	Rect displayFrame;
	Object listener;
	APAdLoader adLoader;
	/**
	 * True from a successful load until the first displayAd, which clears it, so each load can be
	 * shown once.
	 */
	boolean hasAd = false;
	Dialog dialog = null;
	/**
	 * Starts true so closeDialog fires no onClosedAd before a dialog has been shown; displayAd
	 * sets it false.
	 */
	boolean closeFired = true;
	ImageButton closeButton;
	/**
	 * -100 means no orientation has been saved; stop restores the activity orientation only when
	 * this differs from -100.
	 */
	int lastOrientation = -100;
	/**
	 * The next button of the current layout; checkControlState shows or hides it.
	 */
	View nextView;

	/**
	 * Param use per command: SET_LISTENER takes the listener in param1, SET_LOAD_AD takes an
	 * Activity and a JSONObject, and DISPLAY_AD returns the boxed result of displayAd. The two
	 * getters return null when there is no loader or no ad info.
	 */
	public Object sendCommand(int cmdId, Object param1, Object param2) {
		switch (cmdId) {
		case AP_CMD_SET_LISTENER:
			setListener(param1);
			break;
		case AP_CMD_SET_LOAD_AD:
			loadAd((Activity) param1, (JSONObject) param2);
			break;
		case AP_CMD_STOP:
			stop();
			break;
		case AP_CMD_DISPLAY_AD:
			return displayAd();
		case AP_CMD_GET_AD_DATA:
			if (adLoader != null) {
				return adLoader.getResultData();
			}
			break;
		case AP_CMD_GET_AD_REQUEST_TIME:
			if (adInfo != null) {
				// A request that has started but has no end time reports "-1"; otherwise the
				// elapsed value is returned as a decimal string, e.g. start 1000 and end 1350 give
				// "350".
				if (adInfo.adRequestStartTime > 0
						&& adInfo.adRequestEndTime == 0)
					return Long.toString(-1);
				return Long.toString(adInfo.adRequestEndTime
						- adInfo.adRequestStartTime);
			}
			break;
		}
		return null;
	}

	void setListener(Object listener) {
		this.listener = listener;
	}

	/**
	 * Finds a public handleAdPackInterstitialEvent(Object, String, Integer, Object) by reflection
	 * on the listener's class and passes this instance as the first argument. Any failure,
	 * including a missing method, is printed and swallowed, and nothing happens without a
	 * listener.
	 */
	void fireEvent(String event_name, int error_code, Object message) {
		if (listener != null) {
			try {
				Method method = listener.getClass().getMethod(
						"handleAdPackInterstitialEvent", Object.class,
						String.class, Integer.class, Object.class);
				method.invoke(listener, this, event_name, error_code, message);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * app_code is read first with getString, so if it is absent the JSONException skips every
	 * later option, but the request still starts with defaults.
	 */
	void loadAd(Activity activity, JSONObject param) {
		APAdInfo ap_info = new APAdInfo();
		ap_info.isBanner = false;
		ap_info.adShape = "2";

		try {
			ap_info.appCode = param.getString("app_code");
			ap_info.closeDelay = 0;
			if (param.has("rtb_type"))
				ap_info.rtbType = param.getInt("rtb_type");
			if (param.has("close_delay"))
				ap_info.closeDelay = param.getInt("close_delay");
			if (param.has("log_level")) {
				// log_level and interstitial_ad_type are enum ordinals used directly as indexes
				// into values(), so they must lie within each enum's range.
				Logger.LogLevel level = Logger.LogLevel.values()[param
						.getInt("log_level")];
				Logger.setLogLevel(level);
			}
			if (param.has("use_background_alpha")) {
				ap_info.isSetBackgroundAlpha = param
						.getBoolean("use_background_alpha");
			}
			if (param.has("interstitial_ad_type")) {
				APAdInfo.InterstitialAdType adType = APAdInfo.InterstitialAdType
						.values()[param.getInt("interstitial_ad_type")];
				if (adType != null) {
					ap_info.setInterstitialAdType(adType);
				}
				if (ap_info.interstitialAdType
						.equals(APAdInfo.InterstitialAdType.Popup)) {
					// popup_option may be absent, in which case null is passed as the popup
					// option.
					JSONObject obj = null;
					if (param.has("popup_option")) {
						obj = param.getJSONObject("popup_option");
					}
					ap_info.setInterstitialPopupOption(obj);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		loadAd(activity, ap_info);
	}

	/**
	 * Returns early while a loader exists, so stop must run before another load can start.
	 */
	void loadAd(Activity activity, APAdInfo info) {
		if (adLoader != null) {
			Logger.writeLog(Logger.LogLevel.Debug,
					"AdPack Interstitial Already Loaded (2)");
			return;
		}
		this.adInfo = info;
		adInfo.isBanner = false;
		adInfo.adShape = "2";
		this.activity = activity;
		adLoader = new APAdLoader(activity.getApplicationContext(), adInfo);
		adLoader.setSingleEventListener(this);
		// Published through the static field so other code can reach the live interstitial; stop
		// clears it.
		currentInterstitial = this;

		displayFrame = new Rect();
		// The visible display frame of the activity window is captured here and later passed to
		// the pager in createAdDialog.
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(displayFrame);
		Rect rcAd = new Rect(0, 0, DEFAULT_WIDTH, DEFAULT_HEIGHT);
		adLoader.setAdRect(rcAd);
		adLoader.setDisplayFrame(displayFrame);
		adLoader.startRequest();
	}

	@SuppressLint("InlinedApi")
	boolean displayAd() {
		Logger.writeLog(Logger.LogLevel.Debug,
				"AdPack Interstitial try to display");
		if (hasAd == false) {
			Logger.writeLog(Logger.LogLevel.Debug,
					"AdPack Interstitial has no ad");
			return false;
		}
		hasAd = false;
		// The current orientation is saved before portrait is forced so that stop can put it back.
		lastOrientation = activity.getRequestedOrientation();
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		dialog = createAdDialog(adLoader);
		if (adInfo.isSetBackgroundAlpha) {
			final ColorDrawable cd = new ColorDrawable(Color.BLACK);
			// Dims the area behind the ad with black at alpha 150 of 255.
			cd.setAlpha(150);
			dialog.getWindow().setBackgroundDrawable(cd);
		}

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			dialog.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		if (adLoader.adInfo.interstitialAdType
				.equals(APAdInfo.InterstitialAdType.Popup)) {
			// For popups with options, the back key can cancel the dialog only when
			// isDisableBackKey is false.
			if (adLoader.adInfo.adPopupOption != null) {
				Logger.writeLog(Logger.LogLevel.Debug,
						"AdPack Interstitial DisableBackKey : "
								+ adLoader.adInfo.adPopupOption.isDisableBackKey);
				dialog.setCancelable(!adLoader.adInfo.adPopupOption.isDisableBackKey);
			}
		}
		dialog.show();
		// Cleared only after show, so the next close of this dialog fires onClosedAd.
		closeFired = false;

		fireEvent("onDisplayedAd", 0, null);

		int webCnt = adLoader.getWebViewCount();
		int pageCnt = adLoader.getPageSize();
		// Beacons go to indexes below the smaller of page count and web view count, e.g. 3 pages
		// and 2 web views send beacons for indexes 0 and 1.
		for (int idx = 0; idx < pageCnt; ++idx) {
			if (idx == webCnt)
				break;
			WebView wv = adLoader.webViewItems.get(idx).webView;
			sendBeacon(wv);
		}
		Logger.writeLog(Logger.LogLevel.Debug,
				"AdPack Interstitial displayed");
		return true;
	}

	void sendBeacon(WebView webView) {
		if (adLoader != null) {
			adLoader.sendBeacon(webView);
		}

	}

	void sendClose() {
		if (adLoader != null) {
			int webCnt = adLoader.getWebViewCount();
			int pageCnt = adLoader.getPageSize();
			for (int idx = 0; idx < pageCnt; ++idx) {
				if (idx == webCnt)
					break;
			}
		}
	}

	/**
	 * Does nothing when no loader exists.
	 */
	void stop() {
		if (adLoader != null) {
			if (activity != null) {
				if (lastOrientation != -100) {
					try {
						// Failures while restoring orientation are ignored, so the rest of the
						// teardown still runs.
						activity.setRequestedOrientation(lastOrientation);
					} catch (Throwable e) {
					}
				}
			}
			Logger.writeLog(Logger.LogLevel.Debug,
					"AdPack Interstitial stopped");
			if (activity != null) {
				// Stopping the loader and clearing adLoader and activity are posted to the UI
				// thread. Both fields stay set until that runnable runs, while the fields below
				// are cleared at once.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						adLoader.stopRequest();
						adLoader = null;
						activity = null;
					}
				});
			}

			adInfo = null;
			hasAd = false;

			if (dialog != null) {
				// Listeners are detached before dismiss so the dismissal does not re-enter
				// closeDialog and stop.
				dialog.setOnCancelListener(null);
				dialog.setOnDismissListener(null);
				dialog.dismiss();
				dialog = null;
			}

			// A pending close-button reveal is cancelled so it cannot touch a torn-down layout.
			if (showCloseCommand != null) {
				showCloseCommand.cancel();
				showCloseCommand = null;
			}
			listener = null;

			currentInterstitial = null;
		}
	}

	@Override
	public void handleSingleEvent(int event_code, int error_code, int value2,
			Object message) {
		// Load results go to handleLoadCompleted, URL opens launch through the activity and report
		// onClickedAd, and a stop request from the loader closes the dialog.
		switch (event_code) {
		case SEVT_ID_LOAD_COMPLETED:
			handleLoadCompleted(error_code, (String) message);
			break;
		case SEVT_ID_OPEN_URL:
			APConfig.openUrl(activity, (String) message);
			fireEvent("onClickedAd", 0, null);
			break;
		case SEVT_ID_STOP_INTERSTITIAL:
			closeDialog();
			break;
		default:
			break;
		}

	}

	void handleLoadCompleted(int error_code, String message) {

		// Acts only while a listener is set; without one hasAd stays false and displayAd returns
		// false.
		if (listener != null) {
			if (error_code == APConfig.ERR_SUCCESS) {
				Logger.writeLog(Logger.LogLevel.Debug,
						"AdPack Interstitial received ad");
				hasAd = true;
				fireEvent("onReceviedAd", 0, null);
			} else {
				Logger.writeLog(
						Logger.LogLevel.Debug,
						"AdPack Interstitial failed to receive ad");
				fireEvent("onFailedToReceiveAd", error_code, message);
			}
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Logger.writeLog(Logger.LogLevel.Debug,
				"AdPack Interstitial dialog canceled");
		// Back key and dismissal both route to closeDialog, and the closeFired guard keeps
		// onClosedAd from firing twice.
		closeDialog();
	}

	void closeDialog() {
		// stop runs even when the close event was already fired.
		if (closeFired == false) {
			closeFired = true;
			fireEvent("onClosedAd", 0, null);
		}
		stop();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		Logger.writeLog(Logger.LogLevel.Debug,
				"AdPack Interstitial dialog dismissed");
		closeDialog();
	}

	Dialog createAdDialog(APAdLoader adLoader) {
		// Stores the dialog in the field as well as returning it, and registers this instance for
		// its cancel and dismiss callbacks.
		dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		Context context = activity.getApplicationContext();
		dialog.setOnDismissListener(this);
		dialog.setOnCancelListener(this);
		// The pager is sized from the display frame captured in loadAd.
		this.adPager = new APAdPager(context, this.displayFrame);
		adPager.setAdLoader(adLoader);

		final APAdLoader.ImpType impType = adLoader.getImpType();
		RelativeLayout rootLayout = createControlLayout(impType, adPager);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
			dialog.setContentView(rootLayout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		else
			dialog.setContentView(rootLayout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		// A delayed reveal is scheduled only when a close button exists, which only the basic
		// layout creates.
		if (adInfo.closeDelay != 0) {
			if (closeButton != null) {
				// keep the close button hidden until the delay has passed
				closeButton.setVisibility(View.INVISIBLE);
				showCloseCommand = new DelayedCommand(adInfo.closeDelay);
				showCloseCommand.setTag(CID_SHOW_CLOSE);
				showCloseCommand.setOnCommandResult(this);
				showCloseCommand.execute();
			}
		}
		// Sets the initial visibility of the next button from the pager state.
		checkControlState();
		return dialog;
	}

	RelativeLayout createControlLayout(final APAdLoader.ImpType impType,
			final APAdPager adPager) {
		Context context = activity.getApplicationContext();
		final RelativeLayout root = new RelativeLayout(context);
		boolean isBasic = false;

		// Basic ads get the plain layout and every other interstitial type gets the popup layout.
		if (adPager.adLoader.adInfo.interstitialAdType
				.equals(APAdInfo.InterstitialAdType.Basic))
			isBasic = true;

		switch (impType) {

		case FrontFull:
			if (isBasic) {
				makeFrontFullControlLayout(root, adPager);
			} else {
				makeFrontFullPopupControlLayout(root, adPager);
			}
			break;
		// Only the FrontFull impression type gets a layout; any other type yields null.
		default:
			return null;
		}
		return root;
	}

	/**
	 * Builds a title-bar image from ImageResource, stretched with FIT_XY to whatever size its
	 * parent gives it.
	 */
	ImageView createTitleLogo() {
		Context context = activity.getApplicationContext();
		ImageView view = new ImageView(context);
		view.setImageBitmap(ImageResource.getTitleLogoButtonImage());
		view.setScaleType(ScaleType.FIT_XY);
		return view;
	}

	ImageView cerateTitleLeftFrame() {
		Context context = activity.getApplicationContext();
		ImageView view = new ImageView(context);
		view.setImageBitmap(ImageResource.getTitleLeftButtonImage());
		view.setScaleType(ScaleType.FIT_XY);
		return view;
	}

	ImageView cerateTitleCenterFrame() {
		Context context = activity.getApplicationContext();
		ImageView view = new ImageView(context);
		view.setImageBitmap(ImageResource.getTitleCenterButtonImage());
		view.setScaleType(ScaleType.FIT_XY);
		return view;
	}

	ImageView cerateTitleRightFrame() {
		Context context = activity.getApplicationContext();
		ImageView view = new ImageView(context);
		view.setImageBitmap(ImageResource.getTitleRightButtonImage());
		view.setScaleType(ScaleType.FIT_XY);
		return view;
	}

	/**
	 * isHalf picks the half-size bitmap. Above API 4 the Resources constructor is used so the
	 * bitmap is scaled for screen density.
	 */
	ImageButton createCloseButton(boolean isHalf) {
		ImageButton button = new ImageButton(activity.getApplicationContext());
		BitmapDrawable bm;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT) {
			bm = new BitmapDrawable(activity.getApplicationContext()
					.getResources(),
					isHalf ? ImageResource.getHalfCloseButtonImage()
							: ImageResource.getCloseButtonImage());
		} else {
			bm = new BitmapDrawable(
					isHalf ? ImageResource.getHalfCloseButtonImage()
							: ImageResource.getCloseButtonImage());
		}
		// SRC_IN keeps only the bitmap's alpha shape and fills it with grey.
		bm.setColorFilter(Color.parseColor("#a4a4a4"),
				PorterDuff.Mode.SRC_IN);
		button.setBackgroundColor(Color.TRANSPARENT);
		button.setImageDrawable(bm);
		button.setScaleType(ScaleType.FIT_XY);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeDialog();
			}
		});
		return button;
	}

	@SuppressLint("NewApi")
	Button createNextButton(boolean isHalf) {
		Button button = new Button(activity.getApplicationContext());
		BitmapDrawable bm;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT)
			bm = new BitmapDrawable(activity.getApplicationContext()
					.getResources(),
					isHalf ? ImageResource.getHalfNextButtonImage()
							: ImageResource.getNextButtonImage());
		else
			bm = new BitmapDrawable(
					isHalf ? ImageResource.getHalfNextButtonImage()
							: ImageResource.getNextButtonImage());

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
			button.setBackground(bm);
		else
			button.setBackgroundDrawable(bm);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				next();
			}
		});
		return button;
	}

	/**
	 * Advances the pager, then refreshes the next button so it hides on the last page.
	 */
	void next() {
		adPager.next();
		checkControlState();
	}

	void checkControlState() {
		if (nextView != null) {
			if (adPager.canNext()) {
				nextView.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the button's space in the layout.
				nextView.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Centres a box the size of the pager's goods scaled by the pager ratio, then places the
	 * pager, a close button and a next button inside it.
	 */
	void makeFrontFullControlLayout(final RelativeLayout root,
			final APAdPager adPager) {
		float scaleRatio = adPager.getScaleRatio(adPager.adLoader.getImpType());
		int scaledWidth = (int) (adPager.goodsWidth * scaleRatio);
		int scaledHeight = (int) (adPager.goodsHeight * scaleRatio);
		Context context = root.getContext();

		RelativeLayout controlLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
				scaledWidth, scaledHeight);
		rp.addRule(RelativeLayout.CENTER_IN_PARENT);
		root.addView(controlLayout, rp);

		// sizeUnit is 1.0 for small and normal screens, 1.5 for large and 2.0 for anything above
		// large.
		int screenType = (context.getApplicationContext().getResources()
				.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
		float sizeUnit = 1.0f;
		if (screenType == Configuration.SCREENLAYOUT_SIZE_LARGE)
			sizeUnit = 1.5f;
		else if (screenType > Configuration.SCREENLAYOUT_SIZE_LARGE)
			sizeUnit = 2.0f;

		RelativeLayout.LayoutParams lp;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
			lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		else
			lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		controlLayout.addView(adPager, lp);

		// The close button is a 20dp icon inside uneven padding; with sizeUnit 1 the box is
		// 15+20+5 = 40dp wide and 5+20+15 = 40dp high, aligned to the top right. The extra left
		// and bottom padding extends the touch area toward the inside of the ad.
		int paddingLeft = DisplayUtil.PixelFromDP(context, (int) (15 * sizeUnit));
		int paddingRight = DisplayUtil.PixelFromDP(context, (int) (5 * sizeUnit));
		int paddingTop = DisplayUtil.PixelFromDP(context, (int) (5 * sizeUnit));
		int paddingBottom = DisplayUtil.PixelFromDP(context, (int) (15 * sizeUnit));

		int width = DisplayUtil.PixelFromDP(context, (int) (20 * sizeUnit))
				+ paddingLeft + paddingRight;
		int height = DisplayUtil.PixelFromDP(context, (int) (20 * sizeUnit))
				+ paddingTop + paddingBottom;

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				width, height);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeButton = createCloseButton(false);
		closeButton.setPadding(paddingLeft, paddingTop, paddingRight,
				paddingBottom);
		controlLayout.addView(closeButton, layoutParams);

		Button nextButton = createNextButton(false);

		// The next button is a square of 126 × scaleRatio centred along the bottom, raised by 62 ×
		// scaleRatio; with ratio 0.5 that is a 63px square, 31px above the bottom.
		rp = new RelativeLayout.LayoutParams((int) (126 * scaleRatio),
				(int) (126 * scaleRatio));
		rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		rp.setMargins(0, 0, 0, (int) (124 * scaleRatio / 2.0f));
		controlLayout.addView(nextButton, rp);
		this.nextView = nextButton;
	}

	/**
	 * Builds the popup layout: the ad on top and a strip of one or two colored buttons below it.
	 * The ad info must carry a popup option, which is dereferenced here.
	 */
	void makeFrontFullPopupControlLayout(final RelativeLayout root,
			final APAdPager adPager) {
		Logger.writeLog(Logger.LogLevel.Debug,
				"AdPack Interstitial Full Popup");
		Context context = root.getContext();
		float scaleRatio = adPager.getScaleRatio(adPager.adLoader.getImpType());
		int scaledWidth = (int) (adPager.goodsWidth * scaleRatio);
		int scaledHeight = (int) (adPager.goodsHeight * scaleRatio);
		// The button strip is 12% of the scaled ad height but at least 55dp × sizeUnit; e.g. a
		// 400px ad gives 48px, which grows to the 55dp pixel value whenever 48px is less than
		// 55dp.
		int btnLayoutHeight = (int) (scaledHeight * 0.12);

		int screenType = (context.getApplicationContext().getResources()
				.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
		float sizeUnit = 1.0f;
		if (screenType == Configuration.SCREENLAYOUT_SIZE_LARGE)
			sizeUnit = 1.5f;
		else if (screenType > Configuration.SCREENLAYOUT_SIZE_LARGE)
			sizeUnit = 2.0f;
		if (DisplayUtil.DPFromPixel(context, btnLayoutHeight) < (55 * sizeUnit)) {
			btnLayoutHeight = DisplayUtil.PixelFromDP(context, 55 * sizeUnit);
		}

		RelativeLayout controlLayout = new RelativeLayout(context);
		// The outer box is tall enough for the ad plus the button strip.
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
				scaledWidth, (scaledHeight + btnLayoutHeight));
		rp.addRule(RelativeLayout.CENTER_IN_PARENT);
		root.addView(controlLayout, rp);

		RelativeLayout bodyView = new RelativeLayout(context);
		// Dark backing at alpha 204 of 255 behind the ad and strip.
		bodyView.setBackgroundColor(Color.argb(204, 0, 0, 0));
		LinearLayout.LayoutParams lp;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
			lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		else
			lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		lp.weight = 1.0f;
		lp.setMargins(0, 0, 0, 0);
		controlLayout.addView(bodyView, lp);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, scaledHeight);
		bodyView.addView(adPager, layoutParams);

		Button nextButton = createNextButton(false);

		rp = new RelativeLayout.LayoutParams((int) (126 * scaleRatio),
				(int) (126 * scaleRatio));
		rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		// The bottom margin adds the strip height so the next button sits just above the strip.
		rp.setMargins(0, 0, 0,
				(int) (btnLayoutHeight + 124 * scaleRatio / 2.0f));
		bodyView.addView(nextButton, rp);
		this.nextView = nextButton;

		RelativeLayout btnLayer = new RelativeLayout(context);
		btnLayer.setBackgroundColor(adPager.adLoader.adInfo.adPopupOption
				.getButtonFrameColor());

		rp = new RelativeLayout.LayoutParams(scaledWidth, btnLayoutHeight);
		rp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rp.setMargins(0, 0, 0, 0);
		bodyView.addView(btnLayer, rp);

		// With two buttons the side inset is 20 × scaleRatio. With one button it is (scaledWidth +
		// 60) / 4, e.g. 165px for a 600px width, applied as left padding and right margin to
		// centre the single button.
		int vLeftMagin = (int) (20 * scaleRatio);
		if (!adPager.adLoader.adInfo.adPopupOption.isUseRightButton)
			vLeftMagin = (scaledWidth + 60) / 4;

		LinearLayout buttonLayout = new LinearLayout(context);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonLayout.setPadding(vLeftMagin, 10 * 2, 0, 10 * 2);
		btnLayer.addView(buttonLayout, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		Button firstButton = createColorButton(context, scaleRatio, scaleRatio,
				adPager.adLoader.adInfo.adPopupOption.getLeftbuttonText(),
				adPager.adLoader.adInfo.adPopupOption.getLeftButtonColor(),
				false);
		firstButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports which button was pressed before closing, so the listener gets this event
				// ahead of onClosedAd.
				fireEvent("onLeftButtonClicked", 0, null);
				closeDialog();
			}
		});

		lp = new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.MATCH_PARENT);
		lp.weight = 1.0f;
		lp.setMargins(0, 0, vLeftMagin, 0);
		buttonLayout.addView(firstButton, lp);

		if (adPager.adLoader.adInfo.adPopupOption.isUseRightButton) {
			Button secondButton = createColorButton(context, scaleRatio,
					scaleRatio, adPager.adLoader.adInfo.adPopupOption
							.getRightbuttonText(),
					adPager.adLoader.adInfo.adPopupOption.getRightButtonColor(),
					false);
			secondButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fireEvent("onRightButtonClicked", 0, null);
					closeDialog();
				}
			});

			// Reuses the first button's weighted params, so both buttons get equal width.
			buttonLayout.addView(secondButton, lp);
		}
	}

	@SuppressLint("NewApi")
	Button createColorButton(Context context, float widthRatio,
			float heightRatio, String text, int btnColor, boolean isBlack) {
		// The gradient runs from the color brightened by 1.36 at the top to 0.88 at the bottom;
		// the pressed state swaps the two ends.
		int backColortop = DisplayUtil.setColorBrightness(btnColor, 1.36f);
		int backColorbottom = DisplayUtil.setColorBrightness(btnColor, 0.88f);
		int backColorpressedTop = backColorbottom;
		int backColorpressedBottom = backColortop;
		int borderColor = isBlack ? Color.BLACK : DisplayUtil
				.setColorBrightness(btnColor, 0.67f);

		GradientDrawable gd = new GradientDrawable(Orientation.TOP_BOTTOM,
				new int[] { backColortop, backColorbottom });
		gd.setStroke((int) (3 * widthRatio), borderColor);
		gd.setCornerRadius(6 * widthRatio);

		GradientDrawable gdPressed = new GradientDrawable(Orientation.TOP_BOTTOM,
				new int[] { backColorpressedTop, backColorpressedBottom });
		gdPressed.setStroke((int) (3 * widthRatio), borderColor);
		gdPressed.setCornerRadius(6 * widthRatio);

		StateListDrawable circleButtonDrawable = new StateListDrawable();

		// The pressed state is added before the wildcard because StateListDrawable uses the first
		// state that matches.
		circleButtonDrawable.addState(new int[] { android.R.attr.state_pressed },
				gdPressed);
		circleButtonDrawable.addState(StateSet.WILD_CARD, gd);

		Button button = new Button(context);
		button.setText(text);
		// The label is black on colors brighter than 0.5 and white otherwise, so it contrasts with
		// the fill.
		if (DisplayUtil.getColorBrightness(btnColor) > 0.5f) {
			button.setTextColor(Color.BLACK);
		} else {
			button.setTextColor(Color.WHITE);
		}
		button.setPadding(0, 0, 0, 0);

		int screenType = (context.getApplicationContext().getResources()
				.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
		float sizeUnit = 1.0f;
		if (screenType == Configuration.SCREENLAYOUT_SIZE_LARGE)
			sizeUnit = 1.5f;
		else if (screenType > Configuration.SCREENLAYOUT_SIZE_LARGE)
			sizeUnit = 2.0f;

		// Label size is 15dp scaled by the same screen-size unit as the layouts.
		button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15 * sizeUnit);
		button.setTypeface(Typeface.DEFAULT_BOLD);

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
			button.setBackground(circleButtonDrawable);
		else
			button.setBackgroundDrawable(circleButtonDrawable);

		return button;
	}

	@Override
	public void onCommandCompleted(Command command) {
		switch (command.getTag()) {
		case CID_SHOW_CLOSE:
			// Shows the close button once the delay ends, and drops the finished command so stop
			// does not cancel it.
			closeButton.setVisibility(View.VISIBLE);
			showCloseCommand = null;
			break;
		}
	}

	/**
	 * Set by loadAd and cleared by stop.
	 */
	static APAdInterstitial currentInterstitial = null;
}
