/*
 * Inflates a layout into a popup as wide as the screen and as tall as the layout's own measured
 * height. It is focusable, and outside touches are enabled with a transparent background.
 */
package com.drademex.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 自定义弹出框
 */
public class CustomPopupWindow extends PopupWindow {

    private View mView;

    public CustomPopupWindow(Context context, int layoutID) {
        mView = ((LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutID, null);
        // getMeasuredHeight returns 0 until measure runs, so this must happen before setHeight
        // below.
        caculateView(mView);
        setContentView(mView);

        float scrrenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int height = mView.getMeasuredHeight();
        setWidth((int) (scrrenWidth));
        setHeight(height);
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public View getView() {
        return mView;
    }

    private void caculateView(View view) {
        // UNSPECIFIED with size 0 lets the layout report its natural size, which then becomes the
        // popup height.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
    }
}
