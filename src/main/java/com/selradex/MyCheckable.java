package com.selradex;

import android.widget.Checkable;

/** A switch kept apart from any view; onCheckedChanged acts on each change. */
public abstract class MyCheckable implements Checkable {
	private boolean mChecked;

	/**
	 * The starting state is set without calling onCheckedChanged.
	 */
	public MyCheckable(boolean checked) {
		mChecked = checked;
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void setChecked(boolean checked) {
		// Setting the current state does nothing, so onCheckedChanged fires only on a real change.
		if (mChecked != checked) {
			mChecked = checked;
			onCheckedChanged(checked);
		}
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}

	protected abstract void onCheckedChanged(boolean checked);
}
