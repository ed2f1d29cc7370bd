/*
 * Copies this process's logcat output into a log file. getInstance builds one shared helper, which
 * picks a directory (external storage when mounted, otherwise the app's files directory) and
 * records the process id. start launches a LogDumper thread that runs logcat through a shell and
 * appends matching lines, each prefixed by ObjectUtils.getDateEN(). stop only clears a flag that
 * the thread checks around each readLine, so the thread ends after logcat next emits a line or its
 * stream closes.
 */
package com.solrolin.framework;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 用于纪录日志的一个帮助类
 */
public class LogcatHelper {

	private static LogcatHelper INSTANCE = null;
	/**
	 * Static, so the path from the latest init call is the one used by every later start.
	 */
	private static String PATH_LOGCAT;
	private LogDumper mLogDumper = null;
	private int mPId;

	/**
	 * 初始化目录
	 */
	public void init(Context context) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {// 优先保存到SD卡中
			PATH_LOGCAT = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + File.separator + "Error";
		} else {// 如果SD卡不存在或无法使用，则保存到应用内部目录
			PATH_LOGCAT = context.getFilesDir().getAbsolutePath()
					+ File.separator + "Error";
		}
		File file = new File(PATH_LOGCAT);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	public static LogcatHelper getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new LogcatHelper(context);
		}
		return INSTANCE;
	}

	private LogcatHelper(Context context) {
		init(context);
		// The pid is kept as the filter for the dumper's grep and line check.
		mPId = android.os.Process.myPid();
	}

	public String getPath() {
		return PATH_LOGCAT;
	}

	public void start() {
		if (mLogDumper == null) {
			// The dumper opens its "GPS-" + ObjectUtils.getFileName() + ".log" file in its
			// constructor, so the file is created here, before the thread runs.
			mLogDumper = new LogDumper(String.valueOf(mPId), PATH_LOGCAT);
			mLogDumper.start();
		}
	}

	public void stop() {
		// Clearing the reference lets a later start create a fresh dumper and a new file while the
		// old thread winds down on its own.
		if (mLogDumper != null) {
			mLogDumper.stopLogs();
			mLogDumper = null;
		}
	}

	private class LogDumper extends Thread {

		private Process logcatProc;
		private BufferedReader mReader = null;
		private volatile boolean mRunning = true;
		String cmds = null;
		private String mPID;
		private FileOutputStream out = null;

		public LogDumper(String pid, String dir) {
			mPID = pid;
			try {
				out = new FileOutputStream(new File(dir, "GPS-"
						+ ObjectUtils.getFileName() + ".log"));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			// Runs through sh -c because of the pipe: logcat at the given levels, filtered by grep
			// to lines containing "(pid)".
			cmds = "logcat *:e *:i | grep \"(" + mPID + ")\"";//打印指定的日志信息
		}

		public void stopLogs() {
			mRunning = false;
		}

		@Override
		public void run() {
			try {
				logcatProc = Runtime.getRuntime().exec(new String[] { "sh", "-c", cmds });
				mReader = new BufferedReader(new InputStreamReader(
						logcatProc.getInputStream()), 1024);
				String line = null;
				// mRunning is checked both before and after the blocking readLine, so a line that
				// arrives after stop is dropped rather than written.
				while (mRunning && (line = mReader.readLine()) != null) {
					if (!mRunning) {
						break;
					}
					if (line.length() == 0) {
						continue;
					}
					// out is null if the file could not be opened; lines are then read and
					// discarded, and only lines still containing the pid are kept.
					if (out != null && line.contains(mPID)) {
						out.write((ObjectUtils.getDateEN() + "  " + line + "\n")
								.getBytes());
					}
				}

			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Runs on a normal end, after stop, or after an IOException, releasing the
				// process, the reader and the file in that order.
				if (logcatProc != null) {
					logcatProc.destroy();
					logcatProc = null;
				}
				if (mReader != null) {
					try {
						mReader.close();
						mReader = null;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					out = null;
				}
			}
		}

	}

}
