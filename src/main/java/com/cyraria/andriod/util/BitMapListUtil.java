/*
 * Keeps soft references to bitmaps keyed by the time they were added. The first add starts a timer
 * that, every 20 seconds, recycles and drops entries older than 20 seconds. The map and flag are
 * static, so all callers share one cache and one timer.
 */
package com.cyraria.andriod.util;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

public class BitMapListUtil {
	/**
	 * Keys are System.currentTimeMillis values, so two bitmaps added in the same millisecond share
	 * one key and the later one replaces the earlier.
	 */
	private static 	WeakHashMap<Long, SoftReference<Bitmap>> imageCache = new  WeakHashMap<Long, SoftReference<Bitmap>>();
	private static boolean isReply = true;
	
	public static void addBitMapList(Bitmap bmp){
			// replyTimeout clears isReply, so only the first add starts a timer.
			if(isReply){
				replyTimeout();
			}
			SoftReference<Bitmap> softReference = new SoftReference<Bitmap>(bmp);
			imageCache.put(System.currentTimeMillis(), softReference);
	}
	
	//remove time map
	public static void replyTimeout() {
		isReply = false;
		Timer mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					Long endTime = System.currentTimeMillis();
					if (imageCache != null && imageCache.size() > 0) {
						Iterator<Long> iterator = imageCache.keySet().iterator();
						while (iterator.hasNext()) {
							Long startTime = iterator.next();
							// Example: an entry added at 5000 ms and checked at 40000 ms is 35000
							// ms old, which is over 20000, so its bitmap is recycled unless it was
							// already recycled or collected, and the entry is removed.
							if (endTime - startTime > 20000) {
								SoftReference<Bitmap> softReference = imageCache.get(startTime);
								if (softReference != null && softReference.get() != null) {
									Bitmap bitmap = softReference.get();
									if (!bitmap.isRecycled()) {
										bitmap.recycle();
										imageCache.put(startTime, null);
									}
								}
								iterator.remove();
								imageCache.remove(startTime);
							}
						}
					}
				} catch (Exception e) {
					SystemUtil.Log(e);
				}
			}
		}, 20000, 20000);
	}
	
}
