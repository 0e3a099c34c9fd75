/*
 * Binds list rows through the base adapter, then adjusts each row's widgets according to the
 * imgType chosen at construction. setViewImage picks between two image sources: a drawable
 * resource id, or a URL fetched by the asynchronous loader into a cache directory. displayImage
 * shows the loader's immediate bitmap if usable, otherwise the default drawable, and lets a later
 * callback replace it while the view keeps that URL tag. getView reads deleteBoolean and onClick
 * on every bind, and every image load overwrites draw_pic.
 */
package com.cyraria.andriod.activity;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyraria.andriod.util.PicUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

public class WebPicAdapter extends MySimpleAdapter {
	private AsyncImageLoader imageLoader = AsyncImageLoader.getIntance();
	/**
	 * Holds the most recent bitmap set by setViewImage or displayImage and is overwritten on each
	 * call.
	 */
	Bitmap draw_pic = null;
	/**
	 * Shown when the value is null or empty, or when the loader yields no usable bitmap; only the
	 * second constructor overrides it.
	 */
	int defult_img = R.drawable.default_card;
	/**
	 * When true, getView shows the icon in merchantdiscountimg, myvipFist and favorites rows; rows
	 * bound earlier change only once rebound.
	 */
	boolean deleteBoolean = false;
	Context context;
	private File cacheDir;
	/**
	 * An unmatched value leaves rows exactly as the base adapter built them.
	 */
	String imgType;
	/**
	 * Set only by the third constructor, so with the others the merchantOutlet and merchantUnion
	 * rows get a null listener.
	 */
	View.OnClickListener  onClick;

	public WebPicAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to,String imgType) {
		super(context, data, resource, from, to);
		this.context = context;
		cacheDir = PicUtil.makeDirs(context, ".dwcache/");
		this.imgType=imgType;
	}
	public WebPicAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to,String imgType,int defult_img) {
		super(context, data, resource, from, to);
		this.context = context;
		cacheDir = PicUtil.makeDirs(context, ".dwcache/");
		this.imgType=imgType;
		this.defult_img=defult_img;
		
	}
	public WebPicAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to,String imgType,View.OnClickListener  onclick) {
		super(context, data, resource, from, to);
		this.context = context;
		cacheDir = PicUtil.makeDirs(context, ".dwcache/");
		this.imgType=imgType;
		this.onClick=onclick;
	}
	
	@Override
	public void setViewImage(ImageView v, String value) {
		try {
			draw_pic = PicUtil.readBitMap(context, Integer.parseInt(value));
			v.setImageBitmap(draw_pic);
		} catch (NumberFormatException nfe) {
			// Tagging before the load lets the async callback check that the view still shows this
			// value.
			v.setTag(value);
			displayImage(value, v);
		}
	}
	
	public void setDeleteBoolean(boolean deleteBoolean) {
		this.deleteBoolean = deleteBoolean;
	}
	
	@Override
	public View getView(int position,View convertView,ViewGroup parent){
		// The base adapter binds data first, so the texts read below hold the current row's
		// values.
		View v=super.getView(position, convertView, parent);
		if("merchantdiscountimg".equals(imgType) && v!=null ){
			if(v instanceof LinearLayout){
				ImageView imageview = (ImageView) v.findViewById(R.id.img_favorites);
				if(imageview != null){
					if(deleteBoolean){
						imageview.setVisibility(View.VISIBLE);
					}else{
						imageview.setVisibility(View.GONE);
					}
				}
			}
		}else if("myvipFist".equals(imgType)&& v!=null ){//我的贵宾卡
			if(v instanceof RelativeLayout){
				ImageView imageview = (ImageView)v.findViewById(R.id.deleteimg);
				if(imageview != null){
					if(deleteBoolean){
						imageview.setVisibility(View.VISIBLE);
					}else{
						imageview.setVisibility(View.GONE);
					}
				}
				
				// A non-empty vip_new_text swaps the text for the vip_new_img marker; an empty one
				// hides both.
				if(!"".equals(((TextView)v.findViewById(R.id.vip_new_text)).getText())){
					v.findViewById(R.id.vip_new_text).setVisibility(View.GONE);
					v.findViewById(R.id.vip_new_img).setVisibility(View.VISIBLE);
				}else{
					v.findViewById(R.id.vip_new_img).setVisibility(View.GONE);
					v.findViewById(R.id.vip_new_text).setVisibility(View.GONE);
				}
				
			}
		}else if("isprize".equals(imgType)&& v!=null ){//是否中奖
			if(v instanceof LinearLayout){
				TextView textview = (TextView)v.findViewById(R.id.fav_isprize);
				if(textview != null){
					if("".equals(textview.getText())||"1".equals(textview.getText())){//中奖或未开奖
						v.findViewById(R.id.fav_isprize).setVisibility(View.GONE);
						v.findViewById(R.id.img_favorites).setVisibility(View.GONE);
					}else{  //没有中奖
						v.findViewById(R.id.fav_isprize).setVisibility(View.GONE);
						v.findViewById(R.id.img_favorites).setVisibility(View.GONE);
					}
				}
			}
		}else if("myvip".equals(imgType)&& v!=null ){//我的贵宾卡状态
			if(v instanceof RelativeLayout){
				TextView textview = (TextView)v.findViewById(R.id.supply_state);
				ImageView   imgstatus=(ImageView)v.findViewById(R.id.img_state);
				
				if(imgstatus != null){
					// An empty or "0" state hides both state widgets; any other value relabels the
					// text and shows img_state.
					if("".equals(textview.getText())||"0".equals(textview.getText())){//补录获取中
						v.findViewById(R.id.supply_state).setVisibility(View.GONE);
						imgstatus.setVisibility(View.GONE);
					}else{  //已拥有
						textview.setText("已拥有");
						imgstatus.setVisibility(View.VISIBLE);
					}
				}
			}
		}else if("favorites".equals(imgType)&& v!=null ){
			if(v instanceof LinearLayout){
			
				if(deleteBoolean){
					v.findViewById(R.id.img_favorites).setVisibility(View.VISIBLE);
				}else{
					v.findViewById(R.id.img_favorites).setVisibility(View.GONE);
				}
			}
		}else if("merchantOutlet".equals(imgType)&& v!=null ){//商户门店
			if(v instanceof LinearLayout){
				ImageView img=(ImageView) v.findViewById(R.id.mer_img);
				TextView  tv=(TextView)v.findViewById(R.id.mer_tel);
				if(img!=null){
				img.setOnClickListener(onClick);
				// Storing the position in the tag lets the one shared listener tell which row was
				// tapped.
				img.setTag(position);
				}
				if(tv!=null && !"".equals(tv.getText())){
					tv.setOnClickListener(onClick);
					tv.setTag(position);
					tv.setVisibility(View.VISIBLE);
				}else{
					tv.setVisibility(View.GONE);
				}
				
			}
		}else if("merchantUnion".equals(imgType)&& v!=null ){//商户合作
			if(v instanceof LinearLayout){
				ImageView img=(ImageView) v.findViewById(R.id.mer_img);
				if(img!=null){
				img.setOnClickListener(onClick);
				img.setTag(position);
				}
				TextView  tv=(TextView)v.findViewById(R.id.mer_tel);
				if(tv!=null && !"".equals(tv.getText())){
					tv.setOnClickListener(onClick);
					tv.setTag(position);
					tv.setVisibility(View.VISIBLE);
				}else{
					tv.setVisibility(View.GONE);
				}
			}
		}else if("recommend".equals(imgType)&& v!=null ){//主页面图标
			if(v instanceof LinearLayout){
				TextView type=(TextView)v.findViewById(R.id.recommend_type);
				ImageView img=(ImageView) v.findViewById(R.id.recommend_type_img);
				// Type codes map to backgrounds, e.g. "5" selects recommend_magazine; codes
				// outside 0–9 set none, so a reused row keeps its previous background.
				if(type.getText()!=null){
					if("0".equals(type.getText())){//优惠信息
						img.setBackgroundResource(R.drawable.recommend_quan);
					}else if("1".equals(type.getText())){//贵宾卡
						img.setBackgroundResource(R.drawable.recommend_card);
					}else if("2".equals(type.getText())){//贵宾卡
						img.setBackgroundResource(R.drawable.recommend_card);
					}else if("3".equals(type.getText())){//贵宾卡
						img.setBackgroundResource(R.drawable.recommend_card);
					}else if("4".equals(type.getText())){//活动
						img.setBackgroundResource(R.drawable.recommend_special);
					}else if("5".equals(type.getText())){//新闻
						img.setBackgroundResource(R.drawable.recommend_magazine);
					}else if("6".equals(type.getText())){//缴费
						img.setBackgroundResource(R.drawable.recommend_pay);
					}else if("7".equals(type.getText())){//缴费
						img.setBackgroundResource(R.drawable.recommend_pay);
					}else if("8".equals(type.getText())){//达人好享
						img.setBackgroundResource(R.drawable.favourite_bg);
					}else if("9".equals(type.getText())){
						img.setBackgroundResource(R.drawable.recommend_card);
					}
				}
			}
		}
		return v;
	}

	public void displayImage(String url, ImageView imageView) {
		// The "actived" and "notActive" markers are checked before the value is treated as a URL;
		// the first keeps the current image, the second clears it.
		if (url != null && url.equals("actived")) {
			// an activated entry leaves the image untouched
		} else if (url != null && url.equals("notActive")) {
			imageView.setImageBitmap(null);
		} else if (url != null && !"".equals(url)) {
			draw_pic = imageLoader.loadDrawable(url, imageView,
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap imageBitmap,
								ImageView imageView, String imageUrl) {
							// Draws only a non-recycled bitmap of positive size, and only if the
							// view's tag still equals this URL, so a row rebound to another item
							// keeps its new image.
							if (imageBitmap != null && !imageBitmap.isRecycled()
   		       						&& imageBitmap.getWidth() > 0
   		       						&& imageBitmap.getHeight() > 0) {
								if (imageUrl.equals(imageView.getTag())) {
									imageView.setImageBitmap(imageBitmap);
								}
							}
						}
					}, cacheDir.getAbsolutePath());
			// The bitmap the loader returns at once is shown if usable; otherwise the default
			// fills in until the callback arrives.
			if (draw_pic != null && !draw_pic.isRecycled() && draw_pic.getWidth() > 0 && draw_pic.getHeight() > 0) {
				imageView.setImageBitmap(draw_pic);
			} else {
				draw_pic = PicUtil.readBitMap(context, defult_img);
				imageView.setImageBitmap(draw_pic);
			}
		} else {
			draw_pic = PicUtil.readBitMap(context, defult_img);
			imageView.setImageBitmap(draw_pic);
		}
	}
	
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
       // Null observers are dropped rather than passed to the base adapter.
       if (observer != null) {
           super.unregisterDataSetObserver(observer);
       }
	}
	
	/**
	 * Clears the cache of the loader obtained from getIntance.
	 */
	public void cleanCache(){
		imageLoader.clearCache();
	}

}
