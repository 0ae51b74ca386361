/*
 * Shows an ad's pages as stacked child views with one visible at a time. setAdLoader must run
 * after the loader has its reply, because it reads imp type, size and web view count from it. It
 * then adds one child per web view, scaled to fit the display frame and tagged "page" plus its
 * index, hides all but the first, and starts loading only page 0. next moves to the following
 * page, wrapping to the first, and loads that page's web views on demand.
 */
package com.admixer.core;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

public class APAdPager extends FrameLayout {
	APAdLoader adLoader;
	APAdLoader.ImpType impType;
	Rect displayFrame;
	int goodsWidth;
	int goodsHeight;
	int pageCount;
	int currentPage;
	
	public APAdPager(Context context, Rect rect) {
		super(context);
		
		this.displayFrame = rect;
	}
	
	public void setAdLoader(APAdLoader adLoader) {
		this.adLoader = adLoader;
		impType = adLoader.getImpType();
		goodsWidth = adLoader.getWidth();
		goodsHeight = adLoader.getHeight();
		
		currentPage = 0;
		pageCount = getPageCount(impType);
		
		for (int i = 0; i < pageCount; i++) {
			View page = getPageView(impType, i);
			
			this.addView(page);
			
			if (i != 0) {
				page.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**
	 * Same fit rule as the loader: relatively wider ads fit the frame width, others fit its
	 * height. FrontFull popups and Half popups shrink to 85 percent; Band keeps 1.
	 */
	public float getScaleRatio(APAdLoader.ImpType impType) {
		float s = 1.0f;
		
		switch (impType) {
		case FrontFull:
		case Half:
		    float dr = 1.0f * goodsWidth / goodsHeight;
		    float t  = 1.0f * displayFrame.width() / displayFrame.height();
		    
		    if (dr > t) {
		    	s = 1.0f * displayFrame.width() / goodsWidth;
		    } else {
		    	s = 1.0f * displayFrame.height() / goodsHeight;
		    }
		    
		    if (impType.equals(APAdLoader.ImpType.FrontFull)) {
		    	if (adLoader.adInfo.interstitialAdType.equals(APAdInfo.InterstitialAdType.Popup)) {
		    		s *= 0.85;
		    	}
		    } else if (impType.equals(APAdLoader.ImpType.Half)) {
		    	if (adLoader.adInfo.halfAdType.equals(APAdInfo.HalfAdType.Popup)) {
		    		s *= 0.85;
		    	}
		    }
		    
			break;
		case Band:
			break;
		}
		
		return s;
	}
	
	public int getPageCount(APAdLoader.ImpType impType) {
		int ret = 0;
		
		switch (impType) {
		case FrontFull:
		case Half:
		    ret = adLoader.getWebViewCount();
			break;
		case Band:
			ret = adLoader.getWebViewCount();
			break;
		}
		
		return ret;
	}
	
	public int getCurrentPage() {
		return currentPage;
	}
	
	/**
	 * Example: with 3 pages, page 2 wraps to 0. pageSize times the page index gives the first web
	 * view to load, and getWebView only loads views still in Init, so pages shown before are not
	 * reloaded.
	 */
	public void next() {
		if (canNext()) {
			View curV = findPageView(currentPage);
			
			if (curV != null) {
				curV.setVisibility(View.INVISIBLE);
				
				currentPage++;
				if (currentPage >= pageCount) currentPage = 0;
				
				View nexV = findPageView(currentPage);
				
				if (nexV != null) {
					nexV.setVisibility(View.VISIBLE);
					
					int pageNo = currentPage;
					int webViewCount = adLoader.getWebViewCount();
					int pageSize = adLoader.getPageSize();
					int loadPageNo = pageSize * pageNo;
					int loadPageCount = 0;
					
					while(loadPageCount < pageSize && loadPageNo < webViewCount) {
						adLoader.getWebView(loadPageNo, true);
						
						loadPageNo++;
						loadPageCount++;
					}
				}
			}
		}
	}
	
	public boolean canPrev() {
		return currentPage > 0;
	}
	
	public boolean canNext() {
		return pageCount >= 2;
	}
	
	View findPageView(int pageNo) {
		return findViewWithTag("page" + pageNo);
	}
	
	/**
	 * The web view loads right away only for page 0; the others are sized and tagged now but
	 * filled in by next.
	 */
	View getPageView(APAdLoader.ImpType impType, int pageNo) {
		View ret = null;
		int rw = goodsWidth;
		int rh = goodsHeight;
		float scale = getScaleRatio(impType);
		
		switch (impType) {
		case FrontFull:
		case Half:
			ret = adLoader.getWebView(pageNo, pageNo == 0);
			rw *= scale;
			rh *= scale;
			LayoutParams lp = new LayoutParams(rw, rh);
			ret.setLayoutParams(lp);
			ret.setTag("page" + pageNo);
			break;
		case Band:
			break;
		}
		
		return ret;
	}
}
