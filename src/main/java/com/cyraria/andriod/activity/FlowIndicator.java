package com.cyraria.andriod.activity;

/**
 * This interface provides callbacks for an indicator view to observe scrolling
 * changes of the ViewFlow.
 * 
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	/**
	 * Only {@link ViewFlow} should call this.
	 * 
	 * @param v
	 */
	 void setViewFlow(ViewFlow v);

	/**
	 * Signifies scrolling of the hosted {@link ViewFlow} changed.
	 * 
	 * @param h
	 *            The now visible offset on the x-axis of the ViewFlow.
	 * @param v
	 *            The now visible offset on the y-axis of the ViewFlow.
	 * @param oldh
	 *            The previous visible offset on the x-axis of the ViewFlow.
	 * @param oldv
	 *            The previous visible offset on the y-axis of the ViewFlow.
	 */
	void onScrolled(int h, int v, int oldh, int oldv);

}
