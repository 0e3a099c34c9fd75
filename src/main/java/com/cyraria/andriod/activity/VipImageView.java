/*
 * Shows one card image fetched by URL through a shared AsyncImageLoader, with a badge drawn over
 * it for states A, D and R, and a placeholder drawable when loading fails. The field default_bmp
 * holds the decoded bitmap. getImageFromUrl loads only while it is null, and cleanCache recycles
 * and nulls it, so a later getImageFromUrl fetches again. Two layout settings are kept so the view
 * can switch between a fixed w by h size and filling its parent.
 */
package com.cyraria.andriod.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.cyraria.andriod.util.PicUtil;

import java.io.File;

public class VipImageView extends ImageView {

	private File cacheDir;
	
	private AsyncImageLoader imageLoader = AsyncImageLoader.getIntance();
	
	String url;
	
	String state;
	
	ViewGroup.LayoutParams layoutParams,fullLayoutParams;
	
	int w,h;
	
	Context context;
	
	public VipImageView(Context context,String url,String state,String userName,int w,int h) {
		super(context);
		this.w = w;
		this.h = h;
		this.state = state;
		makeDirs(context, ".dwcache/");
		this.context = context;
		this.url = url;

		layoutParams = new Gallery.LayoutParams(w,h);
		this.setLayoutParams(layoutParams);
		
		fullLayoutParams = new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
	}
	
	@Override
	public void setScaleType(ScaleType scaleType) {
		super.setScaleType(scaleType);
	}
	
	
	public void getImageFromUrl(){
		if(default_bmp==null){
			getUrlImage(url);
		}
	}
	

	Bitmap default_bmp = null;
	
	public void setFullLayoutParams(){
		this.setScaleType(ImageView.ScaleType.CENTER_CROP);
		this.setLayoutParams(fullLayoutParams);
	}
	
	public void setSmallLayoutParams(){
		this.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		this.setLayoutParams(layoutParams);
	}
	
	/**
	 * Files go under .dwcache/ on external storage when it is mounted, and otherwise into the
	 * app's own cache directory.
	 */
	private void makeDirs(Context context, String path) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			cacheDir = new File(android.os.Environment.getExternalStorageDirectory(), path);
		} else {
			cacheDir = context.getCacheDir();
		}
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}
	
	public void getUrlImage(String url) {
		final AsyncImageLoader.ImageCallback callback = new AsyncImageLoader.ImageCallback() {
	
			@Override
			public void imageLoaded(Bitmap imageBitmap, ImageView imageView,String url) {
				// State matching ignores case. A null state throws inside the try, which ends in
				// the placeholder being shown. A bitmap with no width stores the placeholder
				// without displaying it.
				default_bmp = imageBitmap;
				try {
					if (default_bmp != null && default_bmp.getWidth() > 0) {
						if ("A".equals(state.toUpperCase())) {
							doReflection(default_bmp, R.drawable.acard_vip_have);
						} else if ("D".equals(state.toUpperCase())) {
							doReflection(default_bmp, R.drawable.acard_vip_audit);
						} else if ("R".equals(state.toUpperCase())) {
							doReflection(default_bmp, R.drawable.acard_vip_fail);
						} else {
							setImageBitmap(default_bmp);
						}
					} else {
						default_bmp = PicUtil.readBitMap(context,R.drawable.default_card);
					}
				} catch (Exception e) {
					e.printStackTrace();
					default_bmp = PicUtil.readBitMap(context,R.drawable.default_card);
					setImageBitmap(default_bmp);
				}
			}
		};
		// A non-null, unrecycled result goes straight through the same callback path. Otherwise
		// the placeholder is shown and held in default_bmp.
		default_bmp = imageLoader.loadDrawable(url,this, callback, cacheDir.getAbsolutePath());
		if (default_bmp != null && !default_bmp.isRecycled()) {
			callback.imageLoaded(default_bmp, this, url);
		} else {
			default_bmp = PicUtil.readBitMap(context,R.drawable.default_card);
			setImageBitmap(default_bmp);
		}
	}
	
	// Draws the status badge over the top-right corner of the image.
	public void doReflection(Bitmap originalImage,int resId) {
		int width = originalImage.getWidth();
		int height = originalImage.getHeight();
		// The copy has the original's size, so the badge never enlarges the card. default_bmp
		// keeps the unbadged original.
		Bitmap newbit = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565); 
		Canvas canvas = new Canvas(newbit);
		Paint paint = new Paint();
		canvas.drawBitmap(originalImage, 0, 0, paint);
		Bitmap bitsmap = PicUtil.readBitMap(getContext(), resId);
		// The badge's left edge sits at the card width minus the badge width: a 300-wide card with
		// a 60-wide badge puts it at x 240, y 0.
		canvas.drawBitmap(bitsmap, width - bitsmap.getWidth(), 0, paint);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		this.setImageBitmap(newbit);
	}
	
	public void cleanCache(){
		// The image is detached before recycling so the view does not keep drawing a recycled
		// bitmap.
		this.setImageBitmap(null);
		if(default_bmp!=null&&!default_bmp.isRecycled()){
			default_bmp.recycle();
			default_bmp = null;
		}
	}
	
}
