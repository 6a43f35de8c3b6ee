/*
 * Button that registers itself as its own touch listener and reads the screen width and height
 * from RmApplication when built. Only move events are reported as handled by the listener.
 */
package com.drademex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.drademex.RmApplication;

public class CustomButton extends Button implements View.OnTouchListener {
    String TAG = "main";
    boolean isRecording = false;

    int WIDTH;
    int HEIGHT;
    int DISTANCE_CANCEL_Y = 150;

    public CustomButton(Context context) {
        // Each constructor chains to the three-argument one, so initView and the listener
        // registration run once for each instance.
        this(context, null);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
        setOnTouchListener(this);
    }


    private void initView() {
        WIDTH = RmApplication.getInstance().getWidthPixels();
        HEIGHT = RmApplication.getInstance().getHeiPixels();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled = false;
        int action = event.getAction();

        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN://按下
                break;
            case MotionEvent.ACTION_MOVE://移动
                // Down and up return false, so Button's own onTouchEvent still handles them, while
                // move events stop at this listener.
                handled = true;
                break;
            case MotionEvent.ACTION_UP://抬起
                break;

        }
        return handled;
    }
}
