/*
 * Gallery image view that shows a bitmap fetched through the shared AsyncImageLoader and falls
 * back to a placeholder drawable. The constructor prepares a disk cache directory and two layout
 * sizes. getImageFromUrl starts the load, the two size setters switch between the fixed and
 * full-screen layouts, and cleanCache frees the bitmap so that a later load can run.
 */
package com.cyraria.andriod.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.cyraria.andriod.util.PicUtil;
import com.cyraria.andriod.util.SystemUtil;

import java.io.File;

public class MagazineImageView extends ImageView {
    private AsyncImageLoader imageLoader = null;
    private    File cacheDir;//本地缓存的目录
    ViewGroup.LayoutParams layoutParams;
    ViewGroup.LayoutParams fullLayoutParams;
	/**
	 * Holds the bitmap currently shown, whether downloaded or placeholder; null means nothing has
	 * been loaded yet.
	 */
	Bitmap default_bmp=null;
	int defult_img=R.drawable.default_card;
	int w,h;
	Context context;
	String url;
	public MagazineImageView(Context context, String url, String filename,int w,int h,int defult_img) {
		super(context);
		this.w=w;
		this.h=h;
		imageLoader = AsyncImageLoader.getIntance();
		// Must run before getUrlImage reads cacheDir; it uses external storage only when that
		// storage is mounted.
		this.makeDirs(context, ".dwcache/");
		this.context=context;
        this.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.url=url;
		layoutParams = new Gallery.LayoutParams(w,
				h);
		this.setLayoutParams(layoutParams);
		
		fullLayoutParams = new Gallery.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		this.defult_img=defult_img;
	}

	public void getImageFromUrl() {
		
		// Once a bitmap is held, calls do nothing until cleanCache sets it back to null.
		if(default_bmp==null)
			getUrlImage(url);
		
		
	}
	public void setFullLayoutParams(){
		this.setLayoutParams(fullLayoutParams);
	}
	public void setSmallLayoutParams(){
		this.setLayoutParams(layoutParams);
	}

	/**
	 * Always reports FIT_CENTER, whatever setScaleType received.
	 */
	@Override
	public ScaleType getScaleType() {
		return ScaleType.FIT_CENTER;
	}
	
	private void makeDirs(Context cxt, String cacheUrl) {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			// sdcard存在
			cacheDir = new File(Environment.getExternalStorageDirectory(),
					cacheUrl);
		} else {
			// 不存在
			cacheDir = cxt.getCacheDir();
		}
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}
	public void getUrlImage(String url) {

		
		// The loader may return a bitmap at once or return null; when it is null, the placeholder
		// set below stays until the callback delivers the image.
		default_bmp = imageLoader.loadDrawable(url, this,
				new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap imageDrawable,
							ImageView imageView, String imageUrl) {

						default_bmp=imageDrawable;
						try {
							// A bitmap with zero width is treated as missing.
							if(default_bmp!=null&&default_bmp.getWidth()>0){
							setImageBitmap(default_bmp);
							}else{
							
								default_bmp=PicUtil.readBitMap(context, defult_img);
							}
						} catch (Exception e) {
							SystemUtil.Log(e);
							default_bmp=PicUtil.readBitMap(context, defult_img);
							setImageBitmap(default_bmp);
						}
					}
				},this.cacheDir.getAbsolutePath());
		if (default_bmp == null||default_bmp.isRecycled()) {
			default_bmp = PicUtil.readBitMap(context, defult_img);
			setImageBitmap(default_bmp);
		}else{
			setImageBitmap(default_bmp);
		}
	}
	public void cleanCache() {
        // The bitmap is detached from the view first, so the view never draws a recycled bitmap.
        setImageBitmap(null);
        if (default_bmp != null && !default_bmp.isRecycled()) {
        	default_bmp.recycle();
        	default_bmp = null;
        }
    }

}
