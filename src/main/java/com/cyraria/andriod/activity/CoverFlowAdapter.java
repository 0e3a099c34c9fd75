/*
 * Fills list-item image views either from a local drawable resource or from a URL, and can stamp a
 * status badge onto downloaded pictures. A value that parses as an integer is read as a resource
 * id. Any other value is treated as a URL and is fetched through the shared AsyncImageLoader,
 * which uses a disk cache directory. A URL may end in "?stats=X", where X is A, D or R;
 * doReflection then draws the matching badge and keeps the composite in imageCache, keyed by the
 * view's tag. draw_pic is scratch state that every path overwrites, and cleanCache empties both
 * the loader cache and imageCache.
 */
package com.cyraria.andriod.activity;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cyraria.andriod.util.PicUtil;
import com.cyraria.andriod.util.SystemUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CoverFlowAdapter extends MySimpleAdapter {
	Bitmap draw_pic = null;
	int defult_img = R.drawable.default_card;
	private AsyncImageLoader imageLoader;
	private Context context;
	int w, h;
	String merchant;
	private File cacheDir;
	private HashMap<String, Bitmap> imageCache;

	public CoverFlowAdapter(Context context,
			List<? extends Map<String, ?>> data, int resource, String[] from,
			int[] to, int w, int h, int defult_img, String merchant) {
		super(context, data, resource, from, to);
		this.imageLoader = AsyncImageLoader.getIntance();
		this.w = w;
		this.h = h;
		this.context = context;
		cacheDir = PicUtil.makeDirs(context, ".dwcache/");
		this.defult_img = defult_img;
		this.merchant = merchant;
		imageCache = new HashMap<String, Bitmap>();
	}

	/**
	 * Every view is resized to w by h first. A URL makes Integer.parseInt throw, which sends it
	 * down the network path. The full value, including any "?stats=" suffix, is stored as the tag
	 * so CreateBitmap can read the status and check the URL later.
	 */
	@Override
	public void setViewImage(ImageView v, String value) {
		try {
			ViewGroup.LayoutParams para;
			para = v.getLayoutParams();
			para.width = w;
			para.height = h;
			v.setLayoutParams(para);
			draw_pic = PicUtil.readBitMap(context,
					Integer.parseInt(value));
			v.setImageBitmap(draw_pic);
		} catch (NumberFormatException e) {
			v.setTag(value);
			displayImage(value,v,"");
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return super.getView(position, convertView, parent);
	}

	public void setImageSize(int w, int h) {
		this.w = w;
		this.h = h;
	}
	
	private void CreateBitmap(Bitmap imageBitmap,ImageView imageView,String imageUrl){
		String state = "";
		String tag =SystemUtil.convertString(imageView.getTag());
		int z = tag.indexOf("?stats=");
		String img = tag;
		if (z > 0) {
			state = SystemUtil.convertString(tag.substring(z + 7,
					tag.length()));
			img = tag.substring(0, z);
		}
		// The URL must match the tag's URL part. A bitmap that arrives after the view has been
		// rebound to another row is therefore dropped instead of being shown in the wrong place.
		if (imageBitmap != null && !imageBitmap.isRecycled() && imageBitmap.getWidth()>0&&imageBitmap.getHeight()>0
				&& imageUrl.equals(SystemUtil.convertString(img))) {
			draw_pic = imageBitmap;
			// A badges the image only when merchant is "merchant", while D and R always badge it;
			// any other or missing state shows the plain bitmap.
			if ("A".equals(state.toUpperCase())) { // 已开通
				if ("merchant".equals(merchant)) {
					doReflection(imageView, draw_pic,
							R.drawable.acard_vip_have);
				} else {
					imageView.setImageBitmap(draw_pic);
				}
			} else if ("D".equals(state.toUpperCase())) { // 以申请
				doReflection(imageView, draw_pic,
						R.drawable.acard_vip_audit);
			} else if ("R".equals(state.toUpperCase())) {
				doReflection(imageView, draw_pic,
						R.drawable.acard_vip_fail);
			} else {
				imageView.setImageBitmap(draw_pic);
			}
		}
		
	}
	
	public void displayImage(String url, ImageView imageView,String isapply) {
		if (url != null && !"".equals(url)) {
			// The status suffix is removed so the loader is keyed by the bare URL. The local
			// cache, however, is looked up by the full tag.
			int x = url.indexOf("?stats=");
			if (x > 0) {
				url = url.substring(0, x);
			}
			
			// A cached composite that has been recycled is evicted, and the code falls through to
			// reload and redraw it.
			if(imageCache.containsKey(imageView.getTag())){
				Bitmap temp = imageCache.get(imageView.getTag());
				if(temp!=null&&!temp.isRecycled()){
					imageView.setImageBitmap(temp);
					return;
				}else{
					imageCache.remove(imageView.getTag());
				}
			}
			// A usable bitmap returned right away is shown now. Otherwise the default image is
			// shown, and the callback may replace it through CreateBitmap.
			draw_pic =imageLoader.loadDrawable(url, imageView,
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap imageBitmap,
								ImageView imageView, String imageUrl) {
							CreateBitmap(imageBitmap,imageView,imageUrl);
						}
					},cacheDir.getAbsolutePath());
			if (draw_pic!=null && !draw_pic.isRecycled()&& draw_pic.getWidth()>0&& draw_pic.getHeight()>0) {
				// A null or empty isapply is badged by the row's status from the tag, the same way
				// as the callback path.
				if (SystemUtil.isNullJudge(isapply)) {
					CreateBitmap(draw_pic, imageView, url);
				} else {
					imageView.setImageBitmap(draw_pic);
				}
			} else {
				// This covers a null, recycled or zero-sized result from the loader.
				draw_pic =  PicUtil.readBitMap(context, defult_img);
				imageView.setImageBitmap(draw_pic);
			}
		} else {
			draw_pic = PicUtil.readBitMap(context, defult_img);
			imageView.setImageBitmap(draw_pic);
		}
	}

	/**
	 * Copies originalImage into an RGB_565 bitmap of the same size, so alpha is dropped, and draws
	 * the badge resource at x = width - badgeWidth, y = 0.
	 */
	public void doReflection(ImageView imageView, Bitmap originalImage, int resId) {
		try {
			if(imageCache.containsKey(imageView.getTag())){
				Bitmap temp = imageCache.get(imageView.getTag());
				if(temp!=null&&!temp.isRecycled()){
					imageView.setImageBitmap(temp);
					// After a cache hit, the whole map is emptied once it holds more than three
					// entries, which keeps only a few composites alive.
					if(imageCache.size()>3){
						imageCache.clear();
						System.gc();
					}
					return;
				}else{
					imageCache.remove(imageView.getTag());
				}
			}
			int width = originalImage.getWidth();
			int height = originalImage.getHeight();
			// 建立一个相同大小的图像（宽、高）
			draw_pic = Bitmap.createBitmap(width, height, 
					Bitmap.Config.RGB_565);
			// 创建画布
			Canvas canvas = new Canvas(draw_pic);
			// 在画布上绘制原始图像
			Paint paint = new Paint();
			canvas.drawBitmap(originalImage, 0, 0, paint);
			// 在右上角绘制状态标记
			 Bitmap bitsmap=PicUtil.readBitMap(context,
			 resId);
			 canvas.drawBitmap(bitsmap, width-bitsmap.getWidth(),
			 0, paint);
			// 保存画布状态
			canvas.save(Canvas.ALL_SAVE_FLAG);
			// 恢复画布状态
			canvas.restore();
			// Both source bitmaps are recycled after drawing, so a caller must not use
			// originalImage after passing it in.
			if(originalImage!=null && !originalImage.isRecycled()){
				originalImage.recycle();
			}
			if( bitsmap!=null && !bitsmap.isRecycled()){
				bitsmap.recycle();
			}
		    imageView.setImageBitmap(draw_pic);
		    imageCache.put((String) imageView.getTag(), draw_pic);
		} catch (OutOfMemoryError e) {
			if (draw_pic != null && !draw_pic.isRecycled()) {
				draw_pic.recycle();
				draw_pic = null;
			}
			if(imageCache!=null){
		    	imageCache.clear();
		    }
			System.gc();
		}
	}
	
	/**
	 * Null observers are ignored instead of being passed to the superclass.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}
	
	public void cleanCache(){
		imageLoader.clearCache();
		if(imageCache!=null){
	    	imageCache.clear();
	    }
	}
}
