package com.cyraria.andriod.activity.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.cyraria.andriod.activity.R;
import com.cyraria.andriod.util.SystemUtil;

public class CommonDialog {
	/**
	 * 打开对话框
	 * 
	 * @param activity
	 *            当前activity
	 * @param lable
	 *            标题
	 * @param value
	 *            内容
	 * @param actionCallback
	 *            回调函数
	 * @param isNum
	 *            是否是数字
	 */
	public static void openDialog(final Activity activity, String lable,
			String value, final ActionCallback actionCallback, boolean isNum) {
		// Uses the plain text layout; the layout must contain common_dialog_value.
		commonDialog(activity, lable, value, R.layout.common_dialog,
				actionCallback, isNum);
	}

	/**
	 * 打开密码框
	 * 
	 * @param activity
	 *            当前activity
	 * @param lable
	 *            标题
	 * @param value
	 *            内容
	 * @param actionCallback
	 *            回调函数
	 * @param isNum
	 *            是否是数字
	 */
	public static void openPasswordDialog(final Activity activity, String lable,
			String value, final ActionCallback actionCallback, boolean isNum) {
		// Same flow as openDialog, with a layout for password entry that must also contain
		// common_dialog_value.
		commonDialog(activity, lable, value, R.layout.common_password_dialog,
				actionCallback, isNum);
	}

	/**
	 * 对话框
	 * 
	 * @param activity
	 *            activity
	 * @param lable
	 *            标题
	 * @param value
	 *            值
	 * @param dialoglayout
	 *            对话框layout
	 * @param actionCallback
	 *            回调函数
	 * @param isNum
	 *            是否是数字
	 */
	private static void commonDialog(final Activity activity, String lable,
			String value, int dialoglayout,
			final ActionCallback actionCallback, boolean isNum) {
		final LayoutInflater inflater = LayoutInflater.from(activity);
		// No parent is passed, because the AlertDialog becomes the view's container.
		View commonDialogView = inflater.inflate(dialoglayout, null);
		final EditText valueEntryView = (EditText) commonDialogView
				.findViewById(R.id.common_dialog_value);
		if (isNum) {
			// Switches the field to digits only; without isNum it keeps the layout's own input
			// type.
			valueEntryView.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
		valueEntryView.setText(value);
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// The callback runs only on confirm; cancel closes the dialog without calling it.
				actionCallback.callback(SystemUtil.isStrNull(valueEntryView
						.getText()));
			}
		};
		new AlertDialog.Builder(activity).setTitle(lable)
				.setView(commonDialogView)
				.setNegativeButton(activity.getString(R.string.common_dialog_cancel), null)
				.setPositiveButton(activity.getString(R.string.common_dialog_confirm),
						onClickListener).show();
	}

	/**
	 * 打开spinner对话框
	 * 
	 * @param activity
	 *            activity
	 * @param lable
	 *            标题
	 * @param value
	 *            值
	 * @param actionCallback
	 *            回调函数
	 */
	public static void openSpinnerDialog(final Activity activity, String lable,
			String value[], String selected,
			final ActionCallback actionCallback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// lable and selected are not applied; the callback gets the tapped index as a decimal
		// string, such as "2" for the third item.
		builder.setItems(value, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				actionCallback.callback(which + "");
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * 打开对话框
	 * 
	 * @param activity
	 *            当前activity
	 * @param title
	 *            标题
	 * @param value
	 *            内容
	 */
	public static void openDialogView(final Activity activity, String title,
			String value) {
		// A message box with a single button, which only closes the dialog.
		new AlertDialog.Builder(activity).setTitle(title).setMessage(value)
				.setNegativeButton(activity.getString(R.string.common_dialog_confirm), null).show();
	}
}
