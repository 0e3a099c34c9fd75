/*
 * Passes its arguments unchanged to SimpleAdapter and adds nothing, so all binding of from keys to
 * view ids is SimpleAdapter's own.
 */
package com.cyraria.andriod.activity;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * 列表适配器的基类：按from/to绑定，图片值交给setViewImage(ImageView,String)
 */
public class MySimpleAdapter extends SimpleAdapter {

	public MySimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
	}
}
