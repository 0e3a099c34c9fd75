/*
 * Lets the user adjust a four-corner outline over a photo and sends the corners to OpenCVLib for
 * processing. onCreate decodes the image passed in the Intent and records its pixel size in opts.
 * Once the view is laid out, viewInited asks OpenCVLib.pimage for starting corners and maps them
 * from image pixels to screen pixels. CutImageView drags the nearest corner within fixed bounds.
 * The next button starts ImageThread, which maps the corners back to image pixels, calls
 * OpenCVLib.himage and reports through toastHandler.
 */
package com.cyraria.andriod.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyraria.andriod.util.PicUtil;
import com.opencv.util.OpenCVLib;

import dalvik.system.VMRuntime;

import java.io.File;
import java.io.InputStream;

public class UserAddVIPActivity extends BaseActivity {

    /**
     * Share of the heap the Dalvik runtime is asked to keep in use; applied in onCreate.
     */
    private final static float TARGET_HEAP_UTILIZATION = 0.75f;

	CutImageView imageView;
	
	String imgPath,facePath,backPath;

	TextView tv;

	InputStream in;

	boolean read = false;

	/**
	 * Dash pattern for the outline: 5 px drawn, 5 px gap, repeated, with the pattern offset by 1
	 * px.
	 */
	PathEffect effects = new DashPathEffect(new float[] { 5, 5, 5, 5}, 1);
	/**
	 * Drag limits used by touch_move; bottomX is computed but touch_move uses sWidth-5 for the
	 * right edge.
	 */
	float topX,topY,bottomX,bottomY;
	
	/**
	 * Corner positions in screen pixels. They stay at 1 until viewInited fills them from the
	 * detected points.
	 */
	float topLeftX = 1, topLeftY = 1, topRightX = 1, topRightY = 1, bottomLeftX = 1, bottomLeftY = 1, bottomRightX = 1, bottomRightY = 1;

	ProgressDialog reshProDialog;
	
	BitmapFactory.Options opts = new BitmapFactory.Options();
	
	Bitmap bm;
	Paint paint;
	Path path;
	String pointsText;
	
	/**
	 * Screen width, usable height below the title and status bars, the displayed image height and
	 * the empty band above the image, all in pixels.
	 */
	float sWidth,sHeight,realHeight,black;
	
	Button nexBtn;
	
    /**
     * Created on the main thread, so ImageThread's messages are handled on the UI thread: 0 means
     * success, 1 means failure.
     */
    Handler toastHandler = new Handler() {
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		if(msg.what == 0){
    			if (reshProDialog != null && !isFinishing()) {
    				reshProDialog.dismiss();
    			}    			
    			// With a back image, imgPath already equals backPath (set in onCreate), so "path"
    			// and "backpath" both carry the back image.
    			Intent intent=new Intent();
    			intent.setClass(UserAddVIPActivity.this, ConfimVIPFaceImageActivity.class);
    			intent.putExtra("path", imgPath);
    			if(backPath!=null){
    				intent.putExtra("facepath", facePath);
    				intent.putExtra("backpath", imgPath);
    			}
    			startActivity(intent);
    			finish();
    		}else if(msg.what == 1){
    	     	if (reshProDialog != null && !isFinishing()) {
    				reshProDialog.dismiss();
    			}      	
            	Toast.makeText(UserAddVIPActivity.this, getString(R.string.image_error), Toast.LENGTH_SHORT).show();	
    		}
    	   }
    };
    
	static {
		// loading opencv so library
		OpenCVLib.init();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
    	 // Asks the Dalvik runtime for a 10 MB minimum heap before any bitmap is decoded.
    	 VMRuntime.getRuntime().setMinimumHeapSize(10*1024*1024); 
   
		 super.onCreate(savedInstanceState);

    	 VMRuntime runtime = VMRuntime.getRuntime(); 
    	  /*设置内存限制为自动预计大小的75% */
    	 runtime.setTargetHeapUtilization(TARGET_HEAP_UTILIZATION); 
		
		// custom title bar, full screen
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		Bundle extras = getIntent().getExtras();
		
		if (extras != null) {
			// A "backpath" extra replaces imgPath, so the back image is the one shown and
			// processed while the face path is kept for the next screen.
			imgPath = extras.getString("path");
			backPath = extras.getString("backpath");
			if(backPath!=null){
				imgPath=backPath;
				facePath = extras.getString("facepath");
			}
			
			try{
				File data=new File(imgPath);
				bm = PicUtil.resizePicForOpencv(data);
	 			// Bounds-only decode: only opts.outWidth and opts.outHeight are filled, and
	 			// viewInited and ImageThread rely on them for coordinate mapping.
	 			opts.inJustDecodeBounds = true;  
	 			BitmapFactory.decodeFile(data.getAbsolutePath(),opts);
			}catch(OutOfMemoryError e) {
				// On OutOfMemoryError any partly built bitmap is freed, and bm then reads null.
				if (bm != null && !bm.isRecycled()) {
					bm.recycle();
					bm = null;
				}
				
			}
			if(bm==null){
				finish();
			}
			
			imageView=new CutImageView(this);
			imageView.setImageBitmap(bm);
			// Deferred until the view is attached and laid out, so the window frame and
			// content-view top that viewInited measures are known.
			imageView.post(new Runnable() {
				@Override
				public void run() {
					viewInited();
				}
			});
			
			setContentView(imageView);
			 
	    	getWindow().setFeatureInt(
	    	        Window.FEATURE_CUSTOM_TITLE, R.layout.title);
			nexBtn=(Button)findViewById( R.id.title_button);
			nexBtn.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					
					reshProDialog = ProgressDialog.show(
							UserAddVIPActivity.this, null,
							getString(R.string.image_toast), true, true);
					nexBtn.setEnabled(false);
					// Clearing the path removes the dashed outline while the image is processed;
					// disabling the button stops a second thread from starting.
					path.reset();
					new ImageThread().start();
				}});			
		}
		tv=(TextView)findViewById( R.id.title_text);		
		tv.setText(getString(R.string.cutImage_title));
	}
	
	private void viewInited()
	{	
		Rect frame = new Rect();
		Window window = getWindow();

		// The visible frame's top is the status bar height; the content view's top minus that is
		// taken as the title bar height.
		imageView.getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		int contentViewTop = 
		window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
		int titleBarHeight = contentViewTop - statusBarHeight;
		
		// Expects at least eight comma-separated numbers in image pixels: top-left x,y, top-right,
		// bottom-left, bottom-right.
		pointsText=OpenCVLib.pimage(imgPath);
		path = new Path();
		String[] points=pointsText.split(",");
		
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(3);
		paint.setColor(Color.GREEN);
		paint.setPathEffect(effects);;	
		
		sWidth=getWindowManager().getDefaultDisplay().getWidth();
		sHeight=getWindowManager().getDefaultDisplay().getHeight()-titleBarHeight-statusBarHeight;
		// The image is assumed to fill the screen width and sit centred vertically. Example:
		// 800x600 image, sWidth 480, sHeight 700 gives realHeight 360 and black 170.
		realHeight=sWidth*((float)opts.outHeight/opts.outWidth);
		black=(sHeight-realHeight)/2;
		
		topLeftX=Float.parseFloat(points[0]);
		// Image pixels to screen pixels: x is scaled by sWidth/outWidth, y by realHeight/outHeight
		// and shifted down by black. Example: (400,300) becomes (240,350). Negative results are
		// set to 0 for every coordinate.
		topLeftX=topLeftX/opts.outWidth*sWidth;
		if(topLeftX<0){
			topLeftX=0;
		}
		topLeftY=Float.parseFloat(points[1]);
		topLeftY=topLeftY/opts.outHeight*realHeight+black;
		if(topLeftY<0){
			topLeftY=0;
		}
		topRightX=Float.parseFloat(points[2]);
		topRightX=topRightX/opts.outWidth*sWidth;
		if(topRightX<0){
			topRightX=0;
		}
		topRightY=Float.parseFloat(points[3]);
		topRightY=topRightY/opts.outHeight*realHeight+black;
		if(topRightY<0){
			topRightY=0;
		}
		bottomLeftX=Float.parseFloat(points[4]);
		bottomLeftX=bottomLeftX/opts.outWidth*sWidth;
		if(bottomLeftX<0){
			bottomLeftX=0;
		}
		bottomLeftY=Float.parseFloat(points[5]);
		bottomLeftY=bottomLeftY/opts.outHeight*realHeight+black;
		if(bottomLeftY<0){
			bottomLeftY=0;
		}
		bottomRightX=Float.parseFloat(points[6]);
		bottomRightX=bottomRightX/opts.outWidth*sWidth;
		if(bottomRightX<0){
			bottomRightX=0;
		}
		bottomRightY=Float.parseFloat(points[7]);
		bottomRightY=bottomRightY/opts.outHeight*realHeight+black;
		if(bottomRightY<0){
			bottomRightY=0;
		}
		
		// 1/opts.outWidth is integer division, so it is 0 for any width above 1 and topX is 5.
		// topY is black+5, so with black 170 and realHeight 360 drags stay between y 175 and y
		// 525.
		topX=1/opts.outWidth*sWidth+5;
		topY=1/opts.outHeight*realHeight+black+5;
		bottomX=sWidth+black-5;
		bottomY=realHeight+black-5;
		
		// A null event draws the starting outline without moving any corner.
		imageView.touch_move(null);
	}
	
	class CutImageView extends ImageView{
		
		/**
		 * Selected corner: 0 none yet, 1 top-left, 2 top-right, 3 bottom-left, 4 bottom-right. It
		 * is never reset to 0 after the first touch.
		 */
		int i=0;
		
		float lastX, lastY, newX, newY;	
		
		public CutImageView(Context context) {
			super(context);
			this.setFocusable(true);
	        this.setFocusableInTouchMode(true);
		}
		 
	    @Override
	    protected void onDraw(Canvas canvas) {
	        super.onDraw(canvas);	
	        if (path != null && paint != null) {
	        	canvas.drawPath(path, paint);
	        }
	    }
		
		/**
		 * Picks the corner closest to the touch using spacing. Strict less-than means ties go to
		 * the earlier corner in the order TL, TR, BL, BR. It also stores the touch as the
		 * reference point for the next move.
		 */
		private void touch_start(MotionEvent event, float x, float y) {
			float lt=spacing(event,topLeftX,topLeftY);
			float rt=spacing(event,topRightX,topRightY);
			float lb=spacing(event,bottomLeftX,bottomLeftY);
			float rb=spacing(event,bottomRightX,bottomRightY);
			
			// pick the corner nearest to the touch
			float tmp=lt;
			i=1;
			if(rt<tmp){
				tmp=rt;
				i=2;
			}
			if(lb<tmp){
				tmp=lb;
				i=3;
			}
			if(rb<tmp){
				tmp=rb;
				i=4;
			}
			
			lastX = event.getX();
			lastY = event.getY();
		}
		
		/**
		 * Moves the selected corner by the finger's change since the last event. Example: a corner
		 * at (100,200) with last touch (110,210) and current touch (130,205) moves to (120,195).
		 * The result is clamped to the drag limits. Then the four edges TL-TR, TL-BL, BR-TR and
		 * BR-BL are rebuilt, and the new corner is stored.
		 */
		private void touch_move(MotionEvent event) {
			if(path==null) return;
			
			path.reset();

			if(i==0||event==null){
				path.moveTo(topLeftX, topLeftY);
				path.lineTo(topRightX, topRightY);
				
				path.moveTo(topLeftX, topLeftY);
				path.lineTo(bottomLeftX, bottomLeftY);
				
				path.moveTo(bottomRightX, bottomRightY);
				path.lineTo(topRightX, topRightY);
				
				path.moveTo(bottomRightX, bottomRightY);
				path.lineTo(bottomLeftX, bottomLeftY);
				
				// Only this branch redraws by itself; moves that come from touches are redrawn by
				// onTouchEvent.
				invalidate();
			}else if (i==1) {
				
				newX=topLeftX-(lastX-event.getX());
				newY=topLeftY-(lastY-event.getY());
				if(newX<=topX){
					newX=topX;
				}
				if(newX>=sWidth-5){
					newX=sWidth-5;
				}
				if(newY<=topY){
					newY=topY;
				}
				if(newY>=bottomY){
					newY=bottomY;
				}
					
				path.moveTo(newX, newY);
				path.lineTo(topRightX, topRightY);
				
				path.moveTo(newX, newY);
				path.lineTo(bottomLeftX, bottomLeftY);
				
				path.moveTo(bottomRightX, bottomRightY);
				path.lineTo(topRightX, topRightY);
				
				path.moveTo(bottomRightX, bottomRightY);
				path.lineTo(bottomLeftX, bottomLeftY);
				
				topLeftX=newX;
				topLeftY=newY;
				
			} else if (i==2) {
				newX=topRightX-(lastX-event.getX());
				newY=topRightY-(lastY-event.getY());
				
				if(newY<=topY){
					newY=topY;
				}
				if(newX<=topX){
					newX=topX;
				}
				if(newX>=sWidth-5){
					newX=sWidth-5;
				}
				if(newY>=bottomY){
					newY=bottomY;
				}
				
				path.moveTo(newX, newY);
				path.lineTo(topLeftX, topLeftY);
				
				path.moveTo(newX, newY);
				path.lineTo(bottomRightX, bottomRightY);
				
				path.moveTo(bottomLeftX, bottomLeftY);
				path.lineTo(topLeftX, topLeftY);
				
				path.moveTo(bottomLeftX, bottomLeftY);
				path.lineTo(bottomRightX, bottomRightY);
				
				topRightX=newX;
				topRightY=newY;
				
			} else if(i==3){
				newX=bottomLeftX-(lastX-event.getX());
				newY=bottomLeftY-(lastY-event.getY());
				
				if(newY>=bottomY){
					newY=bottomY;
				}
				if(newY<=topY){
					newY=topY;
				}
				if(newX<=topX){
					newX=topX;
				}
				if(newX>=sWidth-5){
					newX=sWidth-5;
				}
				
				path.moveTo(newX, newY);
				path.lineTo(topLeftX, topLeftY);
				
				path.moveTo(newX, newY);
				path.lineTo(bottomRightX, bottomRightY);
				
				path.moveTo(topRightX, topRightY);
				path.lineTo(topLeftX, topLeftY);
				
				path.moveTo(topRightX, topRightY);
				path.lineTo(bottomRightX, bottomRightY);
				
				bottomLeftX=newX;
				bottomLeftY=newY;
				
			} else if(i==4){
				newX=bottomRightX-(lastX-event.getX());
				newY=bottomRightY-(lastY-event.getY());
				
				if(newY>=bottomY){
					newY=bottomY;
				}
				if(newY<=topY){
					newY=topY;
				}
				if(newX<=topX){
					newX=topX;
				}
				if(newX>=sWidth-5){
					newX=sWidth-5;
				}
				
				path.moveTo(newX, newY);
				path.lineTo(topRightX, topRightY);
				
				path.moveTo(newX, newY);
				path.lineTo(bottomLeftX, bottomLeftY);
				
				path.moveTo(topLeftX, topLeftY);
				path.lineTo(topRightX, topRightY);
				
				path.moveTo(topLeftX, topLeftY);
				path.lineTo(bottomLeftX, bottomLeftY);
				
				bottomRightX=newX;
				bottomRightY=newY;
			}
			
			// Updating the reference point after each move makes the next delta relative to this
			// event rather than the initial touch.
			if(event!=null){
				lastX = event.getX();
				lastY = event.getY();
			}
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {	
	        float x = event.getX();
	        float y = event.getY();
	 
	        switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	        		touch_start(event,x, y);
	                invalidate();
	                break;
	            case MotionEvent.ACTION_MOVE:
	        		touch_move(event);
	                invalidate();
	                break;
	            case MotionEvent.ACTION_UP:
	                break;
	        }
	        // Returning true for every action keeps MOVE events coming after DOWN.
	        return true;
		}
	}
	
	/**
	 * Euclidean distance from the touch point to (x,y); the ternaries take absolute differences
	 * before squaring.
	 */
	private float spacing(MotionEvent event, float x, float y) {
		double temp_A = event.getX() > x ? event.getX() - x : x- event.getX();

		double temp_B = event.getY() > y ? event.getY() - y : y- event.getY();

		return (float) Math.sqrt(temp_A * temp_A + temp_B * temp_B);
	}

	protected void onStop() {
		// Leaving the screen runs the same teardown as onDestroy: the activity finishes and the
		// bitmap is recycled.
		onDestroy();
	};

	protected void onDestroy() {
		finish();
		// Recycling frees the bitmap's pixel memory at once; bm is set to null so the isRecycled
		// check is not repeated on a stale bitmap.
		if (bm != null && !bm.isRecycled()) {
			bm.recycle();
			bm = null;
		}

		super.onDestroy();
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
			// A first Back press returns to UserAddVIPFcaeImageActivity. The method returns false
			// for every key, so the event is not marked as consumed.
			if ((keyCode == KeyEvent.KEYCODE_BACK)&& (event.getRepeatCount() == 0)) {
				Intent intent=new Intent();
				intent.setClass(UserAddVIPActivity.this, UserAddVIPFcaeImageActivity.class);
				startActivity(intent);
				finish();
			}
			return false;
	}
	
	class ImageThread extends Thread{
		public void run() {
			try{
				// Inverse of the mapping in viewInited: remove the black offset, then scale back
				// to image pixels. Example: screen (240,350) becomes image (400,300) for the
				// 800x600 case.
				float topLeftx1=topLeftX/sWidth*opts.outWidth;
				float topLefty1=(topLeftY-black)/realHeight*opts.outHeight;
				
				float topRightx1=topRightX/sWidth*opts.outWidth;
				float topRighty1=(topRightY-black)/realHeight*opts.outHeight;
				
				float bottomLeftx1=bottomLeftX/sWidth*opts.outWidth;
				float bottomLefty1=(bottomLeftY-black)/realHeight*opts.outHeight;
				
				float bottomRightx1=bottomRightX/sWidth*opts.outWidth;
				float bottomRighty1=(bottomRightY-black)/realHeight*opts.outHeight;
				
				// Any Exception thrown here or in the mapping above is reported as message 1, so
				// the handler closes the dialog and shows the error toast instead of moving on.
				OpenCVLib.himage(topLeftx1, topLefty1, topRightx1, topRighty1,bottomLeftx1,bottomLefty1, bottomRightx1 , bottomRighty1);

				toastHandler.sendEmptyMessage(0);
			}catch(Exception e){
				toastHandler.sendEmptyMessage(1);
			}
		};		
	}
}
