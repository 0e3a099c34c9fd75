/*
 * Builds a content view by inflating a header layout and a body layout into a new vertical
 * LinearLayout, header first. Activities pass the result to setContentView and then look up views
 * such as the header's title by id.
 */
package com.cyraria.andriod.activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Helper that stacks a title layout above a content layout in one vertical LinearLayout.
 */
public class ActivityHeader extends Activity {
	/**
	 * Both static fields are overwritten on every call with the inflater of the activity passed
	 * in.
	 */
	private static LayoutInflater listlayout;
	private static LayoutInflater layoutinflate;
	
	/**
	 * title and resource are layout resource ids; both views are inflated without a parent and
	 * added in that order.
	 */
	public static LinearLayout title(Activity activity,int title,int resource) {
		LinearLayout linearlayout = new LinearLayout(activity);
		linearlayout.setOrientation(LinearLayout.VERTICAL);
		layoutinflate=activity.getLayoutInflater();
		listlayout=activity.getLayoutInflater();
		View v1 = layoutinflate.inflate(title,null);				
		View v2 = listlayout.inflate(resource,null);	
		linearlayout.addView(v1);
	   
	    linearlayout.addView(v2);
        return linearlayout;
    }
}
