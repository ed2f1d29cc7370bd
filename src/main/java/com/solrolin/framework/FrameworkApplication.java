/*
 * Application base that sets up the image loader at start, keeps a list of live activities and can
 * end the whole app. onCreate installs crash handling and logcat capture only if isDebug was set
 * before it runs, then configures the image loader with a cache directory named by getCacheName.
 * Activities join through addActivity and leave through removeActivity, which BaseActivityImpl
 * calls from onDestroy. exitApp finishes the activities still listed and then ends the process.
 */
package com.solrolin.framework;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class FrameworkApplication<T> extends Application {
    public LoadingDataImpl impl;
    private boolean isDebug = false;
    public LoadingDataImpl updateImpl;

    private List<Activity> activities = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        if (isDebug) {
            CrashHandler cr = CrashHandler.getInstance();
            cr.init(this);
            LogcatHelper.getInstance(this).start();
        }
        initImageLoader(getCacheName());
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
        Log.i("framework123123", activities.size() + "-*-*-*");
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public LoadingDataImpl getImpl() {
        return impl;
    }

    public void setImpl(LoadingDataImpl impl) {
        this.impl = impl;
    }

    public LoadingDataImpl getUpdateImpl() {
        return updateImpl;
    }

    public void setUpdateImpl(LoadingDataImpl updateImpl) {
        this.updateImpl = updateImpl;
    }

    /**
     * Images are decoded as RGB_565 (two bytes per pixel), cached in memory and on disk, and
     * downscaled by an integer sample size. Loading runs at NORM_PRIORITY - 2, which is 3, and
     * LIFO order serves the newest request first. The disk cache under the file directory has no
     * size limit and names files by the hash code of the image URI.
     */
    public void initImageLoader(String file) {
        DisplayImageOptions options = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory()
                .cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCache(new UsingFreqLimitedMemoryCache(20000))
                .discCache(new UnlimitedDiscCache(StorageUtils.getOwnCacheDirectory(this, file)))
                .enableLogging()
                .defaultDisplayImageOptions(options).build();
        ImageLoader.getInstance().init(config);
    }

    public void exitApp() {
        Log.i("framework", activities.size() + "-*-*-*");
        for (Activity a : activities) {
            a.finish();
        }
        // Ends the process right after queuing the finish calls, so the activities' own teardown
        // may not complete.
        System.exit(0);
    }

    public FrameworkApplication<T> getOwnApplication() {
        return this;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public void setDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }

    public abstract ParseImpl getParseImpl();

    public abstract String getCacheName();
}
