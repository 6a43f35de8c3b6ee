package com.drademex.activity.action.message;

import android.widget.ListView;

import com.drademex.activity.BaseActivity;

/**
 * Base of the message screens that show their rows in a list: the subclass finds the list and
 * keeps it here.
 */
public abstract class AbsListViewBaseActivity extends BaseActivity {
	/**
	 * Null until the subclass assigns it. This class never sets it.
	 */
	protected ListView listView;
}
