/*
 * Writes each uncaught exception's stack trace to a timestamped log file in the directory given by
 * LogcatHelper, then passes it on to whichever handler was installed before. A single eagerly
 * created instance is shared, and init must run first so that the path and the previous handler
 * are set.
 */
package com.solrolin.framework;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * 捕获未处理的异常，写入Error目录
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private String path;

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		path = LogcatHelper.getInstance(context).getPath();
		// The previous default is saved before this handler replaces it, so the normal crash
		// handling still runs afterwards.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			// Two crashes in the same second get the same name, and FileOutputStream truncates, so
			// the second log replaces the first.
			PrintStream out = new PrintStream(new FileOutputStream(new File(path, "crash-"
					+ ObjectUtils.getFileName() + ".log")));
			out.println(ObjectUtils.getDateEN());
			ex.printStackTrace(out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
