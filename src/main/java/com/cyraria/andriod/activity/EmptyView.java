/*
 * A text view that centres the given message at 16sp, padded left and right by the listView_left
 * dimension.
 */
package com.cyraria.andriod.activity;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class EmptyView extends TextView {

	public EmptyView(Context context,String textMsg) {
		super(context);
		setText(textMsg);
		setGravity(Gravity.CENTER);
		setTextSize(16.0f);
		int pading=(int) context.getResources().getDimension(R.dimen.listView_left);
		setPadding(pading, 0, pading, 0);
	}
	
}
