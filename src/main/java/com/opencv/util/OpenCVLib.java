/*
 * Crops a card photo in two calls that share the static lastPath: pimage records the path, finds
 * card corners on a downsampled copy by comparing pixels to the border colour, and returns them in
 * full-resolution pixels; himage then warps that quadrilateral onto an upright rectangle and
 * overwrites the same file. himage therefore must follow a pimage call on the intended photo.
 */
package com.opencv.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 会员卡照片的裁剪：pimage找出照片里卡片的四个角，himage把这四个角围住的部分拉正成矩形并写回原文件
 */
public class OpenCVLib {
	// 找角时把照片缩到的最大边长
	private static final int SAMPLE_EDGE = 200;
	// 与背景色的差（RGB差的和）超过它的点算作卡片
	private static final int THRESHOLD = 90;
	// 上一次pimage的照片
	private static String lastPath;

	/**
	 * 用Android自带的图形功能处理，不需加载本地库
	 */
	public static void init() {
	}

	/**
	 * 返回"左上x,左上y,右上x,右上y,左下x,左下y,右下x,右下y"（原图像素）；找不到卡片时返回整张照片的四角
	 */
	public static String pimage(String imgPath) {
		// Stored first, so himage targets this file even when decoding below fails and the
		// full-frame corners are returned.
		lastPath = imgPath;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Bounds-only decode reads width and height without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imgPath, opts);
		int w = opts.outWidth;
		int h = opts.outHeight;
		// Default answer is the full frame, used if decoding fails or too few card pixels are
		// found.
		float[] p = { 0, 0, w, 0, 0, h, w, h };
		opts.inJustDecodeBounds = false;
		// A 4000 by 3000 photo gives 4000 / 200 = 20; the decoder rounds that down to a power of
		// two, 16, so it decodes about 250 pixels wide.
		opts.inSampleSize = Math.max(1, Math.max(w, h) / SAMPLE_EDGE);
		Bitmap bmp = BitmapFactory.decodeFile(imgPath, opts);
		if (bmp != null) {
			int bw = bmp.getWidth();
			int bh = bmp.getHeight();
			int[] px = new int[bw * bh];
			bmp.getPixels(px, 0, bw, 0, 0, bw, bh);
			// The pixels are already copied into px, so the bitmap memory can be released early.
			bmp.recycle();
			// 背景色：四条边上的平均色
			long r = 0, g = 0, b = 0;
			int n = 0;
			for (int y = 0; y < bh; y++) {
				for (int x = 0; x < bw; x++) {
					if (x == 0 || y == 0 || x == bw - 1 || y == bh - 1) {
						int c = px[y * bw + x];
						r += (c >> 16) & 0xff;
						g += (c >> 8) & 0xff;
						b += c & 0xff;
						n++;
					}
				}
			}
			// n is always positive here because a decoded bitmap has at least one border pixel.
			r /= n;
			g /= n;
			b /= n;
			// 四个角分别是x+y最小、x-y最大、y-x最大、x+y最大的卡片点
			int[] best = { Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE };
			int[] corner = new int[8];
			int count = 0;
			for (int y = 0; y < bh; y++) {
				for (int x = 0; x < bw; x++) {
					int c = px[y * bw + x];
					// Sum of channel differences; with background 200,200,200 a pixel 150,150,150
					// scores 150, above 90, so it counts as card.
					if (Math.abs(((c >> 16) & 0xff) - r) + Math.abs(((c >> 8) & 0xff) - g) + Math.abs((c & 0xff) - b) <= THRESHOLD) {
						continue;
					}
					count++;
					// Each extreme keeps the first pixel reaching it in row-major order; ties do
					// not replace it.
					if (x + y < best[0]) {
						best[0] = x + y;
						corner[0] = x;
						corner[1] = y;
					}
					if (x - y > best[1]) {
						best[1] = x - y;
						corner[2] = x;
						corner[3] = y;
					}
					if (y - x > best[2]) {
						best[2] = y - x;
						corner[4] = x;
						corner[5] = y;
					}
					if (x + y > best[3]) {
						best[3] = x + y;
						corner[6] = x;
						corner[7] = y;
					}
				}
			}
			// 卡片点太少时认为没找到
			if (count > bw * bh / 20) {
				// Maps sample pixels back to original pixels; for 4000 wide and 250 sampled,
				// scaleX is 16, so x = 10 becomes 160.
				float scaleX = (float) w / bw;
				float scaleY = (float) h / bh;
				for (int i = 0; i < 8; i++) {
					// Even indices are x values and odd indices y values, matching the order in p.
					p[i] = corner[i] * (i % 2 == 0 ? scaleX : scaleY);
				}
			}
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 8; i++) {
			// Float.toString formatting, so values read like 0.0,0.0,4000.0,0.0, and so on.
			sb.append(i == 0 ? "" : ",").append(p[i]);
		}
		return sb.toString();
	}

	/**
	 * 把上一次pimage的照片中这四个角围住的部分拉正成矩形，写回原文件
	 */
	public static void himage(float tlx, float tly, float trx, float try_, float blx, float bly, float brx,
			float bry) throws IOException {
		// Decodes the full-resolution image again; a failed decode turns into IOException instead
		// of a null bitmap.
		Bitmap src = BitmapFactory.decodeFile(lastPath);
		if (src == null) {
			throw new IOException("cannot decode " + lastPath);
		}
		// The target width is the longer of the top and bottom edges, and the height the longer of
		// the left and right edges; for corners (0,0), (300,0), (0,200), (310,200), width is 310.
		int width = (int) Math.max(Math.hypot(trx - tlx, try_ - tly), Math.hypot(brx - blx, bry - bly));
		int height = (int) Math.max(Math.hypot(blx - tlx, bly - tly), Math.hypot(brx - trx, bry - try_));
		Matrix matrix = new Matrix();
		// Source points run clockwise, top-left, top-right, bottom-right, bottom-left, to match
		// the destination rectangle's corners in the same order.
		matrix.setPolyToPoly(new float[] { tlx, tly, trx, try_, brx, bry, blx, bly }, 0,
				new float[] { 0, 0, width, 0, width, height, 0, height }, 0, 4);
		Bitmap dst = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The filter flag smooths the resampling during the warp.
		new Canvas(dst).drawBitmap(src, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
		src.recycle();
		// Writes over the original file, so the uncropped photo is lost.
		FileOutputStream out = new FileOutputStream(lastPath);
		// Always saved as JPEG at quality 90, whatever format the file had before.
		dst.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		dst.recycle();
	}
}
