/*
 * Abstract base activity that ties screens to the shared HTTP layer, a loading indicator and image
 * loading. onCreate sets the subclass layout, registers the activity with the application and
 * builds the image options. Requests go out through getData, which records the request id, may
 * show the loading indicator and hands the request to HttpUtil with this activity's flags and
 * handler. Replies arrive in that handler, which dismisses the indicator for the id and routes the
 * Result to getResult or a toast. The LoadImage variants wrap ImageLoader with placeholders,
 * failure images and scaling.
 */
package com.solrolin.framework;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseActivity extends BaseActivityImpl implements HttpUrl {
	/**
	 * These three flags are read on every getData call and passed to addHttp, so a change applies
	 * to later requests only.
	 */
	public boolean isPost = false;
	public boolean haveHeader = false;
	public boolean isAuth = false;
	public static String key;
	/**
	 * The shared ImageLoader singleton; it must already be configured elsewhere before any
	 * LoadImage call.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Built in onCreate with memory and disk caching and passed to every displayImage call.
	 */
	protected DisplayImageOptions options;
	private BaseActivity baseactivity;
	/**
	 * Fetched lazily from the application's getImpl; while it is null, no loading state is tracked
	 * or shown.
	 */
	private LoadingDataImpl loadingDataFragment;
	/**
	 * One single-entry map per request sent: request id to whether that request asked for the
	 * loading indicator.
	 */
	private List<Map<Integer, Boolean>> httpReList;
	/**
	 * Runs when a failed result carries the wrong-password message.
	 */
	private Dispose dispose;
	private int TitleBg;
	/**
	 * The view shown or hidden by setTarViewHidden.
	 */
	private View bottom;

	public void setDispose(Dispose dispose) {
		this.dispose = dispose;
	}

	public boolean isAuth() {
		return isAuth;
	}

	public void setAuth(boolean isAuth) {
		this.isAuth = isAuth;
	}

	public boolean isPost() {
		return isPost;
	}

	public boolean isHaveHeader() {
		return haveHeader;
	}

	public void setHaveHeader(boolean haveHeader) {
		this.haveHeader = haveHeader;
	}

	public void setPost(boolean isPost) {
		this.isPost = isPost;
	}

	public interface Dispose {
		void dispose();
	}

	/**
	 * One callback reports the view and the scaled height, the other the loaded bitmap.
	 */
	public interface ImageLoadFinish {
		void finish(ImageView view, int height);

		void finish(Bitmap bit);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The window feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getLayoutId());
		getBaseApplication().addActivity(this);
		baseactivity = this;
		// Created here, so getData and showLoding must not run before onCreate.
		httpReList = new ArrayList<Map<Integer, Boolean>>();
		options = new DisplayImageOptions.Builder().cacheInMemory()
				.cacheOnDisc().build();
	}

	@SuppressLint("HandlerLeak")
	private Handler thandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Dismissal happens for every reply, even one with no Result attached.
			dissLoding(msg.what);
			Result result = (Result) msg.obj;
			if (result != null) {
				if (!result.isSu()) {
					// The dispose callback only fires on this exact error text and when one has
					// been set.
					if (dispose != null && result.getErrorMsg().equals("密码错误")) {
						dispose.dispose();
					}

					// This failure is still passed to getResult rather than toasted, so getResult
					// must check isSu itself.
					if (result.getErrorMsg().equals("用户已加入其他企业")) {
						getResult(msg);
					} else {
						showToast(result.getErrorMsg());
					}
				} else {
					getResult(msg);
				}

			}

		}
	};

	public abstract int getLayoutId();

	public Handler getHandler() {
		return thandler;
	}

	public void showToast(String info) {
		Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
	}

	public abstract void getResult(Message msg);

	/**
	 * The reply comes back through thandler and so reaches getResult; the return value is whatever
	 * addHttp returns.
	 */
	public long getData(int what, List<Object> params, boolean isLoding) {

		showLoding(what, isLoding);
		return HttpUtil.getInstance(this).addHttp(getBaseApplication(), what,
				params, isPost(), thandler, isHaveHeader(), isAuth());
	}

	/**
	 * The given handler is passed in place of thandler, so dismissing the indicator and routing
	 * the Result is left to that handler.
	 */
	public long getDataWithHandler(int what, List<Object> params,
			boolean isLoding, Handler handler) {
		showLoding(what, isLoding);
		return HttpUtil.getInstance(this).addHttp(getBaseApplication(), what,
				params, isPost(), handler, isHaveHeader(), isAuth());
	}

	@SuppressWarnings("unchecked")
	public void showLoding(int what, boolean isLoding) {
		// The indicator comes from the application on first use; if it has none, this request is
		// not recorded at all.
		if (loadingDataFragment == null)
			loadingDataFragment = (LoadingDataImpl) getBaseApplication()
					.getImpl();
		if (loadingDataFragment == null)
			return;
		boolean isFind = false;

		// Any earlier request that asked for loading means the indicator is already up.
		for (int i = 0; i < httpReList.size(); i++) {
			Map<Integer, Boolean> map = httpReList.get(i);
			if (map.containsValue(true)) {
				isFind = true;
				break;
			}
		}
		Map<Integer, Boolean> values = new HashMap<Integer, Boolean>();
		values.put(what, isLoding);
		// Every request is recorded, including ones with isLoding false, so dissLoding can match
		// its id later.
		httpReList.add(values);

		// The indicator is shown only by the first loading request. For example, ids 1 and 2 both
		// sent with true show it once.
		if (!isFind && isLoding) {
			// Posted to the UI thread because getData may be called from a worker thread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					loadingDataFragment.show("loding");
				}
			});

		}
	}

	/**
	 * Finds the entry for this id and checks whether any other entry still wants loading. With
	 * entries {1:true} and {2:true}, dissLoding(1) keeps the indicator up; a later dissLoding(2)
	 * dismisses it.
	 */
	public synchronized void dissLoding(int what) {
		if (loadingDataFragment == null)
			return;
		boolean isFind = false;
		int removeIndex = -1;
		for (int i = 0; i < httpReList.size(); i++) {
			Map<Integer, Boolean> map = httpReList.get(i);
			if (map.containsKey(what)) {
				// If one id was sent twice, the last entry for it is removed and the earlier one
				// stays.
				removeIndex = i;
				continue;
			}
			if (!isFind && map.containsValue(true)) {
				isFind = true;
			}
		}
		// Dismissal also needs the indicator itself to report it can be visible.
		if (!isFind && loadingDataFragment.isCanVisible()) {
			runOnUiThread(new Runnable() {
				public void run() {

					// Both branches dismiss; the paused case also clears the isPause flag.
					if (isPause) {
						loadingDataFragment.dismissAllowingStateLoss();
						isPause = false;
					} else
						loadingDataFragment.dismissAllowingStateLoss();
				}
			});
		}

		// The entry is removed only after the scan, so the index stays valid during the loop.
		if (removeIndex != -1) {
			httpReList.remove(removeIndex);
		}
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	/**
	 * Subclasses set their title background here; setTitleBg(int) only stores an id.
	 */
	public abstract void setTitleBg();

	@Override
	public FrameworkApplication<?> getBaseApplication() {
		// Assumes the application class is a FrameworkApplication.
		return (FrameworkApplication<?>) this.getApplication();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are also forwarded to the fragment returned by getOldFragment.
		getOldFragment().onActivityResult(requestCode, resultCode, data);
	}

	public int getBackGroundIdFromString(String id) {

		// getIdentifier returns 0 when no drawable has that name.
		int backGroudId = getResources().getIdentifier(id, "drawable",
				getPackageName());
		return backGroudId;
	}

	protected void removeParent(View view) {

		// A view that already has a parent cannot be added to another one, so it is detached
		// first.
		if (view != null && view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	public int getTitleBg() {
		return TitleBg;
	}

	public void setTitleBg(int titleResId) {
		TitleBg = titleResId;
	}

	protected ViewGroup getParent(View view) {
		// Assumes the parent is a ViewGroup.
		return (ViewGroup) view.getParent();

	}

	public void setTarView(View tar) {
		bottom = tar;
	}

	public void setTarViewHidden(boolean isHidden) {

		// Does nothing until setTarView has supplied a view.
		if (bottom == null) {
			return;
		}
		if (isHidden) {
			bottom.setVisibility(View.GONE);
		} else {
			bottom.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Scales the loaded bitmap to the intrinsic size of the view's background drawable and resizes
	 * the view to match. For example, a 200x100 background and a 400x400 bitmap give scales 0.5
	 * and 0.25, so a 200x100 bitmap and view. The view must have a background drawable.
	 */
	public void LoadImage(String url, ImageView imageview) {

		getImageLoader().displayImage(url, imageview, options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {

					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap arg2) {
						if (arg2 != null && arg1 != null) {
							if (arg2.getWidth() >= 0 && arg2.getHeight() >= 0) {
								ImageView imageview = (ImageView) arg1;
								Matrix matrix = new Matrix();
								int backgroundHeight = arg1
										.getBackground().getIntrinsicHeight(); // 高
								int backgroundWidth = arg1
										.getBackground().getIntrinsicWidth(); // 宽
								float scaleWidth = ((float) backgroundWidth)
										/ arg2.getWidth();
								float scaleHeight = ((float) backgroundHeight)
										/ arg2.getHeight();
								matrix.postScale(scaleWidth, scaleHeight);
								arg2 = Bitmap.createBitmap(arg2, 0, 0,
										arg2.getWidth(), arg2.getHeight(),
										matrix, true);
								ViewGroup.LayoutParams params = imageview
										.getLayoutParams();
								params.width = arg2.getWidth();
								params.height = arg2.getHeight();
								imageview.setLayoutParams(params);
								imageview.setImageBitmap(arg2);
							}
						}

					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}
				});
	}

	/**
	 * Shows defultid while loading and failedid on failure, where 0 means none. type 1 rounds the
	 * corners, type 2 sets the bitmap as the view's background, and any other value sets it as the
	 * image.
	 */
	public void LoadImage(String url, ImageView imageview, int defultid,
			int failedid, int type) {

		getImageLoader().displayImage(url, imageview, options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						if (defultid != 0) {
							((ImageView) arg1).setImageResource(defultid);
						}
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {

						if (failedid != 0) {
							((ImageView) arg1).setImageResource(failedid);
						}
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap arg2) {
						if (type == 1) {
							((ImageView) arg1).setImageBitmap(ImageChooseUtil
									.makeRoundCorner(arg2));
						} else if (type == 2) {
							BitmapDrawable d = new BitmapDrawable(
									getResources(), arg2);
							arg1.setBackground(d);
						} else {
							((ImageView) arg1).setImageBitmap(arg2);
						}

					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}
				});
	}

	public void LoadImage(String url, ImageView imageview, int defultid,
			int failedid, int type, final ImageLoadFinish loadFinish) {

		getImageLoader().displayImage(url, imageview, options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						if (defultid != 0) {
							((ImageView) arg1).setImageResource(defultid);
						}
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {

						if (failedid != 0) {
							((ImageView) arg1).setImageResource(failedid);
						}
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap arg2) {
						if (type == 1) {
							((ImageView) arg1).setImageBitmap(ImageChooseUtil
									.makeRoundCorner(arg2));
						} else if (type == 2) {
							BitmapDrawable d = new BitmapDrawable(
									getResources(), arg2);
							arg1.setBackground(d);
						} else {
							((ImageView) arg1).setImageBitmap(arg2);
						}
						// Runs after the bitmap is shown, in each type branch.
						loadFinish.finish(arg2);
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}
				});
	}

	/**
	 * Same as the placeholder variant, except type 2 puts the bitmap as the background of the
	 * separate view instead of the image view.
	 */
	public void LoadImage(String url, ImageView imageview, int defultid,
			int failedid, int type, final View view) {

		getImageLoader().displayImage(url, imageview, options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {

						if (defultid != 0) {
							((ImageView) arg1).setImageResource(defultid);
						}
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {

						if (failedid != 0) {
							((ImageView) arg1).setImageResource(failedid);
						}
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap arg2) {
						if (type == 1) {
							((ImageView) arg1).setImageBitmap(ImageChooseUtil
									.makeRoundCorner(arg2));
						} else if (type == 2) {
							BitmapDrawable d = new BitmapDrawable(
									getResources(), arg2);
							view.setBackground(d);
						} else {
							((ImageView) arg1).setImageBitmap(arg2);
						}
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}
				});
	}

	/**
	 * Shows the placeholder while loading, then scales to the background size as in the
	 * two-argument LoadImage.
	 */
	public void LoadImage(String url, ImageView imageview, int defultid) {

		getImageLoader().displayImage(url, imageview, options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						if (defultid != 0) {
							((ImageView) arg1).setImageResource(defultid);
						}
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap arg2) {
						if (arg2 != null && arg1 != null) {
							if (arg2.getWidth() >= 0 && arg2.getHeight() >= 0) {
								ImageView imageview = (ImageView) arg1;
								Matrix matrix = new Matrix();
								int backgroundHeight = arg1
										.getBackground().getIntrinsicHeight(); // 高
								int backgroundWidth = arg1
										.getBackground().getIntrinsicWidth(); // 宽
								float scaleWidth = ((float) backgroundWidth)
										/ arg2.getWidth();
								float scaleHeight = ((float) backgroundHeight)
										/ arg2.getHeight();
								matrix.postScale(scaleWidth, scaleHeight);
								arg2 = Bitmap.createBitmap(arg2, 0, 0,
										arg2.getWidth(), arg2.getHeight(),
										matrix, true);
								ViewGroup.LayoutParams params = imageview
										.getLayoutParams();
								params.width = arg2.getWidth();
								params.height = arg2.getHeight();
								imageview.setLayoutParams(params);
								imageview.setImageBitmap(arg2);
							}
						}
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}
				});
	}

	/**
	 * Scales uniformly so the bitmap matches the given width. With width 300 and a 600x400 bitmap,
	 * the scale is 0.5, so a 300x200 bitmap and view.
	 */
	public void LoadImageInBg(String url, ImageView imageview, final int width) {

		getImageLoader().displayImage(url, imageview, options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap arg2) {
						if (arg2 != null && arg1 != null) {
							if (arg2.getWidth() >= 0 && arg2.getHeight() >= 0) {
								ImageView imageview = (ImageView) arg1;
								Matrix matrix = new Matrix();
								// Scale uniformly so the bitmap fits the given width
								float scaleWidth = ((float) width)
										/ arg2.getWidth();
								float scaleHeight = scaleWidth;
								matrix.postScale(scaleWidth, scaleHeight);
								arg2 = Bitmap.createBitmap(arg2, 0, 0,
										arg2.getWidth(), arg2.getHeight(),
										matrix, true);
								ViewGroup.LayoutParams params = imageview
										.getLayoutParams();
								params.width = arg2.getWidth();
								params.height = arg2.getHeight();
								imageview.setLayoutParams(params);
								imageview.setImageBitmap(arg2);
							}
						}
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}
				});
	}

	/**
	 * Does no scaling; once loading succeeds, only the view's layout size is set to the given
	 * width and height.
	 */
	public void LoadImageInBg(String url, ImageView imageview,
			final int width, final int height) {

		getImageLoader().displayImage(url, imageview, options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap arg2) {
						if (arg2 != null && arg1 != null) {
							if (arg2.getWidth() >= 0 && arg2.getHeight() >= 0) {
								ImageView imageview = (ImageView) arg1;
								ViewGroup.LayoutParams params = imageview
										.getLayoutParams();
								params.width = width;
								params.height = height;
								imageview.setLayoutParams(params);
							}
						}
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}
				});
	}

	/**
	 * Scales uniformly to the given width, as in the two-argument LoadImageInBg. The layout params
	 * are left unchanged, and the caller learns the scaled height through finish(ImageView, int);
	 * with width 300 and a 600x400 bitmap it gets 200.
	 */
	public void LoadImageInBg(String url, ImageView imageview,
			final int width, int defultid, final ImageLoadFinish loadFinish) {

		getImageLoader().displayImage(url, imageview, options,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						if (defultid != 0) {
							((ImageView) arg1).setImageResource(defultid);
						}
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap arg2) {
						if (arg2 != null && arg1 != null) {
							if (arg2.getWidth() >= 0 && arg2.getHeight() >= 0) {
								ImageView imageview = (ImageView) arg1;
								Matrix matrix = new Matrix();
								// Scale uniformly so the bitmap fits the given width
								float scaleWidth = ((float) width)
										/ arg2.getWidth();
								float scaleHeight = scaleWidth;
								matrix.postScale(scaleWidth, scaleHeight);
								arg2 = Bitmap.createBitmap(arg2, 0, 0,
										arg2.getWidth(), arg2.getHeight(),
										matrix, true);
								imageview.setImageBitmap(arg2);
								loadFinish.finish(imageview, arg2.getHeight());
							}
						}
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
					}
				});
	}
}
