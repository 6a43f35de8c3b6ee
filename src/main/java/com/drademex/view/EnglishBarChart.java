/*
 * Draws a percentage bar chart inside a shadowed rounded panel, with 0–100% gridlines, a title,
 * per-bar labels and a minimize icon whose area reports taps to a listener. onMeasure records the
 * size and clears the two cached rects, so the next onDraw runs initObj to recompute panel and
 * grid geometry. It then draws the background, gridlines, labels, title, bars and icon in that
 * order. setBarDataAndUpdata stores the bars and zeroes their shown percent. drawBar then asks
 * each BarInfo for its percent for this frame and schedules redraws every 40 ms until all of them
 * report they are done.
 */
package com.drademex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.drademex.R;
import com.drademex.util.ViewUtil;

import java.util.Iterator;
import java.util.List;

public class EnglishBarChart extends View {
	private static final String TAG = EnglishBarChart.class.getSimpleName();

	private Paint buttomPaint = new Paint();// 外围背景的画笔
	/**
	 * Outer panel rectangle; its top-right corner is also copied into buttomBGRectRTx/RTy for the
	 * minimize icon and its tap area.
	 */
	private RectF buttomBGRectf;// 外围背景的位置
	/**
	 * Frame of the grid area; together with buttomBGRectf, a null value here tells initObj to
	 * recompute the geometry.
	 */
	private RectF chartBgLine;
	private Paint mideRectangleBGPaint = new Paint();// 中间矩形的画笔
	private Paint precentTextPaint = new Paint();// 百分比文字的画笔

	/**
	 * Grid edges in view pixels, derived from the measured size by initObj; getPrecentLineY,
	 * drawBar and drawTitle all read them.
	 */
	private float chartLineBGLeft;// 表格线的左侧
	private float chartLineBGTop;// 表格线的上侧
	private float chartLineBGRight;// 表格线的右侧
	private float chartLineBGButtom;// 表格线的底部
	private float chartLineHeight;// 表格线的高
	private float chartLineWidth;// 表格线的宽
	/**
	 * 文字与底部框的间距
	 */
	private static final int TITILE_BUTTOM_PADDING = 8;
	private static final String P00 = "0%";
	private static final String P25 = "25%";
	private static final String P50 = "50%";
	private static final String P75 = "75%";
	private static final String P100 = "100%";

	private static final int SHIFTINT = 8;

	/**
	 * Held by reference as passed to setBarDataAndUpdata; while it is null, drawBar draws no bars.
	 */
	private List<BarInfo> barInfoList;

	private int measureWidth;
	private int measureHeight;
	private String employer = "";
	private String titile = "";
	/**
	 * Top-right corner of the outer panel; both stay 0 until the first onDraw runs initObj, so
	 * until then the tap test in onTouchEvent is made against the view's origin.
	 */
	private int buttomBGRectRTx = 0;
	private int buttomBGRectRTy = 0;

	public EnglishBarChart(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public EnglishBarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EnglishBarChart(Context context) {
		super(context);
		init();
	}

	private void init() {
		buttomPaint.setColor(Color.rgb(133, 236, 240));
		// A shadow on a filled shape is only rendered on a software layer, hence the layer type
		// set on the next line.
		buttomPaint.setShadowLayer(20.0f, 4.0f, 4.0f, 0x77000000);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		buttomPaint.setStyle(Paint.Style.FILL);

		buttomPaint.setAntiAlias(true);

		mideRectangleBGPaint.setColor(Color.WHITE);
		mideRectangleBGPaint.setStyle(Paint.Style.STROKE);
		mideRectangleBGPaint.setStrokeWidth(3);

		mideRectangleBGPaint.setTextSize(30);

		precentTextPaint.setColor(Color.WHITE);
		precentTextPaint.setStyle(Paint.Style.FILL);
		precentTextPaint.setTextSize(30);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureWidth = getMySize(100, widthMeasureSpec);
		measureHeight = getMySize(100, heightMeasureSpec);
		// 尺寸可能变了，下次绘制时重新计算各个位置
		buttomBGRectf = null;
		chartBgLine = null;
		Log.d(TAG, "onMeasure设置的width:" + measureWidth + "    height:" + measureHeight);
		setMeasuredDimension(measureWidth, measureHeight);
	}

	/**
	 * Falls back to 100 px only when the spec is unspecified; under AT_MOST or EXACTLY it takes
	 * the full offered size, even for wrap_content.
	 */
	private int getMySize(int defaultSize, int measureSpec) {
		int mySize = defaultSize;
		int mode = MeasureSpec.getMode(measureSpec);
		int size = MeasureSpec.getSize(measureSpec);
		switch (mode) {
		case MeasureSpec.UNSPECIFIED:
			mySize = defaultSize;
			break;
		case MeasureSpec.AT_MOST:
		case MeasureSpec.EXACTLY:
			mySize = size;
			break;
		}
		return mySize;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = measureWidth;
		int height = measureHeight;
		Log.d(TAG, "onDraw获取的宽" + width + "    高" + height);
		// The geometry is computed on the first draw after each measure, because initObj returns
		// early once both rects exist and onMeasure clears them.
		initObj(width, height);
		// 首先绘制外围背景
		canvas.drawRoundRect(buttomBGRectf, 30, 30, buttomPaint);

		// 其次绘制矩形背景
		canvas.drawRoundRect(chartBgLine, 10, 10, mideRectangleBGPaint);
		/*************** 绘制表格线　start ******************/
		float linePrecent25Y = getPrecentLineY(1 / 4F);
		float linePrecent50Y = getPrecentLineY(1 / 2F);
		float linePrecent75Y = getPrecentLineY(3 / 4F);

		canvas.drawLine(chartLineBGLeft, linePrecent25Y, chartLineBGRight, linePrecent25Y, mideRectangleBGPaint);
		canvas.drawLine(chartLineBGLeft, linePrecent50Y, chartLineBGRight, linePrecent50Y, mideRectangleBGPaint);
		canvas.drawLine(chartLineBGLeft, linePrecent75Y, chartLineBGRight, linePrecent75Y, mideRectangleBGPaint);
		// 计算出文字的长度，用来移动，防止挡到线
		float p00Width = precentTextPaint.measureText(P00);
		float p25Width = precentTextPaint.measureText(P25);
		float p50Width = precentTextPaint.measureText(P50);
		float p75Width = precentTextPaint.measureText(P75);
		float p100Width = precentTextPaint.measureText(P100);
		// Each label ends 8 px left of the grid: x is the grid's left edge minus the text width
		// minus TITILE_BUTTOM_PADDING, and the baseline sits on the line's y.
		canvas.drawText(P25, chartLineBGLeft - p25Width - TITILE_BUTTOM_PADDING, linePrecent25Y, precentTextPaint);
		canvas.drawText(P50, chartLineBGLeft - p50Width - TITILE_BUTTOM_PADDING, linePrecent50Y, precentTextPaint);
		canvas.drawText(P75, chartLineBGLeft - p75Width - TITILE_BUTTOM_PADDING, linePrecent75Y, precentTextPaint);
		canvas.drawText(P100, chartLineBGLeft - p100Width - TITILE_BUTTOM_PADDING, getPrecentLineY(1F),
				precentTextPaint);
		canvas.drawText(P00, chartLineBGLeft - p00Width - TITILE_BUTTOM_PADDING, getPrecentLineY(0F), precentTextPaint);

		/**************** 绘制表格线　end   *****************/
		// 绘制Title
		drawTitle(canvas);
		// 画柱形图
		drawBar(canvas);
		// 最小化按钮
		drawMiniMizeButtom(canvas);
	}

	private void drawMiniMizeButtom(Canvas canvas) {
		Bitmap cancleBitmao = BitmapFactory.decodeResource(getResources(), R.drawable.english_minimize);
		Log.w(TAG, "绘制关闭按钮的位置  x:" + buttomBGRectRTx + "  y:" + buttomBGRectRTy);
		int pianyi = 25;
		// These offsets centre the icon 25 px left of and 25 px below the panel's top-right
		// corner: x = cornerX - w/2 - 25 and y = cornerY - h/2 + 25.
		canvas.drawBitmap(cancleBitmao, buttomBGRectRTx - cancleBitmao.getWidth() / 2 - pianyi,
				buttomBGRectRTy - cancleBitmao.getHeight() / 2 + pianyi, null);
	}

	/**
	 * 绘制Title
	 * 
	 * @param canvas
	 */
	private void drawTitle(Canvas canvas) {
		String content = titile;
		Paint paint = precentTextPaint;
		float measureWidth = paint.measureText(content);
		// Centres the title over the grid (left edge + half the grid width - half the text width);
		// its baseline is 8 px above the grid top.
		float titileWidth = (chartLineWidth / 2 - measureWidth / 2 + chartLineBGLeft);
		canvas.drawText(content, titileWidth, chartLineBGTop - TITILE_BUTTOM_PADDING, paint);
	}

	public void setBarDataAndUpdata(List<BarInfo> barInfoList) {
		// The list must be non-null, because it is iterated before being stored; each bar's shown
		// percent starts again from 0.
		for (BarInfo e : barInfoList) {
			e.setCurrentShowPrecent(0);
		}
		this.barInfoList = barInfoList;
		invalidate();
	}

	private void drawBar(Canvas canvas) {
		if (barInfoList != null) {
			int size = barInfoList.size();
			// Each bar gets an equal slot of the grid width and fills the middle third of it.
			// Example: a 400 px grid with 4 bars gives 100 px slots, so bar 1 spans 133.3 to 166.7
			// px from the grid's left edge. An empty list runs no iteration, so nothing is drawn
			// and no redraw is scheduled.
			float smallWidth = chartLineWidth * 1F / size;
			float padding = smallWidth * 1F / 3;
			float left = padding;
			float right = smallWidth * 2 / 3;
			for (BarInfo barInfo : barInfoList) {
				int index = barInfoList.indexOf(barInfo);
				float startX = index * smallWidth + left;
				float endX = index * smallWidth + right;
				float startBaseViewX = startX + chartLineBGLeft;
				float endBaseViewX = endX + chartLineBGLeft;
				// The bar top comes from the percent BarInfo reports for this frame, mapped
				// through getPrecentLineY; the bottom is always the 0% line.
				float startY = getPrecentLineY(barInfo.getNextShowPrecent() / 100F);
				canvas.drawRect(startBaseViewX, startY, endBaseViewX, chartLineBGButtom, barInfo.getPaint());
				String info = barInfo.getText();
				float textMeasureHeight = ViewUtil.getTextHeight(barInfo.getTextPaint());
				// 绘制 信息的位置y轴
				float titileHeight = chartLineBGButtom + textMeasureHeight;
				// 绘制文字的X轴
				float titileStartX = startBaseViewX;
				// The label's baseline sits one text height below the grid bottom, so the text
				// hangs just under the bar, starting at the bar's left edge.
				canvas.drawText(info, titileStartX, titileHeight, barInfo.getTextPaint());

				// The employer text is drawn at the grid's right edge on that same baseline, at
				// the same spot for every bar.
				canvas.drawText("  " + employer, chartLineBGRight, titileHeight, barInfo.getTextPaint());
			}
			// Schedules one redraw 40 ms later if any bar is still animating; the break keeps it
			// to one request per frame. Once every bar reports isShowOver, the redraws stop.
			for (BarInfo e : barInfoList) {
				if (!e.isShowOver()) {
					postInvalidateDelayed(40);
					break;
				}
			}
		}
	}

	/**
	 * 获取百分比的线的y坐标
	 * 
	 * @param precent
	 * @return 该百分比对应的y坐标
	 */
	private float getPrecentLineY(float precent) {
		float caLYHeith = chartLineHeight;// 在view canvas中的 表格的高度
		float caLYTop = chartLineBGTop;// 上边到0的高度
		// Maps 0..1 onto the grid's bottom..top, because screen y grows downward. Example: a
		// height of 320 and a top of 80 give 400 for 0, 320 for 0.25 and 80 for 1.
		float lineY = caLYHeith * (1 - precent) + caLYTop;
		Log.d(TAG, "比例    " + precent + "   结果" + lineY);
		return lineY;
	}

	/**
	 * 初始化各个参数
	 */
	private void initObj(int measureWidth, int measureHeight) {
		// Example for a 600 x 480 view: paddings of 50 and 40 give a panel from (50,40) to
		// (550,440) with its corner at (550,40); the grid spans x 100..500 and y 80..400, so it is
		// 400 wide and 320 high.
		if (buttomBGRectf == null || chartBgLine == null) {
			// 获取外围背景的位置
			// 左右的边距
			int buttomBGRectLRPadding = (int) (measureWidth * 1F / 12);
			// 上下的边距
			int buttomBGRectTBPadding = (int) (measureHeight * 1F / 12);
			int buttomBGRectWidth = measureWidth - buttomBGRectLRPadding;
			int buttomBGRectHeight = measureHeight - buttomBGRectTBPadding;
			Log.d(TAG, "底部背景大小   宽" + buttomBGRectWidth + "   高" + buttomBGRectHeight + "  左右边距:"
					+ buttomBGRectLRPadding + "    上下边距:" + buttomBGRectTBPadding);
			if (buttomBGRectf == null) {
				buttomBGRectf = new RectF(buttomBGRectLRPadding, buttomBGRectTBPadding,
						buttomBGRectWidth, buttomBGRectHeight);
				buttomBGRectRTx = buttomBGRectWidth;
				buttomBGRectRTy = buttomBGRectTBPadding;
			}

			// 获取内围表格线背景的位置
			// 左侧距离的比例
			float chartLinePaddingLeftPrecent = 1F / 6;
			// 上侧距离的比例
			float chartLinePaddingTopPrecent = 1F / 6;
			// 右侧不需要比例
			// 底部不需要比例
			// 表格线的左侧
			chartLineBGLeft = measureWidth * chartLinePaddingLeftPrecent;
			// 表格线的上侧
			chartLineBGTop = measureHeight * chartLinePaddingTopPrecent;
			// 表格线的右侧
			chartLineBGRight = measureWidth * (1 - chartLinePaddingLeftPrecent);
			// 表格线的底部
			chartLineBGButtom = measureHeight - chartLineBGTop;
			// 表格线的宽
			chartLineWidth = chartLineBGRight - chartLineBGLeft;
			// 表格线的高
			chartLineHeight = chartLineBGButtom - chartLineBGTop;
			Log.d(TAG, "表格线的四个参数  L" + chartLineBGLeft + "    T" + chartLineBGTop + "   W" + chartLineBGRight + "   H"
					+ chartLineBGButtom);
			if (chartBgLine == null) {
				// getPrecentLineY reads chartLineHeight and chartLineBGTop, so this call must come
				// after they are set above; at 0% it returns the grid bottom.
				chartBgLine = new RectF(chartLineBGLeft, chartLineBGTop, chartLineBGRight, getPrecentLineY(0F));
			}
		}
	}

	public String getEmployer() {
		return employer;
	}

	public void setEmployer(String employer) {
		this.employer = employer;
	}

	public String getTitile() {
		return titile;
	}

	public void setTitile(String titile) {
		this.titile = titile;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float clickX = event.getX();
		float clickY = event.getY();
		Log.w(TAG, "点击位置   x:" + clickX + "   y:" + clickY + "     " + event.getAction());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// 判断是否点击关闭按钮
			float dictX = Math.abs(buttomBGRectRTx - clickX);
			float dictY = Math.abs(buttomBGRectRTy - clickY);
			if (dictX < CLICK_CANCLE_RANGE && dictY < CLICK_CANCLE_RANGE) {
				Log.w(TAG, "点击取消按钮了");
				// 点击了取消按钮
				if (cancleListener != null) {
					cancleListener.onClickCancle();
				}
				performClick();
			}
			break;
		}
		}
		// The base class's result decides whether later events of this gesture keep arriving.
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	private static final int CLICK_CANCLE_RANGE = 70;

	public interface onClickCancleListener {
		void onClickCancle();
	}

	private onClickCancleListener cancleListener;

	public void setCancleListener(onClickCancleListener cancleListener) {
		this.cancleListener = cancleListener;
	}

}
