/*
 * A RadioButton that, when tapped, hides the soft keyboard and opens or closes a full-screen
 * PopupWindow anchored at the bottom centre of its parent; picking an item in the popup informs
 * the hosting activity and then the given listener. The static currentButton, preButton and
 * tempButton are shared by every instance and record which button of the group was checked before,
 * so closing the popup without a pick can check that earlier button again. InitMenu must run after
 * the button is attached to its RadioGroup, because it installs the group's checked-change
 * listener, and the hosting context must be a MainPageTabActivity.
 */
package com.cyraria.andriod.ui;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cyraria.andriod.activity.MainPageTabActivity;
import com.cyraria.andriod.activity.R;

public class PopMenuRadio extends RadioButton {
	private PopupWindow mPopupWindow;
	private MainPageTabActivity mContext;
	/**
	 * Shared by all instances: currentButton is the last checked button that counts as a real
	 * selection, preButton the one to re-check when the popup closes without a pick, and
	 * tempButton the button the group checked most recently.
	 */
	private static RadioButton currentButton;
	private static RadioButton preButton;
	private static RadioButton tempButton;
	// 点击popmenu item会消失
	private boolean isCilckPopMenu = false;

	public PopMenuRadio(Context context) {
		super(context);
		// The cast throws ClassCastException if the view is created with any context other than a
		// MainPageTabActivity; the same holds for each constructor.
		this.mContext = (MainPageTabActivity) context;
	}
	public PopMenuRadio(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = (MainPageTabActivity) context;
	}
	public PopMenuRadio(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = (MainPageTabActivity) context;
	}
	public interface OnMenuClickListener {
		void onClick(int id);
	}
	/**
	 * popmenu view设置tag="T_BG" 可以实现点击PopMenu 空白区域关闭PopMenu
	 * 
	 * @param resLayout
	 * @param resId2
	 * @param listener
	 */
	public void InitMenu(int resLayout, int[] resId2,
			final OnMenuClickListener listener) {
		// Inflates the layout with no parent, then passes the view to the overload below.
		View v = LayoutInflater.from(mContext).inflate(resLayout, null);
		InitMenu(v, resId2, listener);
	}
	/**
	 * 初始化菜单
	 * 
	 * @param contentView
	 * @param itemId
	 *            需要设置监听的id
	 * @param listener
	 */
	public void InitMenu(View contentView, int[] itemId,
			final OnMenuClickListener listener) {

		if (contentView != null) {
			mPopupWindow = new PopupWindow(contentView,
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setFocusable(true);
			mPopupWindow.setTouchable(true);
			// A PopupWindow needs a background drawable to close on an outside touch or the back
			// key.
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			final Button[] button = new Button[itemId.length];
			OnClickListener btnListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					// contentView 丧失焦点/Touch事件,消失View
					if (!"T_BG".equals(v.getTag())) {
						// The flag is set before dismiss because the dismiss listener reads it to
						// tell a pick from a cancel, then clears it.
						isCilckPopMenu = true;
						mPopupWindow.dismiss();
						// After a pick, this button becomes the one to restore on a later cancel.
						// The activity clears its other items and records this button's id, and
						// only then is the listener called with the clicked item's id.
						preButton = PopMenuRadio.this;
						mContext.cleanAllItem(getId());
						mContext.setCurrentId(getId());
						listener.onClick(v.getId());
						// tempButton normally holds this button here, set by the group listener
						// when the tap checked it; that listener leaves currentButton alone for
						// popup buttons.
						currentButton = tempButton;
					} else {
						// A tap on the T_BG background only closes the window; the dismiss
						// listener then re-checks the previous button.
						mPopupWindow.dismiss();
					}
				}
			};
			// Touch事件,消失View
			for (int i = 0; i < itemId.length; i++) {
				// Every id in itemId must resolve to a Button inside contentView; otherwise this
				// line fails with NullPointerException or ClassCastException.
				button[i] = (Button) contentView.findViewById(itemId[i]);
				button[i].setOnClickListener(btnListener);
			}
			// Tagging the root lets the shared listener tell a background tap from an item tap.
			contentView.setTag("T_BG");
			contentView.setOnClickListener(btnListener);

			// Replaces any click listener on this button. The group cast after this block requires
			// the direct parent to be a RadioGroup, and it replaces that group's single
			// checked-change listener.
			this.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						InputMethodManager in = (InputMethodManager) mContext
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						// getCurrentFocus returns null when nothing has focus; the resulting
						// NullPointerException is caught, so the popup still toggles.
						in.hideSoftInputFromWindow(mContext.getCurrentFocus()
								.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
					if (mPopupWindow != null) {
						if (!mPopupWindow.isShowing()) {
							// getDimension returns pixels as a float, and the cast truncates the
							// fraction; the value is the popup's offset from the bottom edge.
							int magin = (int) mContext.getResources()
									.getDimension(R.dimen.pop_menu_magine);
							mPopupWindow.showAtLocation(
									(View) PopMenuRadio.this.getParent(),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, magin);
							mPopupWindow.update();
						} else {
							// A second tap while the popup is open closes it, and that counts as a
							// cancel.
							mPopupWindow.dismiss();
						}
					}
				}
			});
			((RadioGroup)PopMenuRadio.this.getParent())
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							// Runs on every check change in the group, including those made by
							// setChecked in the dismiss listener. Example: with button A current,
							// checking this popup button sets preButton to A and tempButton to
							// this button, and currentButton stays A.
							preButton = currentButton;
							tempButton = (RadioButton) group.findViewById(checkedId);
							if (!(tempButton instanceof PopMenuRadio)) {
								currentButton = tempButton;
							}
						}
					});
			mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// A back key, background tap or second tap re-checks preButton, so the group
					// shows the earlier selection again; after a pick the flag is only reset.
					if (!isCilckPopMenu && preButton != null) {// 点击back，or 点击popmenu空白区域
						// 消失MenuPo，和loadPreButton比较,设置为true
						preButton.setChecked(true);
						// 当前的button图像显示为昨旧的button
					} else {
						isCilckPopMenu = false;
					}
				}
			});
		} else {
			Log.w("PopMenuRadio", "contentView == null");
		}
	}
	public void setDefaultRaioButton(RadioButton rb) {
		// Seeds the shared current button, so the first cancel before any other check still has a
		// button to restore.
		currentButton = rb;
	}
}
