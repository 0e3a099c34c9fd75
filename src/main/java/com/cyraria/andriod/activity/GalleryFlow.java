/*
 * Adds nothing to CoverFlow; the two-argument constructor allows inflation from XML.
 */
package com.cyraria.andriod.activity;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 热门优惠海报的3D画廊，效果同CoverFlow
 */
public class GalleryFlow extends CoverFlow {

	public GalleryFlow(Context context) {
		super(context);
	}

	public GalleryFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
