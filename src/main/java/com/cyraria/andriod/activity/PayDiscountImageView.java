/*
 * Shows one image fetched by URL through the shared AsyncImageLoader, and falls back to the
 * bundled default_discount picture when no usable bitmap comes back at once. The constructor picks
 * a cache directory, starts the load and gives the view a fixed w by h Gallery size. Callers can
 * then switch between that size and match-parent, and call cleanCache to release the bitmap.
 */
package com.cyraria.andriod.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.cyraria.andriod.util.PicUtil;

import java.io.File;

public class PayDiscountImageView extends ImageView  {
    private File cacheDir;
	private AsyncImageLoader imageLoader = AsyncImageLoader.getIntance();
	Bitmap default_bmp = null;
    int w;
    int h;
    Context context;


	ViewGroup.LayoutParams layoutParams;
	ViewGroup.LayoutParams fullLayoutParams;
	//图片有默认值
	
	public PayDiscountImageView(Context context, String url,String userName, int wth, int hgt) {
		super(context);
		w=wth;
		h=hgt;
		// makeDirs must run before getUrlImage, because getUrlImage reads cacheDir. The context
		// must also be set before getUrlImage, because its fallback path reads it.
		makeDirs(context,".dwcache/");
		this.context=context;
		getUrlImage(url);
		layoutParams = new Gallery.LayoutParams(w,h);
		setLayoutParams(layoutParams);
		fullLayoutParams=new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
	}
	
	public void setFullLayoutParams(){
		setLayoutParams(fullLayoutParams);
	}
	
	public void setSmallLayoutParams(){
		setLayoutParams(layoutParams);
	}
	
	/**
	 * Uses a .dwcache folder on external storage when storage is mounted, and otherwise uses the
	 * app's internal cache directory.
	 */
	private void makeDirs(Context context,String DIRNAME) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			cacheDir = new File(Environment.getExternalStorageDirectory(),
					DIRNAME);
		} else {
				cacheDir = context.getCacheDir();
		}
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();//make directory
		}
	}


	public void getUrlImage(String url){
		default_bmp=imageLoader.loadDrawable(url, PayDiscountImageView.this, new AsyncImageLoader.ImageCallback() {
            public void imageLoaded(Bitmap imageBitmap,ImageView imageView, String imageUrl) {
            	default_bmp=imageBitmap;
            	if(default_bmp!=null&&default_bmp.getWidth()>0){
        			setImageBitmap(default_bmp);	    			
            	}
            }
		},cacheDir.getAbsolutePath());
		// The bitmap returned by loadDrawable is shown immediately. A null or recycled one is
		// replaced by the default drawable, which the callback may later overwrite once its bitmap
		// is non-null with a positive width.
		if (default_bmp != null&&!default_bmp.isRecycled()) {
			setImageBitmap(default_bmp);
		}else{
    		default_bmp = PicUtil.readBitMap(context, R.drawable.default_discount);
			setImageBitmap(default_bmp);
		}

	}

	@Override
	public ScaleType getScaleType() {
		return ImageView.ScaleType.FIT_XY;
	}

	public void cleanCache(){
		// The bitmap is detached first, so the view never draws a bitmap after it has been
		// recycled.
		setImageBitmap(null);
		if(default_bmp!=null&&!default_bmp.isRecycled()){
			default_bmp.recycle();
			default_bmp=null;
		}
	}
	
}
