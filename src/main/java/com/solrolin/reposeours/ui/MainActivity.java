/*
 * Hosts the app's main screen: it places WifiFragment in the content frame, configures the shared
 * BleManager, and exposes static helpers that other classes call to talk to the connected
 * Bluetooth LE device. Those helpers reach the UI through the static mainActivity reference set in
 * onCreate, so they require this activity to have been created. bleSendMsg shows a loading
 * indicator, enables notifications on BluetoothActivity's notify characteristic, then writes the
 * packet to its send characteristic; the fourth byte of the device's reply picks a success or
 * failure toast. The language of every message follows the stored "type" setting: "1" for Chinese,
 * otherwise English.
 */
package com.solrolin.reposeours.ui;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;
import com.solrolin.reposeours.R;
import com.solrolin.reposeours.bluetooth.BluetoothActivity;
import com.solrolin.reposeours.fragment.WifiFragment;
import com.solrolin.reposeours.util.CrcUtil;
import com.solrolin.reposeours.util.Utils;
import com.solrolin.reposeours.view.ReposeBottomView;
import com.solrolin.reposeours.view.loading.KyLoadingBuilder;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements WifiFragment.CallListener so the fragment can call up() to refresh the bottom bar
 * from the stored "type" setting.
 */
public class MainActivity extends ReposeBaseActivity implements WifiFragment.CallListener{

    private FrameLayout contentFrame;




    public ReposeBottomView myBottomView;
    private static ProgressDialog progressDialog;

    /**
     * Static handle that the static helpers use to post to the UI thread and to build toasts. It
     * is reassigned on each onCreate, so the latest instance wins.
     */
    private static MainActivity mainActivity;

    /**
     * A single loading indicator shared by all sends; showLoading2 builds it on first use and
     * reuses it afterwards.
     */
    private static KyLoadingBuilder hud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be assigned before any static BLE helper runs, because they dereference
        // mainActivity.
        mainActivity = this;
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在进行中...");
        myBottomView = (ReposeBottomView) findViewById(R.id.myBottomView);
        contentFrame = (FrameLayout) findViewById(R.id.content_frame);
        // Adds WifiFragment as the first content, through the base class's add method.
        add(WifiFragment.class);
        //初始化蓝牙
        initBLE();
    }


    /**
     * Supplies the layout that is expected to hold myBottomView and content_frame, which onCreate
     * looks up.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }


    @Override
    public int getParentId() {
        return R.id.content_frame;
    }



    @Override
    public void setTitleBg() {

    }

    @Override
    public void getResult(Message msg) {

    }


    /**
     * Forwards a tab index to the bottom bar; does nothing if the view was not found in the
     * layout.
     */
    public void choose(int position) {
        if (myBottomView != null) {
            myBottomView.choose(position);
        }
    }

    /**
     * Must run before any BleManager write or notify call. It turns on library logging and sets
     * one reconnect attempt 5000 ms apart, a 20000 ms connect timeout and a 5000 ms timeout per
     * operation.
     */
    private void initBLE() {
        BleManager.getInstance().init(getApplication());
        BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(1, 5000)
                .setConnectOverTime(20000)
                .setOperateTimeout(5000);

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void up() {
        // Hands the stored "type" value straight to the bottom bar without checking it.
        String type=Utils.getValue("type",this);
        myBottomView.setType(type);
    }


    /**
     * Builds a command packet carrying the given string and writes it to the send characteristic
     * 200 ms later on a Timer thread. Unlike bleSendMsg, it shows no loading indicator and does no
     * notification setup. Empty or null input sends nothing.
     */
    public static void bleSendUpdateNameMsg(String str) {
        if (!TextUtils.isEmpty(str)) {
            // The encoded bytes form the payload, and the length field takes their count, not the
            // character count.
            byte[] bs = Utils.stringToAscii(str);

            byte[] child = new byte[]{0X01};//字节命令
            byte[] child1 = Utils.shortToByteArray((short) bs.length);//字节去数组长度


            byte b = 0;
            byte[] child2 = new byte[]{b};//字符串结束符


            // Packet layout: the 0x01 command, the encoded payload length, a 0x00 separator, the
            // payload, then two 0x00 bytes. For example, a 3-byte payload gives 0x01, length(3),
            // 0x00, the three bytes, 0x00, 0x00.
            byte[] data = CrcUtil.concatAll(child, child1);
            data = CrcUtil.concatAll(data, child2);
            data = CrcUtil.concatAll(data, bs);//字节命令 +字符串长度 +字符串结束符 +字符串
            byte b2 = 0;
            byte[] child3 = new byte[]{b2, b2};
            byte[] dataAll = CrcUtil.concatAll(data, child3);
            //发送蓝牙消息
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        // Reads BluetoothActivity's connected device and the first characteristic
                        // of its send service. If any of these is missing, the exception is caught
                        // below and a failure toast is shown.
                        BleManager.getInstance().write(
                                BluetoothActivity.bleDeviceConn,
                                BluetoothActivity.BluetoothGattService_send.getUuid().toString(),
                                BluetoothActivity.BluetoothGattService_send.getCharacteristics().get(0).getUuid().toString(),
                                dataAll,
                                new BleWriteCallback() {
                                    @Override
                                    public void onWriteSuccess(final int current, final int total, final byte[] justWrite) {
                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                            }
                                        });
                                    }

                                    @Override
                                    public void onWriteFailure(final BleException exception) {
                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                            }
                                        });
                                    }
                                });
                    } catch (Exception e) {
                        showSendFail(e);
                    }
                }
            }, 200);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }




    /**
     * Hops to the UI thread so callers on any thread can raise the indicator. Exceptions are
     * printed rather than passed on.
     */
    private static void showLoading() {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    showLoading2();
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }

    private static void initLoadingDialog() {
        hud = new KyLoadingBuilder(mainActivity);
        hud.canCancel = true;
    }


    /**
     * Creates the indicator on first use. On later calls it dismisses the current indicator before
     * showing it again with fresh text, so repeated sends reuse one indicator. On the UI thread,
     * runOnUiThread runs its action at once, so the dismiss finishes before show.
     */
    private static void showLoading2() {

        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    if(hud==null) {
                        initLoadingDialog();
                    }else{
                        dismissLoading();
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

                try{
                    // The text follows the language setting at the moment of each call.
                    if (Utils.getValue("type",mainActivity).equals("1")) {//中文

                        hud.setText("加载中...");
                    }else{//英文
                        hud.setText("loading...");

                    }
                    hud.show();
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Dismisses on the UI thread. If hud has never been built, the call throws and the exception
     * is printed.
     */
    private static void dismissLoading() {

        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    hud.dismiss();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 发送蓝牙消息
     */
    public static void bleSendMsg(final byte[] data, final BleWriteCallback bleWriteCallback) {
        // The indicator stays up until a notification arrives or a step fails; a successful write
        // alone does not dismiss it.
        showLoading();
        //发送蓝牙消息
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                // Notifications are enabled on every send, before the write, so the device's reply
                // can be received. After the initial 50 ms delay, the write is chained inside
                // onNotifySuccess and waits a further 200 ms.
                try {
                    //读取响应
                    BleManager.getInstance().notify(
                            BluetoothActivity.bleDeviceConn,
                            BluetoothActivity.BluetoothGattService_notify.getUuid().toString(),
                            BluetoothActivity.BluetoothGattService_notify.getCharacteristics().get(0).getUuid().toString(),
                            new BleNotifyCallback() {
                                @Override
                                public void onNotifySuccess() {
                                    // Records that notifications are on, which makes openBleNotify
                                    // return early.
                                    BluetoothActivity.openBleNotify = true;
                                    //发送蓝牙消息
                                    new Timer().schedule(new TimerTask() {
                                        @Override
                                        public void run() {
                                            try {
                                                BleManager.getInstance().write(
                                                        BluetoothActivity.bleDeviceConn,
                                                        BluetoothActivity.BluetoothGattService_send.getUuid().toString(),
                                                        BluetoothActivity.BluetoothGattService_send.getCharacteristics().get(0).getUuid().toString(),
                                                        data,
                                                        new BleWriteCallback() {
                                                            @Override
                                                            public void onWriteSuccess(final int current, final int total, final byte[] justWrite) {
                                                                // Write success is passed unchanged to the caller;
                                                                // the outcome toast waits for the device's reply.
                                                                bleWriteCallback.onWriteSuccess(current, total, justWrite);
                                                            }

                                                            @Override
                                                            public void onWriteFailure(final BleException exception) {
                                                                // On write failure, this dismisses the indicator,
                                                                // shows a failure toast with the exception text, and
                                                                // then informs the caller.
                                                                dismissLoading();
                                                                showSendFail(exception);
                                                                bleWriteCallback.onWriteFailure(exception);
                                                            }
                                                        });
                                            } catch (Exception e) {
                                                // Exceptions thrown while starting the write, such
                                                // as a missing device or service, get the same
                                                // dismissal and toast, but the caller's callback is
                                                // not invoked.
                                                dismissLoading();
                                                showSendFail(e);
                                            }

                                        }
                                    }, 200);
                                }

                                @Override
                                public void onNotifyFailure(final BleException exception) {
                                    // Clearing the flag lets openBleNotify try again later.
                                    BluetoothActivity.openBleNotify = false;
                                    mainActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try{
                                                dismissLoading();
                                                showSendFail(exception);
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }

                                        }
                                    });
                                }

                                @Override
                                public void onCharacteristicChanged(final byte[] data) {
                                    // Any notification ends the loading state, whatever its
                                    // content.
                                    dismissLoading();
                                    // The fourth byte holds the device's status code, so replies
                                    // are expected to be at least four bytes long. 0x02, 0x03 and
                                    // 0x04 give a failure toast, 0x00 and 0x01 give a success
                                    // toast, and any other value shows nothing.
                                    final byte ack = data[3];
                                    HexUtil.formatHexString(data, false);
                                    if (ack == 0X02 || ack == 0X03 || ack == 0X04) {
                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try{
                                                    if (Utils.getValue("type",mainActivity).equals("1")) {//中文
                                                        Toast.makeText(mainActivity, "失败", Toast.LENGTH_SHORT).show();
                                                    }else{//英文
                                                        Toast.makeText(mainActivity, "fail", Toast.LENGTH_SHORT).show();
                                                    }

                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    } else if (ack == 0X00 || ack == 0X01) {
                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try{
                                                    if (Utils.getValue("type",mainActivity).equals("1")) {//中文
                                                        Toast.makeText(mainActivity, "成功", Toast.LENGTH_SHORT).show();
                                                    }else{//英文
                                                        Toast.makeText(mainActivity, "success", Toast.LENGTH_SHORT).show();
                                                    }
                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                } catch (Exception e) {
                    // Covers failures before the notify callback is registered, such as a missing
                    // device, service or characteristic.
                    dismissLoading();
                    showSendFail(e);
                }
            }
        }, 50);
    }

    /**
     * 提示发送失败
     */
    private static void showSendFail(final Object e) {
        // Accepts any object and appends its toString() to the message, so both BleException and
        // ordinary exceptions can be reported. It posts to the UI thread because callers may run
        // on Timer threads.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Utils.getValue("type",mainActivity).equals("1")) {//中文
                    Toast.makeText(mainActivity,"发送消息失败" + e.toString(), Toast.LENGTH_SHORT).show();
                }else{//英文
                    Toast.makeText(mainActivity, "fail" + e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Enables notifications on the notify characteristic only once, using
     * BluetoothActivity.openBleNotify as the guard, and shows no indicator. Its listener reacts
     * only to a 0x01 status in the fourth byte, with a log line and a toast of the whole reply in
     * hex; other status values are ignored.
     */
    public static void openBleNotify() {
        if (BluetoothActivity.openBleNotify) {
            return;
        }
        BleManager.getInstance().notify(
                BluetoothActivity.bleDeviceConn,
                BluetoothActivity.BluetoothGattService_notify.getUuid().toString(),
                BluetoothActivity.BluetoothGattService_notify.getCharacteristics().get(0).getUuid().toString(),
                new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                        BluetoothActivity.openBleNotify = true;
                    }

                    @Override
                    public void onNotifyFailure(final BleException exception) {
                        BluetoothActivity.openBleNotify = false;
                    }

                    @Override
                    public void onCharacteristicChanged(final byte[] data) {
                        final byte ack = data[3];
                        HexUtil.formatHexString(data, false);
                        mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (ack == 0X01) {
                                    Log.i("lmj", " 成功: " + HexUtil.formatHexString(data, false));
                                    Toast.makeText(mainActivity, " 成功: " + HexUtil.formatHexString(data, false), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                });
    }

}
