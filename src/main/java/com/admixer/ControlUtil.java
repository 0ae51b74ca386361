/*
 * Static helpers that build transparent Android layouts, layout parameters and image buttons in
 * code, and that tear down a view tree. The create methods apply the given params to the new view,
 * so callers choose the params type that matches the parent. unbindViewReferences walks a
 * hierarchy depth-first, clearing listeners, drawable callbacks, images and text, and destroying
 * any WebView it meets.
 */
package com.admixer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ControlUtil {
	/**
	 * Orientation follows isHorizontal, where false gives vertical, and the background is
	 * transparent; params is applied as given, so it should suit the parent the layout will be
	 * added to.
	 */
	public static LinearLayout createLinearLayout(Context context, boolean isHorizontal, ViewGroup.LayoutParams params){
		LinearLayout linearLayout = new LinearLayout(context);
		if(isHorizontal)
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		else
			linearLayout.setOrientation(LinearLayout.VERTICAL);
		
		linearLayout.setLayoutParams(params);
		
		linearLayout.setBackgroundColor(Color.TRANSPARENT);
		
		return linearLayout;
	}
	
	public static RelativeLayout createRelativeLayout(Context context, ViewGroup.LayoutParams params){
		RelativeLayout relativeLayout = new RelativeLayout(context);
		
		relativeLayout.setLayoutParams(params);
		
		relativeLayout.setBackgroundColor(Color.TRANSPARENT);
		
		return relativeLayout;
	}
	
	/**
	 * Returns LinearLayout.LayoutParams, the imported LayoutParams, so the wrap and fill helpers
	 * below build params for children of a LinearLayout; the RelativeLayout variants use the full
	 * name to avoid the clash.
	 */
	public static LayoutParams createLinearLayoutParams(int width, int height){
		return new LayoutParams(width, height);
	}
	
	public static android.widget.RelativeLayout.LayoutParams createRelativeLayoutParams(int width, int height){
		return new android.widget.RelativeLayout.LayoutParams(width, height);
	}
	
	public static LayoutParams createWrapLinearLayout(){
		return  createLinearLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}
	
	public static LayoutParams createFillLinearLayout(){
		return  createLinearLayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	}
	
	public static android.widget.RelativeLayout.LayoutParams createWrapRelativeLayout(){
		return  createRelativeLayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
	}
	
	public static android.widget.RelativeLayout.LayoutParams createFillRelativeLayout(){
		return  createRelativeLayoutParams(android.widget.RelativeLayout.LayoutParams.FILL_PARENT, android.widget.RelativeLayout.LayoutParams.FILL_PARENT);
	}
	
	
	/**
	 * The transparent background replaces the platform's default button background, so only the
	 * bitmap is drawn.
	 */
	public static ImageButton createImageButton(Context context, Bitmap image, ViewGroup.LayoutParams params) {
		ImageButton imageBtn = new ImageButton(context);
		imageBtn.setLayoutParams(params);
		imageBtn.setBackgroundColor(Color.TRANSPARENT);
		imageBtn.setImageBitmap(image);
		
		return imageBtn;
	}
	
	/**
	 * Detaches a view tree so its views, drawables and listeners can be released; a null view does
	 * nothing, and any WebView inside cannot be used afterwards because destroy is called on it.
	 */
	public static void unbindViewReferences(View view)
	{
	    if (view != null) 
	    {
	        if (view instanceof ViewGroup) 
	        {
	            ViewGroup vg = (ViewGroup)view;

	            // Children are unbound before removeAllViews, because after removal getChildAt
	            // would no longer reach them.
	            int nrOfChildren = vg.getChildCount();
	            for (int i = 0; i < nrOfChildren; i++) 
	            {
	                View childView = vg.getChildAt(i);
	                unbindViewReferences(childView);
	            }

	            // Each call has its own try so that one rejected call, such as removeAllViews on
	            // an AdapterView, does not stop the remaining cleanup.
	            try 
	            {
	                vg.removeAllViews();
	            }
	            catch(Throwable t){}
	            
	        }
	        
	        try 
            {
                view.setOnClickListener(null);
            }
        	catch(Throwable t){}

	        try 
            {
                view.setOnCreateContextMenuListener(null);
            }
        	catch(Throwable t){}
        	
        	try 
            {
                view.setOnFocusChangeListener(null);
            }
        	catch(Throwable t){}
        	
        	try 
            {
                view.setOnKeyListener(null);
            }
        	catch(Throwable t){}
        	
        	try 
            {
                view.setOnLongClickListener(null);
            }
        	catch(Throwable t){}
        	
        	try 
            {
                view.setOnClickListener(null);
            }
        	catch(Throwable t){}
        	
	        // Clearing the callback stops the drawable from holding a reference back to this view.
	        Drawable d = view.getBackground();
	        if(d != null)
	        	d.setCallback(null);
	        
	        if(view instanceof ImageView)
	        {
	        	ImageView mImageView = (ImageView)view;
	        	d = mImageView.getDrawable();
	        	if(d != null)
		        	d.setCallback(null);

	        	mImageView.setImageDrawable(null);
	        	mImageView.setBackgroundDrawable(null);
	        }
        	
	        
	        if(view instanceof TextView)
	        {
	        	((TextView)view).setText(null);
	        }
	        
	        if(view instanceof WebView)
	        {
	        	((WebView)view).destroyDrawingCache();
	        	((WebView)view).destroy();
	        }
	    }
	}
}
