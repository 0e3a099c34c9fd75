/*
 * A WebPicAdapter with the sixth constructor argument fixed to null; all loading and binding is
 * inherited.
 */
package com.cyraria.andriod.activity;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 热门贵宾卡列表的适配器：网络图片的加载同WebPicAdapter，不区分行类型
 */
public class HotWebPicAdapter extends WebPicAdapter {

	public HotWebPicAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to) {
		super(context, data, resource, from, to, null);
	}
}
