/*
 * Stores user settings as a properties file on external storage. Every read reloads the file.
 * Every write loads it, changes one key and rewrites the whole file, so values persist across app
 * restarts.
 */
package com.cyraria.andriod.util;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * 用户设置的键值文件（SD卡 .dwcache/config.properties）
 */
public class FileStreamUtil {

	private static File getFile() {
		return new File(Environment.getExternalStorageDirectory(), ".dwcache/config.properties");
	}

	private static Properties load() {
		Properties p = new Properties();
		InputStream is = null;
		try {
			// A missing or unreadable file gives empty properties, so readValue returns null.
			if (getFile().exists()) {
				is = new FileInputStream(getFile());
				p.load(is);
			}
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			try {
				if (is != null) is.close();
			} catch (Exception e) {
				SystemUtil.Log(e);
			}
		}
		return p;
	}

	// 没有时返回null
	public static String readValue(String key) {
		return load().getProperty(key);
	}

	public static void writeValue(String key, String value) {
		Properties p = load();
		p.setProperty(key, value);
		OutputStream os = null;
		try {
			// Creates the .dwcache directory on the first write.
			getFile().getParentFile().mkdirs();
			os = new FileOutputStream(getFile());
			// The file is written with no header comment.
			p.store(os, null);
		} catch (Exception e) {
			SystemUtil.Log(e);
		} finally {
			try {
				if (os != null) os.close();
			} catch (Exception e) {
				SystemUtil.Log(e);
			}
		}
	}
}
