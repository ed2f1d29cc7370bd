/*
 * Scans for BLE devices, lists them, connects to one, and shows the connected device, with every
 * label in Chinese or English depending on the stored "type" value. A tap on the scan row runs
 * checkPermissions, which needs Bluetooth on and fine location granted, then onPermissionGranted,
 * which may send the user to location settings before startScan fills the DeviceAdapter. Choosing
 * a listed device calls connect; on success the GATT services are searched on an IO thread, and
 * the result is kept in the public static fields bleDeviceConn and the two service fields.
 * setConnectData redraws the connected-device panel after a 200 ms delay.
 */
package com.solrolin.reposeours.bluetooth;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleMtuChangedCallback;
import com.clj.fastble.callback.BleRssiCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.solrolin.reposeours.R;
import com.solrolin.reposeours.bluetooth.comm.ObserverManager;
import com.solrolin.reposeours.fragment.WifiFragment;
import com.solrolin.reposeours.util.ACache;
import com.solrolin.reposeours.util.Utils;
import com.solrolin.reposeours.view.SCUIActionBar;
import com.solrolin.reposeours.view.loading.KyLoadingBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BluetoothActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = BluetoothActivity.class.getSimpleName();
    /**
     * Device this screen treats as connected: set by showConnectedDevice or by a successful
     * connect whose services match, and cleared in onDisConnected. The device-click handler
     * refuses a new connection while it is non-null.
     */
    public static BleDevice bleDeviceConn = null;
    private static TextView
            tv_name, tv_mac, tv_disconnect, tv_rssi, tv_yljsb, tv_kysb, tv_scan;
    private static RelativeLayout rl_detail;
    private static LinearLayout ll_connect;
    private static ImageView img_loading, img_scan;
    private static SCUIActionBar mActionBar;
    private static RelativeLayout rl_scan;
    private static Animation operatingAnim;
    private static KyLoadingBuilder loading;
    /**
     * Static, so it outlives a single activity instance; initView builds it and attaches its click
     * listener only while it is still null, and later instances reuse that adapter with the
     * listener it already has.
     */
    private static DeviceAdapter mDeviceAdapter;
    /**
     * Service whose UUID string starts with "0000ffe5", found in onConnectSuccess; null until a
     * matching device connects, and set back to null in onDisConnected.
     */
    public static BluetoothGattService BluetoothGattService_send = null;
    /**
     * Service whose UUID string starts with "0000ffe0"; only the service search in
     * onConnectSuccess writes it, and that search clears it before looking.
     */
    public static BluetoothGattService BluetoothGattService_notify = null;
    public static boolean openBleNotify = false;
    /**
     * Request code passed to startActivityForResult for location settings and matched in
     * onActivityResult.
     */
    private static final int REQUEST_CODE_OPEN_GPS = 1;
    /**
     * Request code for the location permission request, matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_PERMISSION_LOCATION = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up every view with
        // findViewById.
        setContentView(R.layout.activity_bluetooth);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the library's connected devices each time the screen returns, so a connection
        // made or lost while it was hidden is reflected in the panel.
        showConnectedDevice();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any scan still running when the screen closes.
        BleManager.getInstance().cancelScan();
    }

    @Override
    public void onClick(View v) {
        // The scan row toggles: its current label decides whether to start a scan through the
        // permission checks or cancel it. In Chinese mode the label is compared with the string
        // resources that the scan callbacks set; otherwise with the English literals.
        switch (v.getId()) {
            case R.id.rl_scan:
                if (Utils.getValue("type", BluetoothActivity.this).equals("1")) {
                    if (tv_scan.getText().equals(getString(R.string.start_scan))) {
                        checkPermissions();
                    } else if (tv_scan.getText().equals(getString(R.string.stop_scan))) {
                        BleManager.getInstance().cancelScan();
                    }
                } else {
                    if (tv_scan.getText().equals("Start Scanning")) {
                        checkPermissions();
                    } else if (tv_scan.getText().equals("Stop Scanning")) {
                        BleManager.getInstance().cancelScan();
                    }
                }
                break;
        }
    }

    private void initView() {
        ll_connect = (LinearLayout) findViewById(R.id.ll_connect);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_yljsb = (TextView) findViewById(R.id.tv_yljsb);
        tv_kysb = (TextView) findViewById(R.id.tv_kysb);
        tv_mac = (TextView) findViewById(R.id.tv_mac);
        tv_rssi = (TextView) findViewById(R.id.tv_rssi);
        tv_disconnect = (TextView) findViewById(R.id.tv_disconnect);
        rl_detail = (RelativeLayout) findViewById(R.id.rl_detail);
        // Disconnects only while the library still reports bleDeviceConn connected; clearing the
        // state and moving the device back into the list is left to onDisConnected in connect's
        // callback.
        tv_disconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BleManager.getInstance().isConnected(bleDeviceConn)) {
                    BleManager.getInstance().disconnect(bleDeviceConn);
                    mDeviceAdapter.notifyDataSetChanged();
                }
            }
        });
        // Opens BluetoothDetailActivity with the connected device as the "bleDevice" extra; a tap
        // does nothing when no device is connected.
        rl_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BleManager.getInstance().isConnected(bleDeviceConn)) {
                    Intent intent = new Intent(BluetoothActivity.this, BluetoothDetailActivity.class);
                    intent.putExtra("bleDevice", bleDeviceConn);
                    startActivity(intent);
                }
            }
        });


        // 开始扫描按钮
        rl_scan = (RelativeLayout) findViewById(R.id.rl_scan);
        tv_scan = (TextView) findViewById(R.id.tv_scan);
        img_scan = (ImageView) findViewById(R.id.img_scan);
        rl_scan.setOnClickListener(this);
        img_scan.setImageResource(R.drawable.img_start);

        mActionBar = (SCUIActionBar) findViewById(R.id.mActionBar);
        mActionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // loading
        img_loading = (ImageView) findViewById(R.id.img_loading);
        // Rotating animation played on img_loading while a scan runs; the linear interpolator
        // keeps the spin at a constant rate instead of easing in and out.
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);

        // Dialog that showLoading and dismissLoading open and close around a connection attempt.
        loading = new KyLoadingBuilder(this);
        loading.setBackTouchable(false);
        loading.setOutsideTouchable(false);

        // 扫描出来的设备列表
        if (mDeviceAdapter == null) {
            mDeviceAdapter = new DeviceAdapter(this);
            mDeviceAdapter.setOnDeviceClickListener(new DeviceAdapter.OnDeviceClickListener() {
                @Override
                public void onConnect(BleDevice bleDevice) {
                    // Only one connection at a time: while bleDeviceConn is set a toast asks the
                    // user to disconnect first. Otherwise the scan is cancelled before connecting.
                    if (bleDeviceConn != null) {
                        if (Utils.getValue("type", BluetoothActivity.this).equals("1")) {
                            Toast.makeText(BluetoothActivity.this, "请先断开连接", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(BluetoothActivity.this, "Please disconnect first", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        BleManager.getInstance().cancelScan();
                        connect(bleDevice);
                    }
                }
            });
        }
        ListView listView_device = (ListView) findViewById(R.id.list_device);
        listView_device.setAdapter(mDeviceAdapter);
        // Runs last, after all views it writes to have been found.
        setCNOrEN();
    }

    /**
     * A "type" value of "1" selects Chinese; any other value selects English for the scan label,
     * the two section titles and the action bar title.
     */
    private void setCNOrEN() {
        if (Utils.getValue("type", BluetoothActivity.this).equals("1")) {//中文
            tv_scan.setText("开始扫描");
            tv_yljsb.setText("已连接设备");
            tv_kysb.setText("可用设备");
            mActionBar.setMiddleText("蓝牙设置");
        } else {
            tv_scan.setText("Start Scanning");
            tv_yljsb.setText("Connected Device");
            tv_kysb.setText("Unavailable Devices");
            mActionBar.setMiddleText("Bluetooth Setting");
        }
    }

    /**
     * Takes the first device the library reports connected as bleDeviceConn. When the list is
     * empty, bleDeviceConn keeps its previous value, and setConnectData shows the panel only if
     * the library still reports that device connected.
     */
    private void showConnectedDevice() {
        List<BleDevice> deviceList = BleManager.getInstance().getAllConnectedDevice();

        if (deviceList.size() >= 1) {
            bleDeviceConn = deviceList.get(0);
            setConnectData();
        } else {
            setConnectData();
        }
    }

    /**
     * Reached from onPermissionGranted once location is usable, and from onActivityResult when the
     * user comes back from settings with GPS on.
     */
    private void startScan() {
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
                // Each scan starts from an empty list of scanned devices; then the spinner starts
                // and the row switches to its stop label and icon.
                mDeviceAdapter.clearScanDevice();
                mDeviceAdapter.notifyDataSetChanged();
                img_loading.startAnimation(operatingAnim);
                if (Utils.getValue("type", BluetoothActivity.this).equals("1")) {
                    tv_scan.setText(getString(R.string.stop_scan));
                } else {
                    tv_scan.setText("Stop Scanning");
                }
                img_scan.setImageResource(R.drawable.img_stop);
            }

            @Override
            public void onLeScan(BleDevice bleDevice) {
                super.onLeScan(bleDevice);
            }

            @Override
            public void onScanning(BleDevice bleDevice) {
                // The connected device is never listed again among scan results.
                if (bleDeviceConn != null && bleDevice.getMac().equals(bleDeviceConn.getMac())) {
                    return;
                }
                // The device whose MAC was saved as LAST_MAC by the last successful connection is
                // flagged and put at the top; every other device, or all of them when no MAC is
                // saved, is appended. For example, with LAST_MAC "AA:01" a scanned "AA:01" goes
                // first and "BB:02" after it.
                if (ACache.get(BluetoothActivity.this).getAsString("LAST_MAC") != null) {
                    if (ACache.get(BluetoothActivity.this).getAsString("LAST_MAC").equals(bleDevice.getMac())) {
                        bleDevice.setLast(true);
                        mDeviceAdapter.addDeviceAtFirst(bleDevice);
                    } else {
                        bleDevice.setLast(false);
                        mDeviceAdapter.addDevice(bleDevice);
                    }
                } else {
                    bleDevice.setLast(false);
                    mDeviceAdapter.addDevice(bleDevice);
                }

                mDeviceAdapter.notifyDataSetChanged();
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                // Puts the row back into its idle state: spinner stopped, start label and start
                // icon.
                img_loading.clearAnimation();
                if (Utils.getValue("type", BluetoothActivity.this).equals("1")) {
                    tv_scan.setText(getString(R.string.start_scan));
                } else {
                    tv_scan.setText("Start Scanning");
                }
                img_scan.setImageResource(R.drawable.img_start);
            }
        });
    }


    /**
     * Sets the language-specific text, then dismisses and re-shows the dialog, so a second call
     * leaves one dialog open. Each step has its own try block, so a failure in one still lets the
     * next run. runOnUiThread lets callers on any thread use it.
     */
    private void showLoading() {

        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (Utils.getValue("type", BluetoothActivity.this).equals("1")) {
                        loading.setText("加载中...");
                    } else {
                        loading.setText("loading...");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    loading.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    loading.show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Closes the loading dialog on the UI thread; any exception is only printed.
     */
    private void dismissLoading() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    loading.dismiss();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * 连接设备
     */
    private void connect(final BleDevice bleDevice) {
        // The loading dialog opens at connection start and is closed on failure, after the service
        // check, and on disconnect.
        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {
                showLoading();
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                // The scan was cancelled before connecting, so the row is reset to idle here as
                // well.
                try {
                    img_loading.clearAnimation();
                    if (Utils.getValue("type", BluetoothActivity.this).equals("1")) {
                        tv_scan.setText(getString(R.string.start_scan));
                    } else {
                        tv_scan.setText("Start Scanning");
                    }
                    img_scan.setImageResource(R.drawable.img_start);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                dismissLoading();
                try {
                    Toast.makeText(BluetoothActivity.this, getString(R.string.connect_fail), Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onConnectSuccess(final BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // The service lookup runs on an IO thread and its result is handled on the main
                // thread. The emitted string only signals that the search is done; the results
                // travel through the two static service fields.
                Observable.create(new Observable.OnSubscribe<String>() {
                    @Override
                    public void call(Subscriber<? super String> subscriber) {
                        BluetoothGatt gatt_temp = BleManager.getInstance().getBluetoothGatt(bleDevice);
                        List<BluetoothGattService> services = gatt_temp.getServices();
                        // Both fields are cleared first, so a device without a matching service
                        // leaves null instead of the previous device's service.
                        BluetoothGattService_notify = null;
                        BluetoothGattService_send = null;

                        // If several services match the same prefix, the last one in getServices
                        // order is kept.
                        for (BluetoothGattService service : services) {
                            if (service.getUuid().toString().toLowerCase().startsWith("0000ffe0")) {
                                BluetoothGattService_notify = service;
                            }
                            if (service.getUuid().toString().toLowerCase().startsWith("0000ffe5")) {
                                BluetoothGattService_send = service;
                            }
                        }
                        subscriber.onNext("Hello");
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(String str) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // The device is accepted only when both services were found. Its
                                // MAC is saved as LAST_MAC, it leaves the scan list, becomes
                                // bleDeviceConn, and WifiFragment's mode is set to BLE. Otherwise
                                // only a toast is shown, and bleDeviceConn stays null.
                                if (BluetoothGattService_notify != null && BluetoothGattService_send != null) {
                                    // 连接成功
                                    ACache.get(BluetoothActivity.this).put("LAST_MAC", bleDevice.getMac());
                                    mDeviceAdapter.removeDevice(bleDevice);
                                    mDeviceAdapter.notifyDataSetChanged();
                                    bleDeviceConn = bleDevice;
                                    setConnectData();
                                    WifiFragment.setCurMode(WifiFragment.getCurMode_ble());
                                } else {
                                    if (Utils.getValue("type", BluetoothActivity.this).equals("1")) {
                                        Toast.makeText(BluetoothActivity.this, "连接失败,不是我们的设备", Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(BluetoothActivity.this, "fail,not Repose Device", Toast.LENGTH_SHORT).show();
                                    }
                                }
                                // Runs after either branch, so the dialog is closed whether or not
                                // the device was accepted.
                                dismissLoading();
                            }
                        });
                    }
                });
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // Clears the connection state, then clears the last-connected mark in the adapter
                // and puts this device at the top of the list, marked as last connected.
                dismissLoading();
                try {
                    bleDeviceConn = null;
                    BluetoothGattService_send = null;
                    setConnectData();
                    mDeviceAdapter.clearLastConnect();
                    bleDevice.setLast(true);
                    mDeviceAdapter.addDeviceAtFirst(bleDevice);
                    mDeviceAdapter.notifyDataSetChanged();
                    // The shared mode drops to none only while it is BLE, so any other active mode
                    // is left unchanged.
                    if (WifiFragment.getCurMode() == WifiFragment.getCurMode_ble()) {
                        WifiFragment.setCurMode(WifiFragment.getCurMode_null());
                    }
                    // Both branches hide and blank the panel at once instead of waiting for
                    // setConnectData's delay. Only a disconnect the user did not request notifies
                    // ObserverManager's observers with the device.
                    if (isActiveDisConnected) {
                        ll_connect.setVisibility(View.GONE);
                        tv_name.setText("");
                        tv_mac.setText("");
                        tv_rssi.setText("");
                        Toast.makeText(BluetoothActivity.this, getString(R.string.active_disconnected), Toast.LENGTH_SHORT).show();
                    } else {
                        ll_connect.setVisibility(View.GONE);
                        tv_name.setText("");
                        tv_mac.setText("");
                        tv_rssi.setText("");
                        Toast.makeText(BluetoothActivity.this, getString(R.string.disconnected), Toast.LENGTH_SHORT).show();
                        ObserverManager.getInstance().notifyObserver(bleDevice);

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * After 200 ms, on the main thread, shows name, MAC and RSSI when bleDeviceConn is set and the
     * library reports it connected; otherwise hides the panel and blanks its fields. Exceptions
     * are printed and do not propagate.
     */
    private void setConnectData() {
        // 再次进入页面要及时显示相关连接
        Observable.timer(200, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io()).
                observeOn(AndroidSchedulers.mainThread()) //Specify the scheduler on which an observer will observe this Observable
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Long tick) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    if (bleDeviceConn != null && BleManager.getInstance().isConnected(bleDeviceConn)) {
                                        ll_connect.setVisibility(View.VISIBLE);
                                        tv_name.setText(bleDeviceConn.getName());
                                        tv_mac.setText(bleDeviceConn.getMac());
                                        // Concatenating with "" turns the int RSSI into text;
                                        // passing the int alone to setText would treat it as a
                                        // string resource id.
                                        tv_rssi.setText("" + bleDeviceConn.getRssi());
                                        Log.i("devlog", "显示已经连接");
                                    } else {
                                        ll_connect.setVisibility(View.GONE);
                                        tv_name.setText("");
                                        tv_mac.setText("");
                                        tv_rssi.setText("");
                                        Log.i("devlog", "隐藏已经连接");
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }
                });

    }

    /**
     * Asks the library for a fresh RSSI reading and only logs the value or the failure; the panel
     * is not updated.
     */
    private void readRssi(BleDevice bleDevice) {
        BleManager.getInstance().readRssi(bleDevice, new BleRssiCallback() {
            @Override
            public void onRssiFailure(BleException exception) {
                Log.i(TAG, "onRssiFailure" + exception.toString());
            }

            @Override
            public void onRssiSuccess(int rssi) {
                Log.i(TAG, "onRssiSuccess: " + rssi);
            }
        });
    }

    /**
     * Requests the given MTU for the device and logs either the size the link reports back or the
     * failure.
     */
    private void setMtu(BleDevice bleDevice, int mtu) {
        BleManager.getInstance().setMtu(bleDevice, mtu, new BleMtuChangedCallback() {
            @Override
            public void onSetMTUFailure(BleException exception) {
                Log.i(TAG, "onsetMTUFailure" + exception.toString());
            }

            @Override
            public void onMtuChanged(int mtu) {
                Log.i(TAG, "onMtuChanged: " + mtu);

            }
        });
    }

    /**
     * Each permission granted in the location request goes to onPermissionGranted; denied ones are
     * ignored with no message, and an empty result array does nothing.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                 int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSION_LOCATION) {
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        onPermissionGranted(permissions[i]);
                    }
                }
            }
        }
    }

    /**
     * Stops with a toast when the Bluetooth adapter is off. Otherwise fine location goes straight
     * to onPermissionGranted if it is already held, or is requested, and the answer arrives in
     * onRequestPermissionsResult.
     */
    private void checkPermissions() {
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            if (Utils.getValue("type", BluetoothActivity.this).equals("1")) {
                Toast.makeText(this, getString(R.string.please_open_blue), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "please open the ble", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
        List<String> deniedPermissions = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted(permission);
            } else {
                deniedPermissions.add(permission);
            }
        }

        if (!deniedPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, deniedPermissions.toArray(new String[deniedPermissions.size()]), REQUEST_CODE_PERMISSION_LOCATION);
        }
    }

    /**
     * On Android 6.0 (API 23) and later the code also requires the GPS provider to be on. If it is
     * off, a dialog that cannot be cancelled either closes this screen or opens location settings,
     * and onActivityResult handles the return. Otherwise scanning starts at once.
     */
    private void onPermissionGranted(String permission) {

        switch (permission) {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !checkGPSIsOpen()) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.notifyTitle)
                            .setMessage(R.string.gpsNotifyMsg)
                            .setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    })
                            .setPositiveButton(R.string.setting,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                            startActivityForResult(intent, REQUEST_CODE_OPEN_GPS);
                                        }
                                    })
                            .setCancelable(false)
                            .show();
                } else {
                    startScan();
                }
                break;
        }
    }

    /**
     * A missing LocationManager counts as GPS being off.
     */
    private boolean checkGPSIsOpen() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null)
            return false;
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from location settings starts a scan only if GPS is now on; if it is still
        // off, nothing happens and the user must tap scan again.
        if (requestCode == REQUEST_CODE_OPEN_GPS) {
            if (checkGPSIsOpen()) {
                startScan();
            }
        }
    }
}
