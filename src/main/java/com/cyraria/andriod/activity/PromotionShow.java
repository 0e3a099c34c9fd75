/*
 * Shows a swipeable carousel of promotion entries, each a map read for its "imagesrc" and
 * "description" keys, inside two page layouts that take turns being visible. setPromotionList
 * stores the list and puts the first entry on the current page without animation. Each later
 * showPromotion fills the other page, slides both pages for 500 ms and advances promotionID.
 * insdect, the index of the visible page, flips between 0 and 1 after every slide. Images come
 * from an AsyncTask that rescales the target page's image view to imgwidth, so setimgWidth has to
 * run before any page is filled.
 */
package com.cyraria.andriod.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyraria.andriod.util.PicUtil;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class PromotionShow extends LinearLayout {
	/**
	 * Static, so one counter is shared by every instance; only the runnable reads it, for logging.
	 */
	static int i = 0;
	ImageView imgleftcross, imgrightcross;
	int imgwidth;
	LinearLayout promotionlayout;
	RelativeLayout relativelayout;
	ArrayList<WeakHashMap<String, Object>> promotionMapList = null;
	LinearLayout[] promotionlayouts = new LinearLayout[2];
	TextView promotionname;
	ImageView[] promotionimage = new ImageView[2];
	TextView[] promotiondsec = new TextView[2];
	/**
	 * Index (0 or 1) of the page now on screen; the other page is the one filled next.
	 */
	int insdect = 0;
	/**
	 * Once more than one item exists, promotionID stays one step ahead of the shown item, wrapping
	 * modulo promotionSize.
	 */
	int promotionSize = 0, promotionID = 0;
	Bitmap protBmp = null;
	/**
	 * X positions of the last touch down and touch up.
	 */
	float beginpox = -200, endpox = 0;
	/**
	 * isdown makes an ACTION_UP count only after this view saw the ACTION_DOWN; isRight picks the
	 * slide direction.
	 */
	boolean isRight = true, isdown = false;
	OnTouchListener onTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// With fewer than two items the touch is not consumed and falls through to return
			// false.
			if (promotionSize > 1) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (isdown) {
						float count = 5;
						endpox = event.getX();
						// A move of 5 pixels or less in either direction counts as a tap and
						// changes nothing.
						if (beginpox - endpox < -count) {
							isdown = false;
							// The finger moved right by more than 5 px, so the previous item
							// slides in from the left.
							isRight = false;
							// promotionID already points past the shown item, so step back two
							promotionID = (promotionID + promotionSize - 2)	% promotionSize;
							showPromotion();

						} else if (beginpox - endpox > count) {
							isdown = false;
							isRight = true;
							showPromotion();
						}
					}
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					isdown = true;
					beginpox = event.getX();
					// Consuming ACTION_DOWN is what lets Android deliver the matching ACTION_UP to
					// this listener.
					return true;
				}
			}
			return false;
		}
	};
	Context context;

	public PromotionShow(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		LayoutInflater.from(context).inflate(R.layout.promotion_show, this,
				true);
		this.context = context;
		init();
	}
	public PromotionShow(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.promotion_show, this,
				true);
		this.context = context;
		init();

	}

	/**
	 * Puts both arrow images at half the image height minus 15; a height of 300 gives a top margin
	 * of 135. An imgheight of -1 means to read the current height of the image view at position.
	 */
	public void SetCrossPosition(int position, int imgheight) {
		RelativeLayout.LayoutParams layout ;
		if(imgheight == -1){
			layout = (RelativeLayout.LayoutParams) imgleftcross
					.getLayoutParams();
			// Before layout, getHeight returns 0, which makes the margin -15.
			layout.topMargin = promotionimage[position].getHeight() / 2 - 15;
		}else{
			layout = (RelativeLayout.LayoutParams) imgleftcross
					.getLayoutParams();
		layout.topMargin = imgheight / 2 - 15;
		}
		RelativeLayout.LayoutParams layout1 = (RelativeLayout.LayoutParams) imgrightcross
				.getLayoutParams();
		layout1.topMargin = layout.topMargin;
		imgleftcross.setLayoutParams(layout);
		imgrightcross.setLayoutParams(layout1);
	}

	void init() {
		promotionlayout = (LinearLayout) findViewById(R.id.promotion_show_layout);
		relativelayout = (RelativeLayout)findViewById(R.id.promotionshowrelation);
		imgleftcross = (ImageView) findViewById(R.id.crossleft);
		imgrightcross = (ImageView) findViewById(R.id.crossright);
		promotionlayouts[0] = (LinearLayout) findViewById(R.id.promotion_shows_pre);
		promotionlayouts[1] = (LinearLayout) findViewById(R.id.promotion_shows);
		promotionname = (TextView) findViewById(R.id.promotion_show_name);
		promotionimage[0] = (ImageView) findViewById(R.id.promotion_show_image_pre);
		promotiondsec[0] = (TextView) findViewById(R.id.promotion_show_dsec_pre);
		promotionimage[1] = (ImageView) findViewById(R.id.promotion_show_image);
		promotiondsec[1] = (TextView) findViewById(R.id.promotion_show_dsec);
		// 8 is View.GONE, so the carousel stays hidden until a list arrives.
		setPromotionvisibla(8);
		promotionlayout.setOnTouchListener(onTouchListener);
	}

	/**
	 * Returns the item count, or 0 for a null or empty list, in which case the layout and both
	 * arrows are hidden.
	 */
	public int setPromotionList(ArrayList<WeakHashMap<String, Object>> proM) {
		promotionMapList = proM;
		promotionID = 0;
		if (promotionMapList != null && promotionMapList.size() > 0) {
			promotionSize = promotionMapList.size();
			// 0 is View.VISIBLE.
			setPromotionvisibla(0);
			if (promotionSize == 1) {
				imgleftcross.setVisibility(View.GONE);
				imgrightcross.setVisibility(View.GONE);
				showPromotionDesc();
			} else {
				showPromotionDesc();
				imgleftcross.setVisibility(View.VISIBLE);
				imgrightcross.setVisibility(View.VISIBLE);
			}
			return promotionMapList.size();
		} else {
			imgleftcross.setVisibility(View.GONE);
			imgrightcross.setVisibility(View.GONE);
			setPromotionvisibla(8);
			return 0;
		}
	}
	public void setPromotionvisibla(int isvisitiontrue) {
		promotionlayout.setVisibility(isvisitiontrue);
	}

	/**
	 * With 3 items, showing item 1 moves promotionID to 2, and showing item 2 wraps it to 0.
	 */
	public void showPromotion() {
		if (promotionSize > 0) {
			showPromotionDesc(promotionID);
			if(promotionSize >1){
				promotionID++;
				promotionID %= promotionSize;
			}
		}
	}

	/**
	 * Shows the first item on the visible page without animation and advances promotionID to 1 when there is
	 * more than one item, so the next showPromotion displays the second item.
	 */
	public void showPromotionDesc() {
		// Always takes item 0, whatever promotionID holds.
		WeakHashMap<String, Object> hashMap = promotionMapList.get(0);
		if (hashMap != null) {
			// The placeholder is set right away; the downloaded image replaces it later on the UI
			// thread in onPostExecute.
			new PromotionDiscountImgTask(getContext(), insdect).execute(hashMap
					.get("imagesrc"));
			promotionimage[insdect].setImageResource(R.drawable.promotiondefault);
			promotiondsec[insdect].setText(hashMap.get("description").toString());
			SetCrossPosition(insdect,-1);
			if (promotionSize > 1) {
				promotionID++;
				promotionID %= promotionSize;
			}
		}

	}

	public void showPromotionDesc(int position) {
		WeakHashMap<String, Object> hashMap = promotionMapList.get(position);
		// If page 1 is visible, page 0 receives the new item.
		final int insdectnext = (insdect + 1) % 2;
		// Final copies keep the listeners tied to this transition's pages after insdect changes
		// below.
		final int insdectnow = insdect;
		if (hashMap != null) {
			new PromotionDiscountImgTask(getContext(), insdectnext).execute(hashMap.get("imagesrc"));
			Bitmap bitmap = PicUtil.readBitMap(context, R.drawable.promotiondefault);
			// Keeps the placeholder's aspect ratio: an imgwidth of 600 and a 300x150 bitmap give a
			// scale of 2.0 and h = 300.
			double scaleW = (double)(imgwidth)/(double)(bitmap.getWidth());
			int h = (int)(bitmap.getHeight()*scaleW);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)promotionimage[insdectnext].getLayoutParams();
			params.width = imgwidth;
			params.height = h;
			promotionimage[insdectnext].setLayoutParams(params);
			promotionimage[insdectnext].setImageBitmap(bitmap);
			promotiondsec[insdectnext].setText(hashMap.get("description").toString());
			SetCrossPosition(insdectnext,-1);
			TranslateAnimation aml1, aml2;
			// Going forward, the old page leaves to the left and the new one enters from the
			// right; the reverse branch also resets isRight, so a backward swipe affects only one
			// slide.
			if (isRight) {
				aml1 = new TranslateAnimation(0,	-promotionlayouts[insdect].getWidth(), 0, 0);
				aml2 = new TranslateAnimation(promotionlayouts[insdectnext].getWidth(), 0,	0, 0);
			} else {
				isRight = true;
				aml1 = new TranslateAnimation(0, promotionlayouts[insdect].getWidth(), 0, 0);
				aml2 = new TranslateAnimation(-promotionlayouts[insdectnext].getWidth(), 0, 0, 0);
			}
			aml1.setDuration(500);
			aml1.setStartOffset(0);
			// Fill-after keeps each page at its end offset instead of snapping back.
			aml1.setFillAfter(true);
			aml1.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					promotionlayouts[insdectnow].setVisibility(View.VISIBLE);
				}
				@Override
				public void onAnimationRepeat(Animation animation) {

				}
				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
			aml2.setDuration(500);
			aml2.setStartOffset(0);
			aml2.setFillAfter(true);
			aml2.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// The incoming page is set GONE when its slide starts and becomes VISIBLE in
					// onAnimationEnd, where the outgoing page is hidden.
					promotionlayouts[insdectnext].setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					promotionlayouts[insdectnow].setVisibility(View.GONE);
					promotionlayouts[insdectnext].setVisibility(View.VISIBLE);
				}

			});
			promotionlayouts[insdect].startAnimation(aml1);
			promotionlayouts[insdectnext].startAnimation(aml2);
			// Updated only after both animations start, because they read the old insdect.
			insdect = insdectnext;
		}
	}

	/**
	 * Image width is the window width minus the promotion dimension, for example 1080 - 40 = 1040.
	 */
	public void setimgWidth(int windowwidth) {
		this.imgwidth = (int) (windowwidth - context.getResources().getDimension(R.dimen.promotion));
	}

	public void stopPromotion() {
		handler.removeCallbacks(runnable);
		ReleaseBitmap();
	}

	/**
	 * Each map is emptied before the list reference is dropped.
	 */
	public void ReleaseBitmap() {
		if (promotionMapList != null) {
			for (int Wi = 0; Wi < promotionMapList.size(); Wi++) {
				if (promotionMapList.get(Wi) != null) {
					promotionMapList.get(Wi).clear();
				}
			}
			promotionMapList = null;
			System.gc();
		}
	}

	Handler handler = new Handler();
	/**
	 * Each run advances at most one item and does not post itself again.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			if (promotionMapList.size() > 1) {
				showPromotion();
			}
			Log.d("handle", String.valueOf(i++));
		}
	};

	private class PromotionDiscountImgTask extends
			AsyncTask<Object, Object, Bitmap> {
		/**
		 * Page index (0 or 1) whose image view receives the loaded bitmap.
		 */
		int typelayout;
		public PromotionDiscountImgTask(Context context, int layout) {
			this.typelayout = layout;
		}
		@Override
		protected Bitmap doInBackground(Object... params) {
			String url = (String) params[0];
			String cacheDir = PicUtil.makeDirs(context, ".dwcache/").getAbsolutePath();
			// 2*24*60*60 is 172800, the number of seconds in two days; the result is also kept in
			// the shared protBmp field.
			protBmp = PicUtil.loadImageUrl(cacheDir, url, 2*24*60*60);
			return protBmp;
		}
		
		protected void onPostExecute(Bitmap result) {
			// A null or recycled result leaves the placeholder in place.
			if (result != null && !result.isRecycled()) {
				double scaleW = (double)(imgwidth)/(double)(result.getWidth());
				int h = (int)(result.getHeight()*scaleW);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)promotionimage[this.typelayout].getLayoutParams();
				params.width = imgwidth;
				params.height = h;
				promotionimage[this.typelayout].setLayoutParams(params);
				promotionimage[this.typelayout].setImageBitmap(result);
				// Passes the computed height because the view may not have been laid out at its
				// new size yet.
				SetCrossPosition(typelayout, h);
			} 
		}
	}
}
