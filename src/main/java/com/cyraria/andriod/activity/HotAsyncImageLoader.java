/*
 * Loads bitmaps by URL off the UI thread and keeps them in an in-memory cache of soft references.
 * loadDrawable returns a cached bitmap at once if one is still live. Otherwise it returns null,
 * queues a download on the executor and later delivers the bitmap through a Handler to the
 * caller's ImageCallback. Every access to the cache map synchronizes on the map itself, because
 * worker threads and callers both use it.
 */
package com.cyraria.andriod.activity;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.cyraria.andriod.util.PicUtil;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HotAsyncImageLoader { 
    private HashMap<String,SoftReference<Bitmap>> imageCache = new HashMap<String,SoftReference<Bitmap>>(); 
    private BlockingQueue queue = new LinkedBlockingQueue();//线程池的任务队列
    /**
     * With an unbounded queue the executor adds threads beyond the core only when the queue
     * rejects a task, which it never does, so downloads run one at a time in order on the single
     * core thread.
     */
    private ThreadPoolExecutor executor=new ThreadPoolExecutor(1, 50, 180L, TimeUnit.SECONDS, queue); 
    
    /**
     * Each loadDrawable call overwrites this field, and the worker reads it when it runs.
     */
    String cacheDir;
    
    public interface ImageCallback { 
        public void imageLoaded(Bitmap imageBitmap , ImageView imageView, String url); 
    } 
    public Bitmap loadDrawable(final  String imageUrl,final  ImageView imageView, final ImageCallback imagecallback,String cacheDir) { 
        this.cacheDir=cacheDir;
    	//如果缓存过就会从缓存中取出数据 
        synchronized (imageCache) {
            if(imageCache.containsKey(imageUrl)) { 
                SoftReference<Bitmap> softReference = imageCache.get(imageUrl); 
                // The GC may clear soft references under memory pressure; cleared or recycled
                // entries are removed so the URL is downloaded again.
                Bitmap drawable = softReference.get(); 
                if(drawable != null && !drawable.isRecycled()) {
                	return drawable;//这里的drawable是来自一cache。 
                } else {
                	imageCache.remove(imageUrl);
                }
            } 
        }
        // A Handler made with no arguments binds to the calling thread's Looper, so the callback
        // runs on the thread that called loadDrawable, which must have a Looper.
        final Handler handler = new Handler() { 
            public void handleMessage(Message message) { 
            	super.handleMessage(message);
                try {
					imagecallback.imageLoaded((Bitmap) message.obj, imageView, imageUrl);
				} catch(Exception e) {
					e.printStackTrace();
				}
            } 
        }; 
          
        executor.execute(new Runnable() { //这个run方法不会阻塞当前方法返回null
            public void run() { 
            	Bitmap bitmap = PicUtil.loadImageUrl(cacheDir,imageUrl,345600);
                // When a load fails, the whole cache is cleared and no message is sent, so the
                // callback is never called for that URL.
                if(bitmap == null) { 
                	//没有取到图片
                	synchronized (imageCache) {
                		imageCache.clear();
                	}
                } else {
                	synchronized (imageCache) {
                		imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap)); 
                	}
                	Message message = handler.obtainMessage(0, bitmap);
                	handler.sendMessage(message);    
                } 
            } 
        });
        // A null return means the load is pending and the result will arrive through the callback.
        return null; 
    }
    void clearCache() {
    	if(imageCache!=null){
    		synchronized (imageCache) {
    			imageCache.clear();
    		}
    	}
    }
    
}
