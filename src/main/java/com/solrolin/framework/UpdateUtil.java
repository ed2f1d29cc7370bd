/*
 * Checks for app updates by sending request type 1001 through baseActivity.getDataWithHandler, and
 * caches the returned Updata in SharedPreferences under "udate". The reply comes back on handler,
 * which dismisses the loading display, shows the error text on failure, or hands the data to
 * onResult. When the caller asked to show, onResult calls the application's update implementation
 * if Updata.isUpdate returns true for the installed versionCode. Once updata is set, later checks
 * reuse it without a new request.
 */
package com.solrolin.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * 更新类
 *
 */
public class UpdateUtil {

	private BaseActivity baseActivity;

	private Updata updata;

	private boolean isShow;

	private Gson gson;

	public static UpdateUtil instance;

	private UpdateUtil(BaseActivity baseActivity) {
		this.baseActivity = baseActivity;
		gson = new Gson();
	}

	public static UpdateUtil getInstance(BaseActivity baseActivity) {
		if (instance == null) {
			synchronized (UpdateUtil.class) {
				if (instance == null) {
					instance = new UpdateUtil(
							baseActivity);
				}
			}
		}
		// Each call rebinds the singleton to the latest activity, so messages, preferences and
		// package lookups use the caller.
		instance.baseActivity = baseActivity;
		return instance;
	}

	/**
	 * A Handler built with no arguments binds to the Looper of the thread that creates the first
	 * instance.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			baseActivity.dissLoding(msg.what);
			Result<Updata> r = (Result<Updata>) msg.obj;
			if (!r.isSu()) {
				baseActivity.showToast((r.getErrorMsg()));
			} else {
				onResult(r.getRe());
			}
		}
	};

	/**
	 * A null result falls back to the cached copy from loadUp without prompting; a non-null one is
	 * saved before the version check.
	 */
	private void onResult(Updata r) {
		updata = r;
		if (r != null) {
			saveUp();
			// 获取程序包管理器
			PackageManager packageManager = baseActivity
					.getPackageManager();
			PackageInfo packageInfo = null;
			try {
				packageInfo = packageManager.getPackageInfo(
						baseActivity.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// The prompt appears only when isShow is set and the application has an update
			// implementation.
			if (isShow) {
				if (updata.isUpdate(packageInfo.versionCode)) {
					if (baseActivity.getBaseApplication()
							.getUpdateImpl() != null)
						baseActivity.getBaseApplication()
								.getUpdateImpl()
								.show("");
				}
			}
		} else {
			loadUp();
		}
	}

	/**
	 * 控制连接
	 */
	public void rulConnection(boolean isShow) {
		// isShow is kept for onResult, which may run later from the handler, and is also forwarded
		// with the request.
		this.isShow = isShow;
		if (updata == null) {
			baseActivity.getDataWithHandler(
					1001, null, isShow, handler);
		} else {
			onResult(updata);
		}
	}

	// 读取缓存的更新信息
	private void loadUp() {
		// An empty string means nothing is cached, and updata stays as it was.
		String up = baseActivity.getSharedPreferences(
				baseActivity.getPackageName(), Context.MODE_PRIVATE)
				.getString("udate", "");
		if (up.equals("")) {
			return;
		}
		Type type = new TypeToken<Updata>() {
		}.getType();
		updata = gson.fromJson(up, type);
	}

	// 保存更新信息
	private void saveUp() {
		SharedPreferences.Editor sharedPreferencesEditor = baseActivity
				.getSharedPreferences(
						baseActivity.getPackageName(),
						Context.MODE_PRIVATE).edit();
		sharedPreferencesEditor.putString("udate", gson.toJson(updata));
		sharedPreferencesEditor.commit();
	}

	public Updata getUpdata() {
		return updata;
	}
}
