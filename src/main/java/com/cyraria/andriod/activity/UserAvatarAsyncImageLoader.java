/*
 * Loads user avatars for list rows, first from an in-memory cache of soft references, then from a
 * JPEG under the given cache directory, and otherwise from an XMPP profile request on a thread
 * pool. Disk and cache hits are returned directly. A network fetch returns null and later hands
 * the image to the caller's ImageCallback on the looper of the thread that built the loader. The
 * cache is shared by all callers until cleanCache empties it.
 */
package com.cyraria.andriod.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.cyraria.andriod.activity.service.XMPPCallbackInterface;
import com.cyraria.andriod.activity.service.impl.UserAvatarCallbackImpl;
import com.cyraria.andriod.util.PicUtil;
import com.cyraria.andriod.xmpp.UserProfileXMPPClient;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Keeps one shared loader per process; the view, username and callback fields hold only the last
 * request, so each fetch delivers its image through a handler of its own.
 */
public class UserAvatarAsyncImageLoader {
	/**
	 * Created lazily by getIntance and reused afterwards, so it keeps the Context from the first
	 * call.
	 */
	private static UserAvatarAsyncImageLoader userAvate = null;
	Context context;
	// 线程池定义
	private BlockingQueue queue;
	private ThreadPoolExecutor executor;

	// Only its looper is used: each fetch's own handler runs on it.
	final Handler handler = new Handler();

	Handler userProfileHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			imageCache.put(username, new SoftReference<Drawable>(
					(Drawable) msg.obj));
			imagecallback
					.imageLoaded((Drawable) msg.obj, imageView, username);

		}
	};

	String cacheDir;
	ImageView imageView;
	String username;

	/**
	 * Keys are usernames. WeakHashMap drops an entry once its key string has no other strong
	 * reference, and SoftReference lets the collector reclaim a drawable under memory pressure.
	 */
	private WeakHashMap<String, SoftReference<Drawable>> imageCache = new WeakHashMap<String, SoftReference<Drawable>>();

	private UserAvatarAsyncImageLoader(Context context) {
		this.context = context;
		queue = new LinkedBlockingQueue();
		// Three core threads, up to 20, with a 180-second idle timeout. The unbounded
		// LinkedBlockingQueue never reports full, so extra tasks wait in the queue instead of
		// adding threads past three.
		executor = new ThreadPoolExecutor(3, 20, 180, TimeUnit.SECONDS, queue);
	}

	public static UserAvatarAsyncImageLoader getIntance(Context context) {

		if (userAvate == null) {
			userAvate = new UserAvatarAsyncImageLoader(context);
		}

		return userAvate;
	}

	ImageCallback imagecallback;

	/**
	 * Returns the drawable at once when it is cached or on disk. For username "bob" and cacheDir
	 * "/c" it reads "/c/bob_avatar.jpg". Otherwise it returns null and delivers the image through
	 * imagecallback later.
	 */
	public Drawable loadDrawable(final String username, final ImageView imageView,
			final ImageCallback imagecallback, String cacheDir) {

		this.imageView = imageView;
		this.cacheDir = cacheDir;
		this.username = username;
		this.imagecallback = imagecallback;

		// ————————————————如果缓存过就在WeakHashMap哈希表imageCache里取出图片

		if (imageCache.containsKey(username)) { // 在imageCache哈希表中查找username

			SoftReference<Drawable> softReference = imageCache.get(username);

			// The soft reference may already be cleared, in which case control falls through to
			// the file check.
			Drawable drawable = softReference.get();

			if (drawable != null) {
				return drawable;
			}
		}
		// ————————————————如果没有缓存过，或被回收了，先读取本地头像文件，没有则开启线程从服务器获取
		File f = new File(cacheDir + "/" + username + "_avatar.jpg");
		if (f.exists()) {
			Drawable d = PicUtil.decodeDrawableFile(f);
			if (d != null) {
				imageCache.put(username, new SoftReference<Drawable>(d));
				return d;
			}
		}
		// Captures this call's final arguments, so the cache entry and the callback match the
		// request even if later calls overwrite the instance fields.
		final Handler requestHandler = new Handler(handler.getLooper()) {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				imageCache.put(username, new SoftReference<Drawable>(
						(Drawable) msg.obj));
				imagecallback
						.imageLoaded((Drawable) msg.obj, imageView, username);
			}
		};
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Gives the pool thread a message queue for the XMPP client; the loop call below
				// then serves that queue on this thread.
				Looper.prepare();
				XMPPCallbackInterface callBackHandler = new UserAvatarCallbackImpl(
						username, requestHandler, cacheDir);
				UserProfileXMPPClient userProfileXMPPClient = new UserProfileXMPPClient(
						callBackHandler, username);
				userProfileXMPPClient.handle(context);
				Looper.loop();
			}
		});
		// Null tells the caller that the image will arrive through ImageCallback.imageLoaded.
		return null;

	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, ImageView imageView,
				String username);
	}

	/**
	 * Clears only the memory cache; avatar files on disk remain, so the next load decodes from the
	 * file.
	 */
	public void cleanCache() {
		this.imageCache.clear();
	}

}
