/*
 * Checks whether a package is installed, copies an installer package from assets into the private
 * files directory, and starts the system installer on it. retrieveApkFromAssets has to write the
 * file before installApp runs. installApp keeps only the file name and passes a PluginFileProvider
 * URI, and that provider reads names from the same getFilesDir() the copy writes to.
 */
package com.symebex.uppay;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.cyraria.andriod.util.SystemUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 支付插件的安装：是否已装、从assets取出安装包、调起系统安装
 */
public class UPPayUtils {

	public static boolean checkApkExist(Context context, String packageName) {
		if (packageName == null || "".equals(packageName)) {
			return false;
		}
		try {
			// GET_UNINSTALLED_PACKAGES also matches packages that were removed but kept their
			// data. Any match counts as present, and NameNotFoundException means absent.
			context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean retrieveApkFromAssets(Context context, String fileName, String path) {
		try {
			InputStream is = context.getAssets().open(fileName);
			FileOutputStream fos = new FileOutputStream(new File(context.getFilesDir(), path));
			byte[] temp = new byte[1024];
			int i;
			// The loop ends when read returns -1 at the end of the stream. An existing file with
			// the same name is overwritten.
			while ((i = is.read(temp)) > 0) {
				fos.write(temp, 0, i);
			}
			fos.close();
			is.close();
			return true;
		} catch (Exception e) {
			SystemUtil.Log(e);
			return false;
		}
	}

	public static void installApp(Context context, String filePath) {
		// 安装包在私有目录：经PluginFileProvider授权给安装程序读取
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(PluginFileProvider.getUri(context, new File(filePath).getName()), "application/vnd.android.package-archive");
		// NEW_TASK lets a non-Activity context start the installer. The read grant lets the
		// installer open the content URI.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(intent);
	}
}
