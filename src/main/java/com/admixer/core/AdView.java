/*
 * Banner form of BaseAdView that reports its shape as banner and swaps in each newly loaded item
 * view.
 */
package com.admixer.core;

import android.content.Context;
import android.os.Handler;

import com.admixer.ControlUtil;

public class AdView extends BaseAdView {
	public AdView(Context context) {
		super(context);
		isInterstitial = false;
	}
	
	public void start(Handler handler) {
		internalStart(handler);
	}
	
	@Override
	protected void pushAdView(AdItemView adItemView) {
		// 광고 뷰 푸시
		oldAdView = currentAdView;
		// The new view is added before the old one is removed, so the container is never empty
		// during the swap.
		addView(adItemView.getView());
		currentAdView = adItemView;
		loadingAdView = null;
		setBackgroundColor(bgColor);
		if (oldAdView != null) {
			ControlUtil.unbindViewReferences(oldAdView.getView());
			removeView(oldAdView.getView());
		}
	}

	
	@Override
	protected String getAdShape() {
		return "banner";
	}
	
	@Override
	public void stop() {
		cancelRequest();
		if (currentAdView != null)
			ControlUtil.unbindViewReferences(currentAdView.getView());
	}

}
