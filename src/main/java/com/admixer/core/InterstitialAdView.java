/*
 * Shows an ad view full screen in a translucent dialog on an activity, with a drawn close button
 * pinned to the top right. loadInterstitialAd stores the activity and passes the listener to
 * internalStart. pushAdView, given a ready ad view, wraps it with the close button, saves the
 * activity's requested orientation, forces portrait and shows the dialog. A user dismiss reaches
 * onDismiss, which posts the closed event and calls stop. stop tears down the request, ad view,
 * dialog and parent link and restores the saved orientation. The dialog field doubles as the flag
 * these methods share for "still showing".
 */
package com.admixer.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.StateSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.admixer.ControlUtil;
import com.admixer.DisplayUtil;

public class InterstitialAdView extends BaseAdView implements DialogInterface.OnDismissListener, View.OnClickListener {
    static final int ID_CLOSE = 100;
    /**
     * Close button margin from the top and right edges, in pixels of a 720x1280 portrait reference
     * screen; createCloseButton scales it.
     */
    static final int CLOSE_BUTTON_PADDING = 15;
    /**
     * Non-null only while the ad is showing; stop clears it before dismissing so onDismiss can
     * tell a teardown from a user close.
     */
    Dialog dialog;
    boolean isStopped = false;
    Activity activity;
    /**
     * Requested orientation saved before forcing portrait; -100 means nothing is saved and nothing
     * must be restored.
     */
    int currentOrientation = -100;

    public InterstitialAdView(Context context) {
        super(context);
        isInterstitial = true;
    }

    public void loadInterstitialAd(final Activity act, final Handler listener) {
        // Stored before the request starts because pushAdView builds the layout, dialog and
        // orientation change on this activity, and stop restores the orientation on it.
        activity = act;
        internalStart(listener);
    }

    protected void pushAdView(AdItemView adItemView) {
        FrameLayout.LayoutParams contentParams = null;
        // MATCH_PARENT and FILL_PARENT hold the same value; the newer name is used from API 8 on,
        // where it exists.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            contentParams =
                    new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            contentParams =
                    new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.FILL_PARENT);
        }

        RelativeLayout wrapper = new RelativeLayout(activity);
        wrapper.addView(adItemView.getView(), contentParams);

        Button closeButton = createCloseButton(activity, Color.BLACK);
        closeButton.setId(ID_CLOSE);
        closeButton.setOnClickListener(this);
        wrapper.addView(closeButton);

        currentOrientation = activity.getRequestedOrientation();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.addContentView(wrapper, contentParams);
        dialog.setOnDismissListener(this);
        dialog.show();
    }

    void fireAdClosed() {
        // Sent through the handler's queue, so listeners get the closed event on the handler's
        // thread after this call returns, not inside it.
        Message msg = eventHandler.obtainMessage(AdEvent.EVT_AD_INTERSTITIAL_AD_CLOSED);
        eventHandler.sendMessage(msg);
    }


    protected String getAdShape() {
        return "interstitial";
    }

    public void stop() {
        // Later calls do nothing, so repeated calls tear down only once.
        if (!isStopped) {
            isStopped = true;
            cancelRequest();
            if (currentAdView != null) {
                ControlUtil.unbindViewReferences(currentAdView.getView());
            }
            if (dialog != null) {
                // The field is cleared before dismiss so the onDismiss callback finds it null and
                // neither posts a second closed event nor re-enters stop.
                Dialog dlg = dialog;
                dialog = null;
                dlg.dismiss();
            }
            if (this.getParent() != null) {
                ViewGroup parentViewGroup = (ViewGroup) this.getParent();
                parentViewGroup.removeView(this);
            }

            // Restore the orientation the activity had before the ad was shown
            if (currentOrientation != -100) {
                // Any failure setting the orientation is ignored, and the sentinel is still reset
                // so the restore never runs twice.
                try {
                    activity.setRequestedOrientation(currentOrientation);
                } catch (Throwable ex) {
                }
                currentOrientation = -100;
            }
        }
    }

    /**
     * Runs for every dismiss. Only when this.dialog is still set, meaning the close was not
     * started by stop, does it clear the field, post the closed event and stop. The close button
     * and back key both take this path.
     */
    public void onDismiss(DialogInterface dialog) {
        if (this.dialog != null) {
            this.dialog = null;
            fireAdClosed();
            stop();
        }
    }

    /**
     * Draws the close icon: a rounded square inset from the shape bounds, with an X made of two
     * rotated rounded bars. Sizes are reference pixels scaled by the ratios. With inverse false
     * the square uses the given color and the X the contrast color; inverse true swaps them.
     */
    class CloseShape extends Shape {
        RectF myRect = new RectF(0, 0, 0, 0);
        RectF lineRect = new RectF(0, 0, 0, 0);
        int shapeColor;
        int crossColor;
        float widthRatio, heightRatio;
        boolean inverse;

        public CloseShape(int color, float widthRatio, float heightRatio, boolean inverse) {
            shapeColor = color;
            this.widthRatio = widthRatio;
            this.heightRatio = heightRatio;
            this.inverse = inverse;
            boolean isDarkBack = false;
            // Colors brighter than 0.8 get a black X, all others a white one.
            if (DisplayUtil.getColorBrightness(color) > 0.8) isDarkBack = true;
            crossColor = isDarkBack ? Color.BLACK : Color.WHITE;
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            paint.setColor(inverse ? crossColor : shapeColor);
            // Example at ratio 1 with a 67x67 button: the square spans 15 to 52 on each axis, so
            // it is 37 wide. lineMargin is 7, so each bar runs from 22 to 45 with a half thickness
            // of 3 around the centre 33.5.
            myRect.left = 15 * widthRatio;
            myRect.top = 15 * heightRatio;
            myRect.right = myRect.left + getWidth() - myRect.left * 2;
            myRect.bottom = myRect.top + getHeight() - myRect.top * 2;
            final float roundSizeX = 8 * widthRatio;
            final float roundSizeY = 8 * heightRatio;
            final float lineRoundWidth = 3 * widthRatio;
            final float lineMargin = myRect.width() * 7f / 37f;
            canvas.drawRoundRect(myRect, roundSizeX, roundSizeY, paint);
            lineRect.set(myRect.left + lineMargin, myRect.top + myRect.height() / 2 - lineRoundWidth,
                    myRect.right - lineMargin, myRect.top + myRect.height() / 2 + lineRoundWidth);
            canvas.rotate(45, getWidth() / 2, getHeight() / 2);
            paint.setColor(inverse ? shapeColor : crossColor);
            canvas.drawRoundRect(lineRect, lineRoundWidth, lineRoundWidth, paint);
            canvas.rotate(-90, getWidth() / 2, getHeight() / 2);
            paint.setColor(inverse ? shapeColor : crossColor);
            canvas.drawRoundRect(lineRect, lineRoundWidth, lineRoundWidth, paint);
        }
    }

    @SuppressLint("NewApi")
    Button createCloseButton(Context context, int color) {
        // Landscape sizes are swapped so width is always the shorter side, making the ratios the
        // same in either orientation.
        int width = DisplayUtil.getDisplayWidth(context);
        int height = DisplayUtil.getDisplayHeight(context);
        if (height < width) {
            int swap = width;
            width = height;
            height = swap;
        }
        // Ratios are taken against a 720x1280 portrait reference. A 1080x1920 screen gives 1.5 on
        // both, so the button is 100x100 (67*1.5 truncated) with 22 pixel top and right margins.
        float widthRatio = width / 720f;
        float heightRatio = height / 1280f;
        // The pressed state shows the inverse colors and every other state the normal ones. The
        // wildcard entry is added last because a StateListDrawable uses the first matching entry
        // and a wildcard matches every state.
        CloseShape normalShape = new CloseShape(color, widthRatio, heightRatio, true);
        StateListDrawable imageBg = new StateListDrawable();
        imageBg.addState(new int[]{android.R.attr.state_pressed}, new ShapeDrawable(normalShape));
        imageBg.addState(StateSet.WILD_CARD, new ShapeDrawable(new CloseShape(color, widthRatio, heightRatio, false)));
        Button btn = new Button(context);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            btn.setBackground(imageBg);
        else
            btn.setBackgroundDrawable(imageBg);
        RelativeLayout.LayoutParams buttonLayout = new RelativeLayout.LayoutParams((int) (67 * widthRatio), (int) (67 * heightRatio));
        buttonLayout.setMargins(0, (int) (CLOSE_BUTTON_PADDING * heightRatio), (int) (CLOSE_BUTTON_PADDING * widthRatio), 0);
        buttonLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btn.setLayoutParams(buttonLayout);
        return btn;
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case ID_CLOSE:
                if (dialog != null) dialog.dismiss();
                break;
        }
    }
}
