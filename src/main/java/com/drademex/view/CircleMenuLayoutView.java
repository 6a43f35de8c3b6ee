package com.drademex.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drademex.R;

/**
 * The main screen's round menu: the items on a circle, first at the top and on clockwise, the
 * robot in the middle, and the unread count as a badge on the message item.
 */
public class CircleMenuLayoutView extends ViewGroup {

	/** The item that carries the unread badge: 留言, where the robot's pictures are read. */
	private static final int BADGE_ITEM = 5;
	private final ImageView center;
	private final TextView badge;
	private int itemCount;
	private OnMenuItemClickListener listener;

	public interface OnMenuItemClickListener {
		void itemClick(View view, int pos);

		void itemCenterClick(View view);
	}

	public CircleMenuLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		center = new ImageView(context);
		center.setId(R.id.id_circle_menu_item_center);
		center.setImageResource(R.drawable.robot_icon);
		center.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.itemCenterClick(v);
				}
			}
		});
		// The centre and the badge are added here, so the items, inserted at index 0 and up,
		// always stay in front of them.
		addView(center);
		badge = new TextView(context);
		badge.setBackgroundResource(R.drawable.red_poi);
		badge.setTextColor(Color.WHITE);
		badge.setTextSize(10);
		badge.setGravity(Gravity.CENTER);
		badge.setVisibility(GONE);
		addView(badge);
	}

	/** Puts one item per icon, in this order, ahead of the centre and the badge. */
	public void setMenuItemIconsAndTexts(int[] icons, String[] texts) {
		// Removes only the old items, which are always the first itemCount children; the centre
		// and the badge stay.
		removeViews(0, itemCount);
		// texts must hold at least as many entries as icons.
		itemCount = icons.length;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (int i = 0; i < itemCount; i++) {
			View item = inflater.inflate(R.layout.circle_menu_item, this, false);
			((ImageView) item.findViewById(R.id.id_circle_menu_item_image)).setImageResource(icons[i]);
			((TextView) item.findViewById(R.id.id_circle_menu_item_text)).setText(texts[i]);
			// pos is the item's place in the given order, which is what itemClick reports.
			final int pos = i;
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.itemClick(v, pos);
					}
				}
			});
			// Inserting at i keeps item i as child i, which onLayout relies on.
			addView(item, i);
		}
	}

	/** The unread count on the message item; none shows at 0. */
	public void setTextNum(int num) {
		badge.setText(String.valueOf(num));
		// The badge is hidden at 0 or below.
		badge.setVisibility(num > 0 ? VISIBLE : GONE);
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The view is a square with the side of the smaller dimension.
		int size = Math.min(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		setMeasuredDimension(size, size);
		// Every child, the centre and the badge included, gets a quarter of the side; e.g. 400 px
		// gives 100 px items. The badge is measured again below.
		int item = MeasureSpec.makeMeasureSpec(size / 4, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(item, item);
		}
		// The badge is a twelfth of the side, e.g. 33 px of 400.
		int dot = MeasureSpec.makeMeasureSpec(size / 12, MeasureSpec.EXACTLY);
		badge.measure(dot, dot);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int item = getMeasuredWidth() / 4;
		int c = getMeasuredWidth() / 2;
		// Item centres lie on this circle, which keeps every item inside the view; e.g. 200 - 50 =
		// 150 for a 400 px side.
		double radius = c - item / 2.0;
		for (int i = 0; i < itemCount; i++) {
			// Minus 90 degrees puts item 0 at the top. The angle grows clockwise because y grows
			// downward; e.g. six items sit 60 degrees apart.
			double angle = Math.toRadians(-90 + 360.0 * i / itemCount);
			int x = (int) (c + radius * Math.cos(angle)) - item / 2;
			int y = (int) (c + radius * Math.sin(angle)) - item / 2;
			getChildAt(i).layout(x, y, x + item, y + item);
		}
		center.layout(c - item / 2, c - item / 2, c + item / 2, c + item / 2);
		// The badge is placed only when an item sits at BADGE_ITEM.
		if (itemCount > BADGE_ITEM) {
			View host = getChildAt(BADGE_ITEM);
			int dot = badge.getMeasuredWidth();
			// The badge goes in the top-right corner of that item.
			badge.layout(host.getRight() - dot, host.getTop(), host.getRight(), host.getTop() + dot);
		}
	}
}
