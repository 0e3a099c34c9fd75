/*
 * Loads bitmaps from resources, files and URLs, scales and crops them, and builds barcode card
 * images saved as PNG. Network images go through a disk cache: cacheFile turns the URL into a file
 * name, and loadImageUrl refreshes that file when it is missing or stale and then decodes from
 * disk. getBarCodeBitMap feeds drawTextAndBarcodeAtBitmap for the card images. Failures are logged
 * through SystemUtil.Log and come back as null or are ignored, never thrown, and every stream is
 * released through close.
 */
package com.cyraria.andriod.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Base64;

import com.cyraria.andriod.activity.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片工具类：读取、缓存、缩放图片，生成条码
 */
public final class PicUtil {

	// 头像大小
	private static final int AVATAR_SIZE = 120;

	private PicUtil() {
	}

	// 以最省内存的方式读取资源图片
	public static Bitmap readBitMap(Context c, int resId) {
		// RGB_565 takes 2 bytes per pixel instead of 4 but has no alpha channel.
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = c.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			close(is);
		}
	}

	// SD卡可用时在SD卡上建目录，否则用缓存目录
	public static File makeDirs(Context c, String dir) {
		File f;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			f = new File(Environment.getExternalStorageDirectory(), dir);
		} else {
			// Here the dir argument is ignored and the cache directory itself is returned.
			f = c.getCacheDir();
		}
		if (!f.exists()) {
			f.mkdirs();
		}
		return f;
	}

	// 图片在缓存目录中的文件
	public static File cacheFile(String cacheDir, String url) {
		return new File(cacheDir, url.replaceAll("[^A-Za-z0-9._-]", "_"));
	}

	public static Bitmap loadImageUrl(String cacheDir, String url) {
		// Integer.MAX_VALUE seconds is about 68 years, so in practice the cached file is never
		// refreshed.
		return loadImageUrl(cacheDir, url, Integer.MAX_VALUE);
	}

	// 先读缓存文件，没有或超过有效期（秒）时下载，失败返回null
	public static Bitmap loadImageUrl(String cacheDir, String url, int maxAge) {
		OutputStream os = null;
		InputStream is = null;
		try {
			File f = cacheFile(cacheDir, url);
			// 1000L forces long arithmetic; in int, Integer.MAX_VALUE times 1000 overflows to
			// -1000 and would force a download on every call.
			if (!f.exists() || System.currentTimeMillis() - f.lastModified() > maxAge * 1000L) {
				HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
				con.setConnectTimeout(20000);
				is = con.getInputStream();
				f.getParentFile().mkdirs();
				// Writing to a .tmp file keeps the old cache file intact until the whole body has
				// arrived; only then is it replaced.
				File tmp = new File(f.getPath() + ".tmp");
				os = new FileOutputStream(tmp);
				byte[] buf = new byte[4096];
				for (int len = is.read(buf); len >= 0; len = is.read(buf)) {
					os.write(buf, 0, len);
				}
				os.close();
				f.delete();
				tmp.renameTo(f);
			}
			return BitmapFactory.decodeFile(f.getAbsolutePath());
		} catch (Exception e) {
			SystemUtil.Log(e);
			return null;
		} finally {
			close(is);
			close(os);
		}
	}

	public static Bitmap resizeImage(Bitmap src, int w, int h) {
		// Null input or a non-positive size returns the source itself, not a resized copy.
		if (src == null || w <= 0 || h <= 0) {
			return src;
		}
		return Bitmap.createScaledBitmap(src, w, h, true);
	}

	// 虚线分割线
	public static Drawable CreateDilverBitMap(Context c) {
		BitmapDrawable d = new BitmapDrawable(c.getResources(), readBitMap(c, R.drawable.dashed_line));
		d.setTileModeX(Shader.TileMode.REPEAT);
		return d;
	}

	public static Drawable decodeDrawableFile(File f) {
		if (f == null || !f.exists()) {
			return null;
		}
		Bitmap bm = BitmapFactory.decodeFile(f.getAbsolutePath());
		return bm == null ? null : new BitmapDrawable(bm);
	}

	public static void copyFile(File src, File dst) {
		InputStream is = null;
		OutputStream os = null;
		try {
			is = new FileInputStream(src);
			os = new FileOutputStream(dst);
			byte[] buf = new byte[4096];
			for (int len = is.read(buf); len >= 0; len = is.read(buf)) {
				os.write(buf, 0, len);
			}
		} catch (Exception e) {
			// Failures are only logged, so a partial dst may remain and the caller cannot tell.
			SystemUtil.Log(e);
		} finally {
			close(is);
			close(os);
		}
	}

	// 按2的幂缩小，使宽高不小于requiredSize
	public static Bitmap decodeFile(String path, int requiredSize) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		int scale = 1;
		// Doubles while both halves stay at least requiredSize: a 3264x2448 image with 800 reaches
		// scale 2, because 1632 and 1224 pass but 816 and 612 fail, so it decodes at 1632x1224. An
		// unreadable file reports -1 sizes, so scale stays 1 and the decode returns null.
		while (o.outWidth / scale / 2 >= requiredSize && o.outHeight / scale / 2 >= requiredSize) {
			scale *= 2;
		}
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		return BitmapFactory.decodeFile(path, o2);
	}

	// 裁成正方形并缩放为头像大小
	public static Bitmap decodeAvatarBitmap(Bitmap bm) {
		if (bm == null) {
			return null;
		}
		// Center crop: a 400x300 bitmap gives size 300 with offsets 50 and 0, and the square is
		// then scaled to AVATAR_SIZE on both sides.
		int size = Math.min(bm.getWidth(), bm.getHeight());
		Bitmap square = Bitmap.createBitmap(bm, (bm.getWidth() - size) / 2, (bm.getHeight() - size) / 2, size, size);
		return Bitmap.createScaledBitmap(square, AVATAR_SIZE, AVATAR_SIZE, true);
	}

	public static String bitmaptoString(Bitmap bm) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 90, bos);
		return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
	}

	// 生成条码图片，类型为zxing的格式名（如QR_CODE、EAN_13），其他按CODE_128
	public static Bitmap getBarCodeBitMap(String barcodeType, String content, int w, int h) {
		BarcodeFormat format;
		try {
			// Null becomes "" and "qr_code" is upper-cased to QR_CODE; any name that valueOf
			// rejects falls back to CODE_128.
			format = BarcodeFormat.valueOf(SystemUtil.isStrNull(barcodeType).trim().toUpperCase());
		} catch (Exception e) {
			format = BarcodeFormat.CODE_128;
		}
		try {
			BitMatrix matrix = new MultiFormatWriter().encode(content, format, w, h);
			Bitmap bm = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
			for (int y = 0; y < matrix.getHeight(); y++) {
				for (int x = 0; x < matrix.getWidth(); x++) {
					bm.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
				}
			}
			return bm;
		} catch (Exception e) {
			SystemUtil.Log(e);
			return null;
		}
	}

	// 在卡片背景上画条码和号码，保存到out
	public static void drawTextAndBarcodeAtBitmap(Bitmap cardBg, String text, String barcodeContent,
			String barcodeType, File out) {
		OutputStream os = null;
		try {
			// Canvas needs a mutable bitmap, so the background is copied and the caller's bitmap
			// is left untouched.
			Bitmap card = cardBg.copy(Bitmap.Config.ARGB_8888, true);
			Canvas canvas = new Canvas(card);
			// On a 500x300 card the barcode is requested at 400x100 and drawn from y=75, and the
			// 25-pixel text has its baseline at y=225, centered horizontally.
			int w = card.getWidth() * 4 / 5;
			int h = card.getHeight() / 3;
			Bitmap barcode = getBarCodeBitMap(barcodeType, barcodeContent, w, h);
			if (barcode != null) {
				canvas.drawBitmap(barcode, (card.getWidth() - barcode.getWidth()) / 2, card.getHeight() / 4, null);
			}
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(Color.BLACK);
			paint.setTextSize(card.getHeight() / 12f);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(SystemUtil.isStrNull(text), card.getWidth() / 2f, card.getHeight() * 3 / 4f, paint);
			out.getParentFile().mkdirs();
			os = new FileOutputStream(out);
			card.compress(Bitmap.CompressFormat.PNG, 100, os);
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			close(os);
		}
	}

	public static void drawTextAndBarcodeAtBitmapUserPrize(Bitmap cardBg, String text, String barcodeContent,
			String barcodeType, File out) {
		drawTextAndBarcodeAtBitmap(cardBg, text, barcodeContent, barcodeType, out);
	}

	// 缩小拍摄的卡片照片供边缘检测
	public static Bitmap resizePicForOpencv(File f) {
		return decodeFile(f.getAbsolutePath(), 800);
	}

	private static void close(java.io.Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
	}
}
