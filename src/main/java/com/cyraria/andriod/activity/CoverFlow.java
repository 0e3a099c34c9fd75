/*
 * Applies a static transformation to each visible Gallery child. getChildStaticTransformation
 * measures how far the child's centre is from the gallery's centre, in child widths. It turns that
 * into a Y-axis angle capped at mMaxRotationAngle. transformImageBitmap then builds the matrix
 * with a Camera. mCoveflowCenter is cached in onSizeChanged, so it only holds a real value after
 * the first size change.
 */
package com.cyraria.andriod.activity;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * 3D画廊：中间一项正对屏幕，两侧的项按离中心的距离绕Y轴转开并缩小
 */
public class CoverFlow extends Gallery {
	private Camera mCamera = new Camera();
	// 最大转角
	private int mMaxRotationAngle = 60;
	// 最大缩进（Z方向）
	private int mMaxZoom = -120;
	private int mCoveflowCenter;

	public CoverFlow(Context context) {
		super(context);
		// Without this flag, Gallery never calls getChildStaticTransformation.
		setStaticTransformationsEnabled(true);
	}

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	private int getCenterOfCoverflow() {
		// Centre of the padded content area: for example, width 480 with padding 20 left and 40
		// right gives (480−60)/2+20 = 230.
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
	}

	private static int getCenterOfView(View view) {
		return view.getLeft() + view.getWidth() / 2;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		mCoveflowCenter = getCenterOfCoverflow();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int childCenter = getCenterOfView(child);
		int childWidth = child.getWidth();
		int rotationAngle = 0;
		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		// A child with width 0 is drawn flat instead of being divided by its width.
		if (childCenter == mCoveflowCenter || childWidth == 0) {
			transformImageBitmap(child, t, 0);
		} else {
			// Example: gallery centre 240, child centre 340, width 200 gives (−100/200)·60 = −30°.
			// A child centre of 640 gives −120°, which is clamped to −60°.
			rotationAngle = (int) (((float) (mCoveflowCenter - childCenter) / childWidth) * mMaxRotationAngle);
			if (Math.abs(rotationAngle) > mMaxRotationAngle) {
				rotationAngle = (rotationAngle < 0) ? -mMaxRotationAngle : mMaxRotationAngle;
			}
			transformImageBitmap(child, t, rotationAngle);
		}
		return true;
	}

	private void transformImageBitmap(View child, Transformation t, int rotationAngle) {
		mCamera.save();
		Matrix imageMatrix = t.getMatrix();
		int imageHeight = child.getHeight();
		int imageWidth = child.getWidth();
		int rotation = Math.abs(rotationAngle);
		// Every child is pushed 100 along Z. Below the cap, mMaxZoom + 1.5·angle is added, giving
		// a net Z of −20 at 0°, 25 at 30° and 100 at the 60° cap, so Z grows with the angle.
		mCamera.translate(0.0f, 0.0f, 100.0f);
		if (rotation < mMaxRotationAngle) {
			float zoomAmount = (float) (mMaxZoom + (rotation * 1.5));
			mCamera.translate(0.0f, 0.0f, zoomAmount);
		}
		mCamera.rotateY(rotationAngle);
		mCamera.getMatrix(imageMatrix);
		// Moving to and from the child's centre makes the rotation pivot about the centre instead
		// of the top-left corner.
		imageMatrix.preTranslate(-(imageWidth / 2), -(imageHeight / 2));
		imageMatrix.postTranslate((imageWidth / 2), (imageHeight / 2));
		// Pairs with save, so one child's translations and rotation don't accumulate into the next
		// child's.
		mCamera.restore();
	}
}
