/*
 * Binds each cell through MySimpleAdapter, then hides the countText badge when its bound text is
 * empty or "0". Visibility is set again on every call, so a recycled cell follows its current
 * value.
 */
package com.cyraria.andriod.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 首页九宫格的适配器：条数为空或0时不显示数字角标
 */
public class GripViewAdapter extends MySimpleAdapter {

	public GripViewAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		TextView count = (TextView) v.findViewById(R.id.countText);
		// Layouts without a countText view are returned exactly as the base adapter built them.
		if (count != null) {
			String text = count.getText().toString();
			count.setVisibility("".equals(text) || "0".equals(text) ? View.GONE : View.VISIBLE);
		}
		return v;
	}
}
