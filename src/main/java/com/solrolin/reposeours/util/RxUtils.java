/*
 * Static UI helpers that share one application Context stored by init. getContext throws until
 * init has run, and SPUtils relies on it for its preferences. The other helpers work
 * independently: attaching a view to a container, posting delayed callbacks, running a countdown
 * on a TextView, hex MD5 digests, and screen coordinates.
 */
package com.solrolin.reposeours.util;

import android.content.Context;
import android.graphics.Point;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class RxUtils {

    public static Context context;

    public static void init(Context application) {
        // Only the application context is kept, so passing an Activity does not hold on to that
        // Activity.
        RxUtils.context = application.getApplicationContext();
        }
    public static Context getContext() {
        if (context != null)
            return context;
        throw new NullPointerException("请先调用init()方法");
        }
    /**
     * 判断View是否已显示
     *
     * @param view
     * @return
     */
    public static boolean isViewVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
        }

    /**
     * 添加View到容器中
     *
     * @param container
     * @param view
     * @param isForce
     */
    public static void addView(ViewGroup container, View view, boolean isForce) {
        if (container == null || view == null) {
            return;
            }
        // If the view is already the container's only child, nothing is done, even when forcing.
        if (container.getChildCount() == 1 && container.getChildAt(0) == view) {
            return;
            }
        // Without force, a view already in this container is left where it is. With force, the
        // container is cleared and the view is added again.
        if (!isForce && view.getParent() == container) {
            return;
            }
        if (isForce) {
            container.removeAllViews();
            }
        // A view can have only one parent, so it is detached first. After removeAllViews on this
        // same container its parent is already null, and this step is skipped.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
            }
        container.addView(view);
        }

    /**
     * 延时执行
     *
     * @param listener
     * @param ms
     */
    public static void delayToDo(final DelayListener listener, long ms) {
        // new Handler() binds to the calling thread's Looper. This must therefore be called on a
        // thread with a Looper, such as the main thread, and the callback runs there after ms
        // milliseconds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.doSomething();
                }
            }, ms);
        }

    /**
     * 延迟回调接口
     */
    public interface DelayListener {
        void doSomething();
        }

    /**
     * 倒计时
     *
     * @param tv
     * @param time
     * @param text
     */
    public static void countDown(final TextView tv, long time, long countDownInterval, final String text) {
        // The view stays disabled during the countdown. onTick shows whole seconds by integer
        // division, so 59999 ms displays 59, and onFinish re-enables the view and restores the
        // text.
        tv.setEnabled(false);
        CountDownTimer timer = new CountDownTimer(time, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                tv.setText("剩下 " + millisUntilFinished / 1000 + " S");
                }

            @Override
            public void onFinish() {
                tv.setEnabled(true);
                tv.setText(text);
                }
            };
        timer.start();
        }

    /**
     * MD5加密
     *
     * @param key
     * @return
     */
    public static String Md5(String key) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest
                    .getInstance("MD5");
            // getBytes uses the platform default charset, so digests of non-ASCII keys depend on
            // it.
            digest.update(key.getBytes());
            byte messageDigest[] = digest.digest();
            return bytesToHexString(messageDigest);
            } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, this returns the decimal String.hashCode instead of a
            // 32-character hex digest.
            return String.valueOf(key.hashCode());
            }
        }

    private static String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(0xFF & bytes[i]);
            // Single digits are padded, so 0x0a becomes "0a". Each byte gives two characters,
            // which makes the 16-byte MD5 digest 32 characters.
            if (hex.length() == 1) {
                sb.append('0');
                }
            sb.append(hex);
            }
        return sb.toString();
        }

    /**
     * 获取view在手机屏幕上的坐标，包括状态栏的高度
     *
     * @param view 被获取坐标view
     * @return 坐标
     */
    public static Point getPointOnScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Point(location[0], location[1]);
        }
    }
