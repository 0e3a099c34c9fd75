/*
 * Serves bitmaps by URL. loadDrawable answers from a cache of soft references when it can. On a
 * miss it queues a PicUtil load on a shared thread pool, returns null, and later delivers the
 * bitmap through a Handler to the caller's ImageCallback. Pool threads and callers share the
 * cache, so every access is synchronized on imageCache. RemoveCache evicts one URL and clearCache
 * evicts everything.
 */
package com.cyraria.andriod.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.cyraria.andriod.util.PicUtil;
import com.cyraria.andriod.util.SystemUtil;

import java.lang.ref.SoftReference;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * One shared instance loads bitmaps off the UI thread and keeps soft references so memory pressure
 * can drop them.
 */
public class AsyncImageLoader {
	/**
	 * Created eagerly when the class loads; the constructor is private, so getIntance is the only
	 * way to reach it.
	 */
	private static AsyncImageLoader imageLoader = new AsyncImageLoader();
	/**
	 * Keys are URL strings held weakly, so an entry can disappear once nothing else references its
	 * key, and each SoftReference value can be cleared on its own; a hit therefore needs both
	 * checks in loadDrawable.
	 */
	private WeakHashMap<String ,SoftReference<Bitmap>> imageCache;
	String cacheDir;
	private BlockingQueue queue;
	private ThreadPoolExecutor executor;

	private AsyncImageLoader() {
		imageCache = new WeakHashMap<String, SoftReference<Bitmap>>();
		queue = new LinkedBlockingQueue();//保存任务队列
		// With an unbounded LinkedBlockingQueue the pool never grows past its 2 core threads;
		// extra tasks wait in the queue, so the 50 maximum is never reached.
		executor = new ThreadPoolExecutor(2,50, 180,TimeUnit.SECONDS, queue);//创建线程池
	}
	//得到实例
	static AsyncImageLoader getIntance()
	{
		return imageLoader;
	}
	//移除缓存
	public void RemoveCache(String url) {
		synchronized (imageCache) {
			if (imageCache.containsKey(url)) {
				imageCache.remove(url);
			}
		}
	}
	/*
	 * 读取图片
	 */
	public Bitmap loadDrawable(final String imageUrl,
			final ImageView imageView,
			final ImageCallback imagecallback,final String cacheDir)
	{
		// Stored on the shared instance, so the last caller's directory overwrites earlier ones.
		this.cacheDir=cacheDir;
		synchronized (imageCache) {
			SystemUtil.Log("VipimageCache","====="+imageCache.size(), "i");
			if (imageCache.containsKey(imageUrl))
			{
				SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
				Bitmap drawable = softReference.get();
				// A cleared or recycled bitmap is dropped from the cache so it gets reloaded.
				if (drawable != null && !drawable.isRecycled()) {				
					return drawable;
				}else{
					imageCache.remove(imageUrl);
				}
			}
		}
		// Created on the calling thread, so the callback runs on that thread's looper; call this
		// from the UI thread.
		final  Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The callback receives the bitmap together with the same imageView and imageUrl
				// given to loadDrawable, which lets it match the result to its request.
				imagecallback.imageLoaded((Bitmap) msg.obj, imageView,
						imageUrl);
			}
		};
		//在线程池中读取图片
		executor.execute(new Runnable()
		{
			@Override
			public void run() {
				// 153600 is the size limit handed to PicUtil.loadImageUrl.
				Bitmap bitmap = PicUtil.loadImageUrl(cacheDir,imageUrl,153600);
				if (bitmap == null)
				{
					// A failed load empties the whole cache and sends no callback, so the view
					// keeps whatever it showed.
					synchronized (imageCache) {
						imageCache.clear();
					}
				}
				else
				{
					synchronized (imageCache) {
						// A successful load replaces any existing entry for the URL before the
						// handler is notified.
						imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
					}
					// obtainMessage(0, bitmap) puts the bitmap in msg.obj, which handleMessage
					// casts back to Bitmap.
					Message message = handler.obtainMessage(0, bitmap);
					handler.sendMessage(message);
				}
			}

		});
		// null means the image is loading; the result arrives through the callback.
		return null;
	}
	public interface ImageCallback
	{
		public void imageLoaded(Bitmap imageDrawable, ImageView imageView,
				String imageUrl);
	}
	void clearCache()
	{
		if (imageCache != null)
		{
			synchronized (imageCache) {
				imageCache.clear();
			}
		}
	}

}
