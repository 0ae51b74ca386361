/*
 * Loads and shows one half ad for a host activity. loadAd turns JSON settings into an APAdInfo and
 * starts an APAdLoader, which reports back through handleSingleEvent. A successful load sets
 * hasAd, and displayAd then shows a dialog holding an APAdPager with either a close/next layout or
 * a popup layout with colored buttons. Host events go out by reflection in fireEvent, so
 * setListener must come before the load result: without a listener, a successful load leaves hasAd
 * false. Every close path ends in closeDialog, which reports onClosedAd once per display and calls
 * stop to restore orientation and release the loader, dialog and listener.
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
import android.os.Build;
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
import com.admixer.Logger.LogLevel;
import com.admixer.core.APAdInfo.HalfAdType;
import com.admixer.core.APAdLoader.ImpType;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class APAdHalf implements APSingleEventListener,
		DialogInterface.OnDismissListener, DialogInterface.OnCancelListener,
		Command.OnCommandCompletedListener
{

	/**
	 * Command codes accepted by sendCommand; the meaning of param1 and param2 depends on the code.
	 */
	static final int AP_CMD_SET_LISTENER = 1;
	static final int AP_CMD_SET_LOAD_AD = 2;
	static final int AP_CMD_STOP = 3;
	static final int AP_CMD_DISPLAY_AD = 4;
	static final int AP_CMD_GET_AD_DATA = 5;
	static final int AP_CMD_GET_AD_REQUEST_TIME = 6;

	/**
	 * Size of the fixed Rect at origin that loadAd hands to the loader, 300 by 250.
	 */
	static final int DEFAULT_WIDTH = 300;
	static final int DEFAULT_HEIGHT = 250;

	/**
	 * Any object with a public handleAdPackHalfAdEvent(Object, String, Integer, Object) method can
	 * serve, since fireEvent finds it by reflection.
	 */
	Object listener;
	APAdLoader adLoader;
	APAdPager adPager;
	Dialog dialog;
	/**
	 * Set only by a successful load while a listener is present, and cleared by displayAd and
	 * stop, so one load allows one display.
	 */
	boolean hasAd = false;
	Activity activity;
	APAdInfo adInfo;
	/**
	 * Visible window area of the activity, measured at load time and shared with both the loader
	 * and the pager.
	 */
	Rect displayFrame;

	APAdHalfPopupOption popupAdOption;

	/**
	 * Points at the instance that most recently started loading, and is cleared in stop; a second
	 * instance that loads overwrites it.
	 */
	static APAdHalf currentHalfAd;

	/**
	 * Returns null for every code except DISPLAY_AD (a Boolean), GET_AD_DATA (the loader's data)
	 * and GET_AD_REQUEST_TIME (a String); LOAD_AD casts param1 to Activity and param2 to
	 * JSONObject.
	 */
	public Object sendCommand(int cmd, Object param1, Object param2)
	{
		Object r = null;

		switch (cmd)
		{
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
				r = displayAd();
				break;
			case AP_CMD_GET_AD_DATA:

				if (adLoader != null)
				{
					r = adLoader.getResultData();
				}
				break;

			case AP_CMD_GET_AD_REQUEST_TIME:

				// With no adInfo the result stays null; with both times still 0 the result is "0".
				if (adInfo != null)
				{
					// request started but never finished
					if (adInfo.adRequestStartTime > 0 && adInfo.adRequestEndTime == 0)
					{
						// The break skips the subtraction below, so a pending request yields "-1"
						// rather than a negative difference.
						r = Long.toString(-1L);
						break;
					}
					// For example, a start of 1000 and an end of 1250 give the string "250".
					r = Long.toString(adInfo.adRequestEndTime - adInfo.adRequestStartTime);
				}
				break;

			default:
				r = null;
		}
		return r;
	}

	void setListener(Object listener)
	{
		this.listener = listener;
	}

	/**
	 * The method is looked up on every call, and error_code is autoboxed to match the Integer
	 * parameter; any failure, including an exception thrown inside the listener, is caught and
	 * printed, so it never reaches the caller.
	 */
	void fireEvent(String event_name, int error_code, Object message)
	{
		if (listener != null)
		{
			try
			{
				Method mth = listener.getClass().getMethod("handleAdPackHalfAdEvent", Object.class, String.class, Integer.class, Object.class);
				mth.invoke(listener, this, event_name, error_code, message);
			}
			catch (Throwable e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * If app_code is missing, getString throws, every later key is skipped and the load still goes
	 * ahead. An out-of-range log_level or half_ad_type index throws
	 * ArrayIndexOutOfBoundsException, which this catch does not handle.
	 */
	void loadAd(Activity parent, JSONObject param)
	{
		APAdInfo adInfo = new APAdInfo();
		adInfo.isBanner = false;
		adInfo.adShape = "3";

		try
		{
			adInfo.appCode = param.getString("app_code");
			adInfo.closeDelay = 0;

			if (param.has("rtb_type"))
				adInfo.rtbType = param.getInt("rtb_type");

			if (param.has("close_delay"))
				adInfo.closeDelay = param.getInt("close_delay");

			if (param.has("log_level"))
			{
				Logger.LogLevel logLevel = Logger.LogLevel.values()[param.getInt("log_level")];
				Logger.setLogLevel(logLevel);
			}

			if (param.has("use_background_alpha"))
			{
				adInfo.isSetBackgroundAlpha = param.getBoolean("use_background_alpha");
			}
			if (param.has("half_ad_type"))
			{
				HalfAdType halfType = HalfAdType.values()[param.getInt("half_ad_type")];

				if (halfType != null)
				{
					adInfo.setHalfAdType(halfType);
				}

				// Reached only when half_ad_type is present; a Popup type without popup_option
				// passes null to setHalfAdPopupOption.
				if (adInfo.halfAdType.equals(HalfAdType.Popup))
				{
					JSONObject json = null;

					if (param.has("popup_option"))
						json = param.getJSONObject("popup_option");

					adInfo.setHalfAdPopupOption(json);
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		loadAd(parent, adInfo);
	}

	/**
	 * Only one load per instance: while adLoader exists a call just logs. adLoader is cleared only
	 * inside stop's UI-thread runnable, and after that a new load can run.
	 */
	void loadAd(Activity parent, APAdInfo adInfo)
	{
		if (adLoader != null)
		{
			Logger.writeLog(LogLevel.Debug, "AdPack HalfAd Already Loaded (2)");
		}
		else
		{
			this.adInfo = adInfo;
			adInfo.isBanner = false;
			adInfo.adShape = "3";
			activity = parent;

			adLoader = new APAdLoader(parent.getApplicationContext(), adInfo);
			adLoader.setSingleEventListener(this);

			currentHalfAd = this;
			displayFrame = new Rect();
			// The frame has to be measured before startRequest, because the loader receives it
			// through setDisplayFrame.
			parent.getWindow().getDecorView().getWindowVisibleDisplayFrame(displayFrame);

			Rect rt = new Rect(0, 0, DEFAULT_WIDTH, DEFAULT_HEIGHT);
			adLoader.setAdRect(rt);
			adLoader.setDisplayFrame(displayFrame);
			adLoader.startRequest();
		}
	}

	/**
	 * Needs the activity and loader set by loadAd. It clears hasAd before building anything, so a
	 * second call returns false, and it forces portrait after saving the previous orientation for
	 * stop to restore.
	 */
	@SuppressLint("InlinedApi")
	boolean displayAd()
	{
		boolean retVal = false;

		Logger.writeLog(LogLevel.Debug, "AdPack HalfAd try to display");

		if (!hasAd)
		{
			Logger.writeLog(LogLevel.Debug, "AdPack HalfAd has no ad");
		}
		else
		{
			hasAd = false;
			lastOrientation = activity.getRequestedOrientation();
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			dialog = createAdDialog(adLoader);
			if (adInfo.isSetBackgroundAlpha)
			{
				ColorDrawable color = new ColorDrawable(Color.BLACK);
				// Alpha 150 out of 255 gives a black dim that is partly see-through behind the ad.
				color.setAlpha(150);

				dialog.getWindow().setBackgroundDrawable(color);
			}
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
			{
				dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			}

			// Back-key cancel is turned off only for Popup ads whose option sets isDisableBackKey;
			// every other dialog stays cancelable.
			if (adLoader.adInfo.halfAdType.equals(HalfAdType.Popup))
			{
				if (adLoader.adInfo.halfAdPopupOption != null)
				{
					Logger.writeLog(LogLevel.Debug, "AdPack HalfAd DisableBackKey : " + String.valueOf(adLoader.adInfo.halfAdPopupOption.isDisableBackKey));
					dialog.setCancelable(!adLoader.adInfo.halfAdPopupOption.isDisableBackKey);
				}
			}

			dialog.show();
			// Reset only after show, so the next close through closeDialog fires onClosedAd
			// exactly once for this display.
			closeFired = false;
			fireEvent("onDisplayedAd", 0, null);

			int count = adLoader.getWebViewCount();
			int pageMax = adLoader.getPageSize();

			// Sends a beacon for the first min(count, pageMax) web views; for example, count 5 and
			// pageMax 3 give indices 0 to 2, and a count of 0 sends none.
			int ii = 0;
			do
			{
				if (ii >= pageMax || ii == count)
					break;

				WebView w = adLoader.webViewItems.get(ii).webView;
				sendBeacon(w);
				ii++;

			} while (true);

			retVal = true;
			Logger.writeLog(LogLevel.Debug, "AdPack HalfAd displayed");
		}
		return retVal;
	}

	/**
	 * Tag for the delayed command that reveals the close button; onCommandCompleted matches on it.
	 */
	static final int CID_SHOW_CLOSE = 1;

	void sendBeacon(WebView w)
	{
		if (adLoader != null)
			adLoader.sendBeacon(w);
	}

	void sendClose()
	{
		if (adLoader != null)
		{
			int count = adLoader.getWebViewCount();
			int pageMax = adLoader.getPageSize();

			int ii = 0;
			do
			{
				if (ii >= pageMax || ii == count)
					break;

				ii++;
			} while (true);
		}

	}

	/**
	 * Sentinel meaning no orientation has been saved yet; stop restores orientation only when the
	 * value differs from it.
	 */
	int lastOrientation = -100;

	/**
	 * Does nothing while adLoader is null. Because adLoader is cleared later on the UI thread, a
	 * second call made before that runnable runs repeats the rest of the teardown.
	 */
	void stop()
	{
		if (adLoader != null)
		{

			if (activity != null && lastOrientation != -100)
			{
				// A failure to restore the orientation is ignored, so the teardown below always
				// continues.
				try
				{
					activity.setRequestedOrientation(lastOrientation);
				}
				catch (Throwable e)
				{

				}
			}

			Logger.writeLog(LogLevel.Debug, "AdPack HalfAd stopped");

			if (activity != null)
			{
				// If the caller is already on the UI thread the runnable runs at once; otherwise
				// it is posted, and adLoader and activity stay set until it runs.
				activity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						adLoader.stopRequest();
						adLoader = null;
						activity = null;
					}
				});
			}
			adInfo = null;

			hasAd = false;

			if (dialog != null)
			{
				// The listeners are removed before dismiss so that onDismiss cannot call
				// closeDialog and therefore stop again.
				dialog.setOnCancelListener(null);
				dialog.setOnDismissListener(null);
				dialog.dismiss();
				dialog = null;
			}

			if (showCloseCommand != null)
			{
				showCloseCommand.cancel();
				showCloseCommand = null;
			}

			// Once the listener is cleared, later load results and clicks reach no one, and hasAd
			// can no longer be set.
			listener = null;
			currentHalfAd = null;
		}
	}

	/**
	 * Event ids come from APSingleEventListener, and unknown ids are ignored. OPEN_URL opens the
	 * link with the activity before it reports onClickedAd, and STOP_HALF_AD closes the ad in the
	 * same way a user close does.
	 */
	@Override
	public void handleSingleEvent(int event_id, int value1, int value2, Object data)
	{
		switch (event_id)
		{
			case SEVT_ID_LOAD_COMPLETED:
				handleLoadCompleted(value1, (String) data);
				break;
			case SEVT_ID_OPEN_URL:
				APConfig.openUrl(activity, (String) data);
				fireEvent("onClickedAd", 0, null);
				break;
			case SEVT_ID_STOP_HALF_AD:
				closeDialog();
				break;
		}
	}

	/**
	 * The listener has to match these event strings exactly. With no listener, neither the event
	 * nor hasAd is set, so displayAd will find no ad.
	 */
	void handleLoadCompleted(int resultCode, String errorMsg)
	{
		if (listener != null)
		{
			if (resultCode == APConfig.ERR_SUCCESS)
			{
				Logger.writeLog(LogLevel.Debug, "AdPack HalfAd received ad");
				hasAd = true;
				fireEvent("onReceviedAd", 0, null);
			}
			else
			{
				Logger.writeLog(LogLevel.Debug, "AdPack HalfAd failed to receive ad");
				fireEvent("onFailedToReceiveAd", resultCode, errorMsg);
			}
		}
	}

	/**
	 * Dialog cancel then leads to dismiss, but stop has already removed the dismiss listener by
	 * that point, so closeDialog runs only once.
	 */
	@Override
	public void onCancel(DialogInterface dialog)
	{
		Logger.writeLog(LogLevel.Debug, "AdPack HalfAd dialog canceled");
		closeDialog();
	}

	/**
	 * Starts as true, so a closeDialog before any display fires no onClosedAd.
	 */
	boolean closeFired = true;

	/**
	 * Shared by back-key cancel, dismiss, the close button, the popup buttons and the loader's
	 * stop event; the flag limits onClosedAd to one per display, while stop runs on every call.
	 */
	void closeDialog()
	{
		if (!closeFired)
		{
			closeFired = true;
			fireEvent("onClosedAd", 0, null);
		}
		stop();
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
		Logger.writeLog(LogLevel.Debug, "AdPack HalfAd dialog dismissed");
		closeDialog();
	}

	/**
	 * Assigns the dialog field itself and also returns it. createControlLayout gives null for any
	 * ImpType other than Half.
	 */
	Dialog createAdDialog(APAdLoader adLoader)
	{

		dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		Context context = activity.getApplicationContext();
		dialog.setOnDismissListener(this);
		dialog.setOnCancelListener(this);
		adPager = new APAdPager(context, displayFrame);
		adPager.setAdLoader(adLoader);

		ImpType impType = adLoader.getImpType();

		RelativeLayout controlLayout = createControlLayout(impType, adPager);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
			dialog.setContentView(controlLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		else
			dialog.setContentView(controlLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		// Only the basic layout sets closeButton; when a close delay is set, the button stays
		// hidden until the DelayedCommand completes and onCommandCompleted shows it.
		if (adInfo.closeDelay != 0)
		{
			if (closeButton != null)
			{
				closeButton.setVisibility(View.INVISIBLE);
				showCloseCommand = new DelayedCommand(adInfo.closeDelay);
				showCloseCommand.setTag(CID_SHOW_CLOSE);
				showCloseCommand.setOnCommandResult(this);
				showCloseCommand.execute();
			}

		}

		// Sets the next button's visibility from the pager's starting state.
		checkControlState();
		return dialog;
	}

	RelativeLayout createControlLayout(ImpType impType, APAdPager adPager)
	{
		Context context = activity.getApplicationContext();
		RelativeLayout controlLayout = new RelativeLayout(context);

		// Only Basic gets the close/next layout; every other type gets the popup layout, which
		// needs halfAdPopupOption.
		boolean isBasicType = adPager.adLoader.adInfo.halfAdType.equals(HalfAdType.Basic) ? true : false;

		switch (impType)
		{
			case Half:
				if (isBasicType)
				{
					makeHalfControlLayout(controlLayout, adPager);
				}
				else
				{
					makeHalfPopupControlLayout(controlLayout, adPager);
				}
				break;
			default:
				controlLayout = null;
				break;
		}

		return controlLayout;
	}

	ImageButton closeButton;

	ImageView createTitleLogo()
	{
		// FIT_XY stretches the logo bitmap to whatever size the view is laid out at.
		ImageView imageView = new ImageView(activity.getApplicationContext());
		imageView.setImageBitmap(ImageResource.getTitleLogoButtonImage());
		imageView.setScaleType(ScaleType.FIT_XY);

		return imageView;
	}

	/**
	 * isHalf selects the half image set. SRC_IN keeps the bitmap's alpha and replaces its color
	 * with the gray tint, and a click routes into closeDialog.
	 */
	ImageButton createCloseButton(boolean isHalf)
	{
		ImageButton imgButton = new ImageButton(activity.getApplicationContext());
		BitmapDrawable drawable;

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT)
			drawable = new BitmapDrawable(activity.getApplicationContext().getResources(), isHalf ? ImageResource.getHalfCloseButtonImage() : ImageResource.getCloseButtonImage());
		else
			drawable = new BitmapDrawable(isHalf ? ImageResource.getHalfCloseButtonImage() : ImageResource.getCloseButtonImage());
		
		drawable.setColorFilter(Color.parseColor("#a4a4a4"), PorterDuff.Mode.SRC_IN);
		
		imgButton.setBackgroundColor(Color.TRANSPARENT); 
		imgButton.setImageDrawable(drawable);
		imgButton.setScaleType(ScaleType.FIT_XY);
		imgButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				closeDialog();
			}
		});

		return imgButton;
	}

	@SuppressLint("NewApi")
	Button createNextButton(boolean isHalf)
	{
		Button button = new Button(activity.getApplicationContext());
		BitmapDrawable drawable;

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.DONUT)
			drawable = new BitmapDrawable(activity.getApplicationContext().getResources(), isHalf ? ImageResource.getHalfNextButtonImage() : ImageResource.getNextButtonImage());
		else
			drawable = new BitmapDrawable(isHalf ? ImageResource.getHalfNextButtonImage() : ImageResource.getNextButtonImage());

		// setBackground exists only above API 15; older versions fall back to
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
			button.setBackground(drawable);
		else
			button.setBackgroundDrawable(drawable);

		button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				next();
			}
		});

		return button;
	}

	/**
	 * The visibility is refreshed after each step so the next button hides on the last page.
	 */
	void next()
	{
		adPager.next();
		checkControlState();
	}

	View nextView;

	/**
	 * Does nothing until a layout has set nextView; otherwise the next button is visible only
	 * while the pager can advance.
	 */
	void checkControlState()
	{
		if (nextView != null)
		{
			int visible = View.INVISIBLE;
			if (adPager.canNext()) visible = View.VISIBLE;
			nextView.setVisibility(visible);
		}
	}

	void makeHalfControlLayout(RelativeLayout controlLayout, final APAdPager adPager)
	{
		// The pager area is the goods size scaled by ratio and centered in the dialog.
		float ratio = adPager.getScaleRatio(adPager.adLoader.getImpType());
		int w = (int) (adPager.goodsWidth * ratio);
		int h = (int) (adPager.goodsHeight * ratio);
		Context context = controlLayout.getContext();

		RelativeLayout pagerLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams pagerParams = new RelativeLayout.LayoutParams(w, h);
		pagerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		controlLayout.addView(pagerLayout, pagerParams);

		float mul = 1.0f;
		// Screen-size multiplier: 1.5 for large screens, 2.0 for larger ones, and 1.0 otherwise;
		// the popup layout and the color buttons use the same rule.
		int screenType = context.getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		if (screenType == Configuration.SCREENLAYOUT_SIZE_LARGE)
			mul = 1.5f;
		else if (screenType > Configuration.SCREENLAYOUT_SIZE_LARGE)
			mul = 2.0f;

		RelativeLayout.LayoutParams adPagerParams;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
			adPagerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		else
			adPagerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		pagerLayout.addView(adPager, adPagerParams);

		int paddingTop = DisplayUtil.PixelFromDP(context, (int) (5 * mul));
		int paddingRight = DisplayUtil.PixelFromDP(context, (int) (5 * mul));
		int paddingLeft = DisplayUtil.PixelFromDP(context, (int) (15 * mul));
		int paddingBottom = DisplayUtil.PixelFromDP(context, (int) (15 * mul));

		// The close button is a 20dp icon plus padding that enlarges its touch area; at mul 1 it
		// is (15+20+5)dp wide and (5+20+15)dp high, so 40dp square, pinned top right.
		int paddingWidth = paddingLeft + DisplayUtil.PixelFromDP(context, (int) (20 * mul)) + paddingRight;
		int paddingHeight = paddingTop + DisplayUtil.PixelFromDP(context, (int) (20 * mul)) + paddingBottom;

		RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(paddingWidth, paddingHeight);
		closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeButton = createCloseButton(false);
		closeButton.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		pagerLayout.addView(closeButton, closeButtonParams);

		Button nextButton = createNextButton(false);
		// The next button is a square of 126*ratio px, bottom-centered with a margin of 62*ratio;
		// at ratio 1 that is 126 px with a 62 px margin.
		RelativeLayout.LayoutParams nextButtonParams = new RelativeLayout.LayoutParams((int) (nextButton_size * ratio), (int) (nextButton_size * ratio));
		nextButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		nextButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		nextButtonParams.setMargins(0, 0, 0, (int) (124 * ratio / 2));
		pagerLayout.addView(nextButton, nextButtonParams);
		nextView = nextButton;

	}

	private static final int nextButton_size = 126;

	/**
	 * Stacks the pager over a strip of one or two colored buttons inside a box whose height is h
	 * plus basicHeight, centered on screen.
	 */
	void makeHalfPopupControlLayout(RelativeLayout controlLayout, final APAdPager adPager)
	{
		Logger.writeLog(LogLevel.Debug, "AdPack HalfAd Popup");

		Context context = controlLayout.getContext();
		float ratio = adPager.getScaleRatio(adPager.adLoader.getImpType());
		int w = (int) (adPager.goodsWidth * ratio);
		int h = (int) (adPager.goodsHeight * ratio);
		// The strip is 12% of the pager height, raised to at least 55*mul dp; for example, h 500
		// px gives 60 px, which at 2 px per dp is 30dp and so becomes 110 px.
		int basicHeight = (int) (h * 0.12);

		float mul = 1.0f;
		int screenType = context.getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		if (screenType == Configuration.SCREENLAYOUT_SIZE_LARGE)
			mul = 1.5f;
		else if (screenType > Configuration.SCREENLAYOUT_SIZE_LARGE)
			mul = 2.0f;

		if (DisplayUtil.DPFromPixel(context, basicHeight) < (55 * mul))
		{
			basicHeight = DisplayUtil.PixelFromDP(context, (55 * mul));
		}

		RelativeLayout pagerLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams pagerParams = new RelativeLayout.LayoutParams(w, h + basicHeight);

		pagerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		controlLayout.addView(pagerLayout, pagerParams);

		RelativeLayout bodyView = new RelativeLayout(context);
		// Alpha 204 makes the body 80% opaque black.
		bodyView.setBackgroundColor(Color.argb(204, 0, 0, 0));
		LinearLayout.LayoutParams containerParams;
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
			containerParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		else
			containerParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

		containerParams.weight = 1.0f;
		containerParams.setMargins(0, 0, 0, 0);
		pagerLayout.addView(bodyView, containerParams);

		RelativeLayout.LayoutParams adPagerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, h);
		bodyView.addView(adPager, adPagerParams);


		Button nextButton = createNextButton(false);
		RelativeLayout.LayoutParams nextButtonParams = new RelativeLayout.LayoutParams((int) (nextButton_size * ratio), (int) (nextButton_size * ratio));
		nextButtonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		nextButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// The margin includes basicHeight, which keeps the next button above the button strip.
		nextButtonParams.setMargins(0, 0, 0, (int) (basicHeight + (124 * ratio) / 2));
		bodyView.addView(nextButton, nextButtonParams);
		nextView = nextButton;


		RelativeLayout containerView = new RelativeLayout(context);
		containerView.setBackgroundColor(adPager.adLoader.adInfo.halfAdPopupOption.getButtonFrameColor());

		RelativeLayout.LayoutParams basicContainerParams = new RelativeLayout.LayoutParams(w, basicHeight);
		basicContainerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		basicContainerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		basicContainerParams.setMargins(0, 0, 0, 0);

		bodyView.addView(containerView, basicContainerParams);

		// With two buttons the gap is 20*ratio; with one, (w+60)/4 is used as both the left
		// padding and the button's right margin to center it, so w 600 gives 165 px on each side
		// and a 270 px button.
		int margin = (int) (20 * ratio);
		if (!adPager.adLoader.adInfo.halfAdPopupOption.isUseRightButton)
		{
			margin = (w + 60) / 4;
		}

		LinearLayout buttonLayer = new LinearLayout(context);
		buttonLayer.setOrientation(LinearLayout.HORIZONTAL);

		// The 20 px top and bottom padding is in raw pixels, not dp.
		buttonLayer.setPadding(margin, 20, 0, 20);
		RelativeLayout.LayoutParams buttonLayerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		containerView.addView(buttonLayer, buttonLayerParams);

		Button leftbutton = createColorButton(context, ratio, ratio, adPager.adLoader.adInfo.halfAdPopupOption.getLeftbuttonText(), adPager.adLoader.adInfo.halfAdPopupOption.getLeftButtonColor(), false);

		leftbutton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The button event is fired before closeDialog, so the listener receives it ahead
				// of onClosedAd.
				fireEvent("onLeftButtonClicked", 0, null);
				closeDialog();
			}
		});
		LinearLayout.LayoutParams leftbuttonLayoutParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		leftbuttonLayoutParam.weight = 1.0f;
		leftbuttonLayoutParam.setMargins(0, 0, margin, 0);
		buttonLayer.addView(leftbutton, leftbuttonLayoutParam);

		if (adPager.adLoader.adInfo.halfAdPopupOption.isUseRightButton)
		{
			Button rightbutton;
			rightbutton = createColorButton(context, ratio, ratio, adPager.adLoader.adInfo.halfAdPopupOption.getRightbuttonText(), adPager.adLoader.adInfo.halfAdPopupOption.getRightButtonColor(), false);

			rightbutton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					fireEvent("onRightButtonClicked", 0, null);
					closeDialog();
				}
			});
			// The left button's params are reused, so both buttons share weight 1 and the same
			// right margin and come out equal in width.
			buttonLayer.addView(rightbutton, leftbuttonLayoutParam);
		}


	}

	/**
	 * Fills with a gradient from the color at brightness 1.36 to brightness 0.88, reversed while
	 * pressed, inside a border at brightness 0.67 (or black) that is 3*xRatio px wide with corners
	 * of 6*xRatio.
	 */
	@SuppressLint("NewApi")
	Button createColorButton(Context context, float xRatio, float yRatio, String text, int color, boolean isUseBlackBorder)
	{

		int buttonColorLight = DisplayUtil.setColorBrightness(color, 1.36f);
		int buttonColorDark = DisplayUtil.setColorBrightness(color, 0.88f);
		int buttonColorBorder;
		int buttonBorderSize = 3;

		if (isUseBlackBorder)
			buttonColorBorder = Color.BLACK;
		else
			buttonColorBorder = DisplayUtil.setColorBrightness(color, 0.67f);

		float borderRadius = 6;
		android.graphics.drawable.GradientDrawable normalDrawable = new android.graphics.drawable.GradientDrawable(android.graphics.drawable.GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
				buttonColorLight, buttonColorDark });

		normalDrawable.setStroke((int) (buttonBorderSize * xRatio), buttonColorBorder);
		normalDrawable.setCornerRadius(borderRadius * xRatio);

		android.graphics.drawable.GradientDrawable selectedDrawable = new android.graphics.drawable.GradientDrawable(android.graphics.drawable.GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
				buttonColorDark, buttonColorLight });

		selectedDrawable.setStroke((int) (buttonBorderSize * xRatio), buttonColorBorder);
		selectedDrawable.setCornerRadius(borderRadius * xRatio);

		android.graphics.drawable.StateListDrawable buttonDrawable = new android.graphics.drawable.StateListDrawable();
		// The pressed state is added before the wildcard because StateListDrawable uses the first
		// state that matches.
		buttonDrawable.addState(new int[] { android.R.attr.state_pressed }, selectedDrawable);
		buttonDrawable.addState(android.util.StateSet.WILD_CARD, normalDrawable);

		Button button = new Button(context);
		button.setText(text);

		// The text is black on colors brighter than 0.5 and white otherwise.
		if (DisplayUtil.getColorBrightness(color) > 0.5f)
			button.setTextColor(Color.BLACK);
		else
			button.setTextColor(Color.WHITE);

		button.setPadding(0, 0, 0, 0);

		float mul = 1.0f;
		int screenType = context.getApplicationContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		if (screenType == Configuration.SCREENLAYOUT_SIZE_LARGE)
			mul = 1.5f;
		else if (screenType > Configuration.SCREENLAYOUT_SIZE_LARGE)
			mul = 2.0f;

		// The text size is 15dp scaled by the screen-size multiplier.
		button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (15 * mul));
		button.setTypeface(Typeface.DEFAULT_BOLD);

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
			button.setBackground(buttonDrawable);
		else
			button.setBackgroundDrawable(buttonDrawable);

		return button;
	}

	@Override
	public void onCommandCompleted(Command sender)
	{
		// When the close delay ends the close button is shown, and the command is dropped so stop
		// has nothing left to cancel.
		switch (sender.getTag())
		{
			case CID_SHOW_CLOSE:
				closeButton.setVisibility(View.VISIBLE);
				showCloseCommand = null;
				break;
		}

	}

	/**
	 * The pending close-delay command; stop cancels it.
	 */
	DelayedCommand showCloseCommand;

}
