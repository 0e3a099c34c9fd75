/*
 * Decodes the image named by the "path" extra and shows it through a matrix-driven ImageView. The
 * activity finishes at once if there is no path, or if decoding returns nothing or runs out of
 * memory. After layout, the matrix fits the image, centred. Touch events then edit the matrix: one
 * finger translates and two fingers scale about their midpoint. Each gesture starts from
 * savedMatrix, a snapshot taken when it begins, so movement is measured from the start and not
 * compounded.
 */
package com.cyraria.andriod.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.cyraria.andriod.util.SystemUtil;

/**
 * 全屏查看图片（path 为缓存图片的路径）：单指拖动，双指缩放
 */
public class ImageZoomActivity extends Activity {
	ImageView imageView;
	Bitmap bm;
	Matrix matrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	/** 0 无操作，1 拖动，2 缩放 */
	int mode = 0;
	float startX, startY, oldDist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_zoom);
		imageView = (ImageView) findViewById(R.id.zoom_image);

		Bundle extras = getIntent().getExtras();
		if (extras != null && extras.getString("path") != null) {
			try {
				bm = BitmapFactory.decodeFile(extras.getString("path"));
			} catch (OutOfMemoryError e) {
				SystemUtil.Log("ImageZoomActivity.onCreate", e.getMessage(), "e");
			}
		}
		if (bm == null) {
			finish();
			return;
		}
		imageView.setImageBitmap(bm);
		// 图片先按屏幕大小居中显示
		imageView.post(new Runnable() {
			public void run() {
				// This runs inside post, after layout, when the view's width and height are no
				// longer 0 as they would be in onCreate.
				matrix.setRectToRect(new RectF(0, 0, bm.getWidth(), bm.getHeight()),
						new RectF(0, 0, imageView.getWidth(), imageView.getHeight()),
						Matrix.ScaleToFit.CENTER);
				imageView.setImageMatrix(matrix);
			}
		});
		imageView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Masking drops the pointer index from the action, so POINTER_DOWN and POINTER_UP
				// match for any finger.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					savedMatrix.set(matrix);
					startX = event.getX();
					startY = event.getY();
					mode = 1;
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					oldDist = spacing(event);
					// A second finger within 10 px of the first does not start zooming, which
					// avoids huge ratios from a tiny starting distance; mode stays 1.
					if (oldDist > 10f) {
						savedMatrix.set(matrix);
						mode = 2;
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					// Lifting any finger ends the gesture; the remaining finger does nothing until
					// a new ACTION_DOWN.
					mode = 0;
					break;
				case MotionEvent.ACTION_MOVE:
					if (mode == 1) {
						matrix.set(savedMatrix);
						matrix.postTranslate(event.getX() - startX, event.getY() - startY);
					} else if (mode == 2) {
						float newDist = spacing(event);
						if (newDist > 10f) {
							matrix.set(savedMatrix);
							// Example: fingers start 100 px apart and move to 150, giving a scale
							// of 1.5 applied to the saved matrix; moving back to 100 gives 1.0
							// again.
							float scale = newDist / oldDist;
							matrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2,
									(event.getY(0) + event.getY(1)) / 2);
						}
					}
					break;
				}
				// The matrix is pushed to the view after every event, including events that didn't
				// change it.
				imageView.setImageMatrix(matrix);
				// Consuming the event keeps the later move and up events arriving at this
				// listener.
				return true;
			}
		});
	}

	/**
	 * 两个触点的距离
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
