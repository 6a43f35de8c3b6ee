/*
 * Draws the drag path as a smoothed stroke and converts each finished swipe into a movement string
 * sent through IMService. A press sends "head_83FF" and resets the path, counters and code. Move
 * events extend the path and count steps. The release picks the dominant axis from the press and
 * release points, and picks a short or long code from step. Gestures shorter than the step
 * thresholds send nothing but the press message.
 */
package com.drademex.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.drademex.service.IMService;

import java.util.ArrayList;

/**
 * 遥控器控制界面
 *
 */
public class ControlmoveView extends View {
    private final Paint mPaint = new Paint();
    private final Path mPath = new Path();
    private OnControlClickListener onControlClickListener;
    private float touchY;
    private float touchX;
    /**
     * Last point added to mPath; it moves only once the finger has travelled 3 px from it.
     */
    private float mX, mY;        // 轨迹点位移变量
    // 坐标点
    private int moveCount = 0;
    ArrayList<Integer> px = new ArrayList<Integer>();
    ArrayList<Integer> py = new ArrayList<Integer>();
    ArrayList<String> list = new ArrayList<String>();
    ArrayList<String> youlist = new ArrayList<String>();
    ArrayList<String> jiqilist = new ArrayList<String>();
    StringBuffer strbuffer = new StringBuffer();
    private int height;
    private int width;
    private CallBackInterface callback;
    double a, b, c, d, e;
    int angel;              //角度
    /**
     * Cleared on each press and set only on release, so each release sends only a code chosen for
     * its own gesture.
     */
    public String code;     //移动指令
    private float x1;
    private float x2;
    private float y1;
    private float y2;
    /**
     * Move events since the press, capped at 50; it selects between no code, the short code and
     * the long code.
     */
    int step;

    /* 初始化view */
    public ControlmoveView(Context context) {
        super(context);
        // The cast requires the context to be an Activity; the display size places the initial
        // touch point at screen centre.
        height = ((Activity) context).getWindowManager().getDefaultDisplay()
                .getHeight();
        width = ((Activity) context).getWindowManager().getDefaultDisplay()
                .getWidth();
        // Integer division runs before rounding, so a width of 1081 gives 540.
        touchX = Math.round(width / 2);
        touchY = Math.round(height / 2);
        setFocusable(true);
        mPaint.setStyle(Paint.Style.FILL);
        // 无锯齿
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        // 画笔宽度
        mPaint.setStrokeWidth(10);
        mPaint.setColor(Color.RED);

    }

    /* 初始化view */
    public ControlmoveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        height = ((Activity) context).getWindowManager().getDefaultDisplay()
                .getHeight();
        width = ((Activity) context).getWindowManager().getDefaultDisplay()
                .getWidth();
        touchX = Math.round(width / 2);
        touchY = Math.round(height / 2);
        setFocusable(true);
        mPaint.setStyle(Paint.Style.FILL);
        // 无锯齿
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        // 画笔宽度
        mPaint.setStrokeWidth(10);
        // Views inflated from XML use this stroke colour, the one-argument constructor uses red.
        mPaint.setColor(Color.parseColor("#99ffff"));
    }

    public interface OnControlClickListener {
        void onControlClick();
    }

    public void setOnControlClickListener(OnControlClickListener onControlClickListener) {
        this.onControlClickListener = onControlClickListener;
    }

    // 动作监听

    public interface CallBackInterface {
        void onMoveTouch(String str);
    }

    public void setCallback(CallBackInterface ck) {
        callback = ck;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Sent on every press, before any swipe code, even when the gesture ends up
                // sending nothing else.
                IMService.getInstance().sendMessage("head_83FF");
                mPath.reset();
                moveCount = 0;
                touchDown(event);  // 画笔点下
                x1 = event.getX();
                y1 = event.getY();
                touchX = event.getX();
                touchY = event.getY();
                step = 0;
                code = "";
                break;
            case MotionEvent.ACTION_MOVE:
                touchMove(event);  // 画笔移动
                // step counts move events and stays at 50 once there, so a long drag stays long.
                step++;
                if (step > 50) {
                    step = 50;
                }
                break;
            case MotionEvent.ACTION_UP:
                mPath.reset();
                x2 = event.getX();// 结束的位置的x轴坐标
                y2 = event.getY();//结束位置的y轴坐标
                // There is no tap branch here: a release close to the press sets no code and sends
                // nothing. Equal travel on both axes is treated as vertical.
                if (Math.abs(x2 - x1) > Math.abs(y2 - y1)) {
                    // E.g. press (100,100), release (160,110) after 10 moves: dx 60 beats dy 10,
                    // and step 10 picks the short right code "3|25".
                    if (x2 - x1 > 0) {// 向右滑动
                        // A step of 1 or less leaves code empty.
                        if (1 < step && step < 15) {
                            code = "3|25";
                        }

                        if (step >= 15) {
                            code = "3|180";
                        }

                    } else if (x2 - x1 < 0) {// 向左滑动
                        if (1 < step && step < 15) {
                            code = "4|25";
                        }
                        if (step >= 15) {
                            code = "4|180";
                        }

                    }
                } else {
                    // Vertical swipes need more than 3 moves for the short code, so a downward
                    // drag with 2 or 3 moves sends nothing.
                    if (y2 > y1) {// 向下滑动
                        if (3 < step && step < 15) {
                            code = "2|20";
                        }
                        if (step >= 15) {
                            code = "2|255";
                        }
                    } else if (y2 < y1) {// 向上滑动
                        if (3 < step && step < 15) {
                            code = "1|20";
                        }
                        if (step >= 15) {
                            code = "1|255";
                        }
                    }
                }
                // An empty code (a tap or too few moves) is not sent.
                if (code.length() > 0) {
                    move(code);
                }
                break;
        }
        // Redraws after every event; after release mPath is empty, so the stroke is cleared from
        // the screen.
        invalidate();
        // Returning true for ACTION_DOWN keeps the rest of the gesture's events coming to this
        // view.
        return true;
    }

    private void move(String flag) {
        IMService.getInstance().sendMessage(flag);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(mPath, mPaint);
    }

    private void touchDown(MotionEvent event) {
        // Begins a new gesture by clearing the sampled points, string lists and buffer, then
        // anchoring the path at the press point.
        mPath.reset();// 清空path
        px.clear();
        py.clear();
        list.clear();
        youlist.clear();
        jiqilist.clear();
        strbuffer.delete(0, strbuffer.length());
        float x = event.getX();
        float y = event.getY();
        mX = x;
        mY = y;
        mPath.moveTo(x, y);
    }

    private void touchMove(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        invalidate();
        final float x = mX;
        final float y = mY;
        final float dx = Math.abs(touchX - x);
        final float dy = Math.abs(touchY - y);
        // Movement under 3 px on both axes is ignored; otherwise the old point is the control and
        // the midpoint the end, e.g. (0,0) to (10,4) ends the curve at (5,2).
        if (dx >= 3 || dy >= 3) {
            final float cx = (touchX + x) / 2;
            final float cy = (touchY + y) / 2;
            mPath.quadTo(x, y, cx, cy);// quadTo()贝塞尔，实现平滑曲线；x1,y1为控制点的坐标值，x2,y2为终点的坐标值
            mX = touchX;
            mY = touchY;
        }
        moveCount = (moveCount + 1) % 4;
        if (moveCount == 0) {
            px.add(Integer.valueOf(Math.round(touchX)));
            py.add(Integer.valueOf(Math.round(touchY)));
        }
    }

    // 去掉相邻重复项
    public void youhua(ArrayList<String> list, ArrayList<String> jiqilist) {
        // Appends list to jiqilist with consecutive repeats dropped, e.g. [a,a,b,a] gives [a,b,a];
        // list must be non-empty and jiqilist is not cleared first.
        jiqilist.add(list.get(0));
        for (int i = 1; i < list.size(); i++) {
            String current = String.valueOf(list.get(i));
            String previous = String.valueOf(list.get(i - 1));
            if (!current.equals(previous)) {
                jiqilist.add(list.get(i));
            }
        }
    }

}
