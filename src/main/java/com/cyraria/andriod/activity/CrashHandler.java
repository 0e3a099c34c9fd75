/*
 * A single instance is installed by init as the default uncaught-exception handler, keeping the
 * previous handler. Each crash is logged, its stack trace is written to a private file named
 * crash-<millis>.cr, and it is then passed to the previous handler. sendPreviousReportsToServer
 * reads every .cr file in the files directory, logs it and deletes it. Without init, report
 * writing fails and is only logged, and the reader returns early.
 */
package com.cyraria.andriod.activity;

import android.content.Context;

import com.cyraria.andriod.util.SystemUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 未捕获异常处理：把异常堆栈写成报告文件，再交给系统默认的处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String CRASH_REPORTER_EXTENSION = ".cr";
	private static CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public void uncaughtException(Thread thread, Throwable ex) {
		SystemUtil.Log(ex);
		saveCrashInfoToFile(ex);
		// Hands the crash to the previously installed handler so it still runs; if none existed,
		// nothing further happens here.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	// 保存错误报告
	private void saveCrashInfoToFile(Throwable ex) {
		try {
			StringWriter info = new StringWriter();
			ex.printStackTrace(new PrintWriter(info));
			FileOutputStream out = mContext.openFileOutput("crash-" + System.currentTimeMillis()
					+ CRASH_REPORTER_EXTENSION, Context.MODE_PRIVATE);
			// Written as UTF-8 to match how sendPreviousReportsToServer decodes the file.
			out.write(info.toString().getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			SystemUtil.Log(e);
		}
	}

	/**
	 * 把以前保存的错误报告写到日志里，然后删除
	 */
	public void sendPreviousReportsToServer() {
		if (mContext == null) {
			return;
		}
		File[] reports = mContext.getFilesDir().listFiles();
		if (reports == null) {
			return;
		}
		for (File report : reports) {
			if (report.getName().endsWith(CRASH_REPORTER_EXTENSION)) {
				try {
					FileInputStream in = new FileInputStream(report);
					// The buffer is sized to the file length and filled by a single read; the int
					// cast limits this to files under 2 GB.
					byte[] data = new byte[(int) report.length()];
					in.read(data);
					in.close();
					SystemUtil.Log("CrashHandler", new String(data, "UTF-8"), "e");
				} catch (Exception e) {
					SystemUtil.Log(e);
				}
				// The file is deleted even if reading failed, so a broken report isn't retried on
				// every call.
				report.delete();
			}
		}
	}
}
