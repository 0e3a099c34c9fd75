/*
 * ImageView subclass whose only override passes the bitmap straight to ImageView.setImageBitmap,
 * unchanged.
 */
package com.cyraria.andriod.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public class VipImage extends ImageView{
	  public VipImage(Context context) {
		  super(context);
	  }

	  @Override
	  public void setImageBitmap(Bitmap bm) {
	    super.setImageBitmap(bm);
	  }
	}
