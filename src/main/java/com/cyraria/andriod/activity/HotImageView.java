/*
 * An image view for one gallery slot that fetches its URL through a loader shared by all instances
 * and shows a loading drawable until the bitmap arrives. The cache directory is chosen when the
 * view is built. It fixes its size to w by h and its scale type to FIT_XY by overriding the
 * getters. doReflection can build a composite with a fading mirror image below the picture.
 * cleanCache frees the bitmap and stops any further loads.
 */
package com.cyraria.andriod.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import com.cyraria.andriod.util.PicUtil;

import java.io.File;

public class HotImageView extends ImageView {
	/**
	 * Static, so all views share one cache and one download queue; cleaning any view empties the
	 * cache for all of them.
	 */
	private static HotAsyncImageLoader imageLoader = new HotAsyncImageLoader();
	Bitmap bitmapWithReflection;
	ViewGroup.LayoutParams layoutParams;
	Context context;
	/**
	 * true allows loading; cleanCache sets it to false and nothing sets it back.
	 */
	boolean isFinish = true;
    private File cacheDir;
    String url;
    int w;
    int h;
	public HotImageView(Context context, String url, int w, int h, Bitmap bitmapWithReflection) {
		super(context);
		this.w = w;
		this.h = h;
		this.url = url;
		this.bitmapWithReflection = bitmapWithReflection;
        makeDirs(context, ".dwcache/");
        this.context = context;
	}
	private void makeDirs(Context context, String inputDir) {
		// Uses ".dwcache/" on external storage when it is mounted, and the app's internal cache
		// directory otherwise; the directory is created if it is missing.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			cacheDir = new File(Environment.getExternalStorageDirectory(), inputDir);
		} else {
			cacheDir = context.getCacheDir();
		}
		if(!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}
	//尚未取图且未清理时才加载
	public void getImageFromUrl() {
		if ((bitmapWithReflection == null) && isFinish == true) {
			getUrlImage(url);
		}
	}
	public void getUrlImage(String url) {
    	// The return value is the cached bitmap, or null while a download is pending; the callback
    	// replaces it later.
    	bitmapWithReflection = imageLoader.loadDrawable(url, this, new HotAsyncImageLoader.ImageCallback() {           
            @Override
            public void imageLoaded(Bitmap imageBitmap , ImageView imageView, String imageUrl) {
                // An unusable bitmap from the callback falls back to the loading drawable.
                if (imageBitmap != null && !imageBitmap.isRecycled() && imageBitmap.getWidth() > 0) {
                	bitmapWithReflection = imageBitmap;
                	setImageBitmap(bitmapWithReflection);
                } else {
                	bitmapWithReflection = PicUtil.readBitMap(context, R.drawable.hot_image_loading);
                	setImageBitmap(bitmapWithReflection);
                }
            }
        }, cacheDir.getAbsolutePath());
    	// The loading drawable stands in until the callback arrives.
    	if (bitmapWithReflection == null || bitmapWithReflection.isRecycled()) {
    		bitmapWithReflection = PicUtil.readBitMap(context, R.drawable.hot_image_loading);
        	setImageBitmap(bitmapWithReflection);
    	} else {
    		setImageBitmap(bitmapWithReflection);
    	}
        // layoutParams is set only here, so getLayoutParams returns null until the first load
        // request.
        layoutParams = new Gallery.LayoutParams(w, h);
	}
	@Override
	public ViewGroup.LayoutParams getLayoutParams() {
		return layoutParams;
	}
	@Override
	public ScaleType getScaleType() {
		return ImageView.ScaleType.FIT_XY;
	}
	
	public void doReflection(Bitmap originalImage ) {

		final int reflectionGap = 4;

		int width = originalImage.getWidth(); 
		int height = originalImage.getHeight();

		Matrix matrix = new Matrix(); 
		// The vertical flip is applied to the bottom half only; a 200x100 image gives a 200x50
		// reflection and a 200x150 composite.
		matrix.preScale(1, -1); 
		Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0,
		        		height/2, width, height/2, matrix, false);

        bitmapWithReflection = Bitmap.createBitmap(width,  
        		(height + height/2), Bitmap.Config.ARGB_8888);
        if (bitmapWithReflection == null || bitmapWithReflection.isRecycled()) {
        	originalImage.recycle();
        	reflectionImage.recycle();
        } else {

	        Canvas canvas = new Canvas(bitmapWithReflection); 
	        canvas.drawBitmap(originalImage, 0, 0, null); 
	
	        Paint deafaultPaint = new Paint(); 
	        deafaultPaint.setAntiAlias(false);
	
	        // The reflection starts 4 pixels below the image; with a height of 100 it covers rows
	        // 104 to 153, so rows past 149 lie outside the 150-high composite.
	        canvas.drawBitmap(reflectionImage, 0, height + reflectionGap, null); 
	
	        Paint paint = new Paint(); 
	        paint.setAntiAlias(false);
	        // The gradient runs from partial alpha at the image's bottom edge to zero alpha, and
	        // DST_IN keeps existing pixels scaled by that alpha, so the reflection fades out
	        // downward.
	        LinearGradient shader = new LinearGradient(0, originalImage.getHeight(), 0, 
	        		bitmapWithReflection.getHeight() + reflectionGap, 0x70ffffff, 
	        		0x00ffffff, Shader.TileMode.MIRROR);
	        // Set the paint to use this shader (linear gradient)
	        paint.setShader(shader); 
	        // Set the Transfer mode to be porter duff and destination in
	        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN)); 
	        // Draw a rectangle using the paint with our linear gradient
	        canvas.drawRect(0, height, width, 
	        		bitmapWithReflection.getHeight() + reflectionGap, paint); 
	        // The input bitmap is recycled, so callers must not use it after doReflection.
	        if (originalImage != null && !originalImage.isRecycled()) {
	        	originalImage.recycle();
	        }
	        if (reflectionImage != null && !reflectionImage.isRecycled()) {
	        	reflectionImage.recycle();
	    	}
        setImageBitmap(bitmapWithReflection); 
        }
        setScaleType(ScaleType.FIT_XY);

		
	}
	public void cleanCache() {
		// The view is cleared first so it does not draw the bitmap recycled below.
		setImageBitmap (null);
		isFinish = false;
		if (bitmapWithReflection != null && !bitmapWithReflection.isRecycled()) {
			bitmapWithReflection.recycle();
			bitmapWithReflection = null;
		}
		imageLoader.clearCache();
	}
}
