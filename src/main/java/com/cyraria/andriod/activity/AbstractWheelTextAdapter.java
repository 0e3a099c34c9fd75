/*
 * Builds wheel item views from an index. Subclasses supply getItemsCount and getItemText. getItem
 * reuses the recycled view or creates one, finds its TextView and writes the text into it.
 * getEmptyItem builds the same kind of view with blank text. Data-set observers are kept in a list
 * created on the first registration; the code shown here only stores and removes them.
 */
package com.cyraria.andriod.activity;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮的文字适配器：按itemResource生成每一项，把getItemText(index)写进itemTextResource的TextView
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	/** 不使用布局资源 */
	public static final int NO_RESOURCE = 0;

	protected Context context;
	protected LayoutInflater inflater;
	/**
	 * Layout id used for each item, or NO_RESOURCE to build a bare TextView in code instead.
	 */
	protected int itemResource;
	/**
	 * Id of the TextView inside the item layout; NO_RESOURCE means the item view itself must be
	 * the TextView.
	 */
	protected int itemTextResource;
	private List<DataSetObserver> datasetObservers;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResource = itemResource;
		this.itemTextResource = itemTextResource;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setItemTextResource(int itemTextResource) {
		this.itemTextResource = itemTextResource;
	}

	/** 第index项的文字 */
	protected abstract CharSequence getItemText(int index);

	public View getItem(int index, View convertView, ViewGroup parent) {
		// Indexes outside 0..count-1 return null instead of a view; for example, index 5 with 5
		// items.
		if (index >= 0 && index < getItemsCount()) {
			if (convertView == null) {
				convertView = getView(itemResource, parent);
			}
			TextView textView = getTextView(convertView, itemTextResource);
			if (textView != null) {
				CharSequence text = getItemText(index);
				// Null text is written as an empty string, so a recycled view never keeps the
				// previous item's text.
				textView.setText(text == null ? "" : text);
			}
			return convertView;
		}
		return null;
	}

	public View getEmptyItem(View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getView(itemResource, parent);
		}
		TextView textView = getTextView(convertView, itemTextResource);
		if (textView != null) {
			textView.setText("");
		}
		return convertView;
	}

	private TextView getTextView(View view, int textResource) {
		// With NO_RESOURCE the view is used only if it is itself a TextView; otherwise null comes
		// back and callers skip setting text. With an id, findViewById can also yield null, and
		// the cast throws if the found view is not a TextView.
		if (textResource == NO_RESOURCE && view instanceof TextView) {
			return (TextView) view;
		} else if (textResource != NO_RESOURCE) {
			return (TextView) view.findViewById(textResource);
		}
		return null;
	}

	private View getView(int resource, ViewGroup parent) {
		if (resource == NO_RESOURCE) {
			return new TextView(context);
		}
		// The view is returned unattached; the parent only supplies layout params, and the wheel
		// adds the view itself.
		return inflater.inflate(resource, parent, false);
	}

	public void registerDataSetObserver(DataSetObserver observer) {
		// Created on the first registration, so unregistering before any registration does
		// nothing.
		if (datasetObservers == null) {
			datasetObservers = new LinkedList<DataSetObserver>();
		}
		datasetObservers.add(observer);
	}

	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (datasetObservers != null) {
			datasetObservers.remove(observer);
		}
	}
}
