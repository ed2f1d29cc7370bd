/*
 * A settings screen that switches the device link between Bluetooth and Wi-Fi mode, toggles the
 * display language, and sends a fixed system-initialization frame. initView builds a WifiAdmin and
 * calls init, which saves the language preference under the key "type" and wires the views to
 * onClick. onClick dispatches by view id: mode taps go through showBleSet or showWifiSet, which
 * update the static curMode shared by every instance, and language taps rewrite labels and notify
 * the host through CallListener. setBleStatusUI reads the static BluetoothActivity.bleDeviceConn,
 * which showWifiSet clears.
 */
package com.solrolin.reposeours.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.clj.fastble.BleManager;
import com.solrolin.reposeours.R;
import com.solrolin.reposeours.bluetooth.BluetoothActivity;
import com.solrolin.reposeours.ui.MainActivity;
import com.solrolin.reposeours.ui.WifiDialogFragment;
import com.solrolin.reposeours.util.CrcUtil;
import com.solrolin.reposeours.util.GetInfoThread;
import com.solrolin.reposeours.util.Utils;
import com.solrolin.reposeours.util.WifiAdmin;

public class WifiFragment extends ReposeBaseFragment implements View.OnClickListener{

    private TextView btn_skip;
    private WifiAdmin mWifiAdmin;
    private LinearLayout ll_wifi;
    private LinearLayout ll_ble;

    /**
     * These mode codes are static, so every instance and every caller of the static accessors
     * share them. onClick compares against their current values, so a setter that changes one also
     * changes which switches need confirmation.
     */
    private static int curMode_ble=1;
    private static int curMode_wifi=2;
    private static int curMode_null=0;
    /**
     * Starts at 1, equal to curMode_ble, so before any switch the first tap on tvWifi asks for
     * confirmation and the first tap on tvBle does not.
     */
    private static int curMode =1;

    public static int getCurMode_wifi() {
        return curMode_wifi;
    }
    public static int getCurMode_ble() {
        return curMode_ble;
    }

    public static void setCurMode_wifi(int curMode_wifi) {
        WifiFragment.curMode_wifi = curMode_wifi;
    }

    public static void setCurMode_ble(int curMode_ble) {
        WifiFragment.curMode_ble = curMode_ble;
    }

    public static int getCurMode_null() {
        return curMode_null;
    }

    public static void setCurMode_null(int curMode_null) {
        WifiFragment.curMode_null = curMode_null;
    }

    public static int getCurMode() {
        return curMode;
    }

    public static void setCurMode(int curMode) {
        WifiFragment.curMode = curMode;
    }

    /**
     * Returns true only while BluetoothActivity holds a non-null bleDeviceConn, and showWifiSet
     * nulls it.
     */
    public static boolean bleIsOk(){
       return BluetoothActivity.bleDeviceConn != null;
    }

    @Override
    protected int getViewLayoutId() {
        return R.layout.fragment_wifi;
    }

    @Override
    protected void initView() {
        setTitleViewHidden(true);
        // Created before init so the IP log below and the close-connection handler have an admin
        // object bound to this fragment's context.
        mWifiAdmin = new WifiAdmin(getContext());
        init();

        Log.d("WifiFragment",mWifiAdmin.getIpAddress());

        // Computes the CRC of a zero-length payload, the same one the system-initialization
        // command uses, but here it is only printed in hex.
        byte[] data = new byte[]{};
        byte[] crc = CrcUtil.setParamCRC(data);

        Utils.printHexString(crc);

    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // The cast requires the host activity to implement CallListener, or attaching throws
        // ClassCastException. setCallListener can replace it later.
        listener = (CallListener) context;
    }

    @Override
    public void onShow() {
        super.onShow();


        ((MainActivity)baseactivity).choose(0);//通知MainActivity选中第一项
    }

    private CallListener listener ;

    public void setCallListener(CallListener listener){
        this.listener = listener;
    }

    private TextView tvBle;
    private TextView tvWifi;
    private TextView tv_en;
    private TextView tv_cn;
    private TextView tv_set;
    private TextView tv_title;
    private TextView tv_close_the_connection;
    private TextView tv_system_initialization;
    /**
     * Language code: "1" selects the Chinese texts and "0" English. The text branches read the
     * stored "type" value rather than this field.
     */
    private String type = "1";
    private TextView tvBleStatus;
    private  void init(){
        // Runs on every view build, so the stored language is reset to "1" each time init runs,
        // even after English was chosen.
        Utils.putValue("type",""+type,getContext());
        btn_skip = (TextView) view.findViewById(R.id.btn_skip);
        tvBleStatus =(TextView) view.findViewById(R.id.tvBleStatus);
        btn_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), BluetoothActivity.class);
                startActivity(intent);
            }
        });
        ll_ble = (LinearLayout) view.findViewById(R.id.ll_ble);
        ll_wifi = (LinearLayout) view.findViewById(R.id.ll_wifi);
        tvBle = (TextView) view.findViewById(R.id.tvBle);
        tvWifi = (TextView) view.findViewById(R.id.tvWifi);
        tv_cn = (TextView) view.findViewById(R.id.tv_cn);
        tv_en = (TextView) view.findViewById(R.id.tv_en);
        tv_set = (TextView) view.findViewById(R.id.tv_set_connection);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_close_the_connection = (TextView) view.findViewById(R.id.tv_close_the_connection);
        tv_system_initialization = (TextView) view.findViewById(R.id.tv_system_initialization);

        // Highlights tv_cn so the buttons match the default type "1" just saved.
        tv_cn.setBackgroundColor(getResources().getColor(R.color.white));
        tv_cn.setTextColor(getResources().getColor(R.color.bt_black));
        tvBle.setOnClickListener(this);
        tvWifi.setOnClickListener(this);
        tv_en.setOnClickListener(this);
        tv_cn.setOnClickListener(this);
        tv_set.setOnClickListener(this);
        tv_close_the_connection.setOnClickListener(this);
        tv_system_initialization.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tvBle:
                // Confirmation is asked only when leaving Wi-Fi mode. From Bluetooth or null mode,
                // showBleSet runs directly. For example, with curMode 2 the dialog appears, the
                // positive button calls showBleSet, and the negative button leaves everything
                // unchanged. setCancelable(false) means back or an outside tap cannot dismiss it,
                // so one of the two buttons must be chosen.
                if(curMode == curMode_wifi){
                    String message = "";
                    String confirm = "";
                    String cancel = "";
                    // Any stored value other than "1" falls to the English texts.
                    if(Utils.getValue("type",getContext()).equals("1")){
                        message = "确认断开当前wifi连接，切换为蓝牙模式吗？";
                        confirm = "";
                        cancel = "";
                    }else {
                        message = "Are you sure to disconnect the current WiFi connection and switch to Bluetooth mode?";
                        confirm = "confirm";
                        cancel = "cancel";
                    }

                    new AlertDialog.Builder(baseactivity)
                            .setTitle(confirm)
                            .setMessage(message)
                            .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showBleSet();
                                }
                            })
                            .setCancelable(false)
                            .show();
                }else {
                    showBleSet();
                }
                break;
            case R.id.tvWifi:
                // Mirrors the tvBle case. Here the guard matters more, because showWifiSet also
                // disconnects every BLE device.
                if(curMode == curMode_ble){
                    String message = "";
                    String confirm = "";
                    String cancel = "";
                    if(Utils.getValue("type",getContext()).equals("1")){
                        message = "确认断开当前蓝牙连接，切换为wifi模式吗？";
                        confirm = "";
                        cancel = "";
                    }else {
                        message = "Are you sure to disconnect the current Bluetooth connection and switch to WiFi mode?";
                        confirm = "confirm";
                        cancel = "cancel";
                    }
                    new AlertDialog.Builder(baseactivity)
                            .setTitle(confirm)
                            .setMessage(message)
                            .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showWifiSet();
                                }
                            })
                            .setCancelable(false)
                            .show();
                }else {
                    showWifiSet();
                }
                       break;
            case R.id.tv_en:
                // Switches to English: it swaps the highlight colors, persists "0", relabels the
                // buttons, and redraws the BLE status in the new language. It then calls
                // listener.up() so the host can refresh its own texts. listener must be set by
                // this point, or up() throws.
                type = "0";
                tv_en.setBackgroundColor(getResources().getColor(R.color.white));
                tv_en.setTextColor(getResources().getColor(R.color.bt_black));
                tv_cn.setBackgroundColor(getResources().getColor(R.color.bt_black));
                tv_cn.setTextColor(getResources().getColor(R.color.white));
                Utils.putValue("type",type,getContext());
                tvWifi.setText("WIFI MODE");
                tvBle.setText("");
                tv_close_the_connection.setText("CLOSE CONNECTION / RESETTING");
                tv_cn.setText("");
                tv_en.setText("ENGLISH");
                tv_system_initialization.setText("SYSTEM INTIALIZATION");
                btn_skip.setText("BLE SETTINGS");
                setBleStatusUI();
                listener.up();
                break;
            case R.id.tv_cn:
                // Same sequence as the English case, with the colors reversed and "1" persisted.
                type = "1";
                tv_cn.setBackgroundColor(getResources().getColor(R.color.white));
                tv_cn.setTextColor(getResources().getColor(R.color.bt_black));
                tv_en.setBackgroundColor(getResources().getColor(R.color.bt_black));
                tv_en.setTextColor(getResources().getColor(R.color.white));
                Utils.putValue("type",type,getContext());
                tvWifi.setText("");
                tvBle.setText("");
                tv_close_the_connection.setText("");
                tv_cn.setText("");
                tv_en.setText("ENGLISH");
                tv_system_initialization.setText("");


                setBleStatusUI();
                btn_skip.setText("");
                listener.up();
                break;
            case R.id.tv_set_connection:
                // A fresh non-cancelable dialog is created on each tap and shown under the tag
                // "container".
                WifiDialogFragment wifiDialogFragment = new WifiDialogFragment();
                wifiDialogFragment.setCancelable(false);
                wifiDialogFragment.show(getFragmentManager(),"container");
                break;
            case R.id.tv_close_the_connection:
                // Disconnects whatever network id WifiAdmin reports, then picks the toast text by
                // the stored language.
                int netWordId = mWifiAdmin.getNetWordId();
                mWifiAdmin.disConnectionWifi(netWordId);
                String stv_close_the_connection = "";
                if(Utils.getValue("type",getContext()).equals("1")){
                    stv_close_the_connection = "";
                }else {
                    stv_close_the_connection = "Closed connection";
                }
                Toast.makeText(getContext(),stv_close_the_connection,Toast.LENGTH_SHORT).show();
                break;
            case R.id.tv_system_initialization:
                // Builds the command frame from a zero-length payload's CRC. For a CRC of n bytes,
                // the frame is n+2 bytes: 0x2a, the CRC bytes, then 0x23.
                byte[] data = new byte[]{};
                byte[] crc = CrcUtil.setParamCRC(data);

                data = new byte[]{ 0x2a};
                data = CrcUtil.concatAll(data,crc);
                data = CrcUtil.concatAll(data,new byte[]{0x23});

                // A new thread is started per tap and never joined. The hex print below runs right
                // away, not after the send completes.
                new GetInfoThread(data).start();             //向设备发送命令

                Utils.printHexString(data);
                break;
        }
    }

    /**
     * Covers four cases: language "1" or other, crossed with connected or not. Red marks no
     * connection and green marks a live one. Any exception, such as getResources throwing when the
     * fragment is detached, is printed and swallowed so a status refresh cannot crash the screen.
     */
    private void setBleStatusUI(){
        try {
            if(Utils.getValue("type",getContext()).equals("1")) {
                if(BluetoothActivity.bleDeviceConn == null){
                    tvBleStatus.setText("");
                    tvBleStatus.setTextColor(getResources().getColor(R.color.red));
                }else {
                    tvBleStatus.setText("");
                    tvBleStatus.setTextColor(getResources().getColor(R.color.green));
                }
            }else {
                if(BluetoothActivity.bleDeviceConn == null){
                    tvBleStatus.setText("BLE Not connected");
                    tvBleStatus.setTextColor(getResources().getColor(R.color.red));
                }else {
                    tvBleStatus.setText("BLE connected");
                    tvBleStatus.setTextColor(getResources().getColor(R.color.green));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the status on every return to the foreground, because the BLE connection can
        // change while BluetoothActivity is in front.
        setBleStatusUI();
    }

    //切换模式
    private void showWifiSet(){

        // Order matters: the mode and panels are set first, then all BLE devices are disconnected
        // and bleDeviceConn is nulled. Only after that does setBleStatusUI run, so it shows the
        // disconnected state and bleIsOk returns false.
        curMode = curMode_wifi;
        ll_ble.setVisibility(View.GONE);
        ll_wifi.setVisibility(View.VISIBLE);
        tvWifi.setTextColor(getResources().getColor(R.color.blue));
        tvBle.setTextColor(getResources().getColor(R.color.bar_bg));

        //断开蓝牙
        BleManager.getInstance().disconnectAllDevice();

        BluetoothActivity.bleDeviceConn = null;
        setBleStatusUI();
    }
    private void showBleSet(){
        // Switching to Bluetooth changes only the mode and the UI. The Wi-Fi connection is left as
        // it is, and the BLE status text is not refreshed here.
        curMode = curMode_ble;
        ll_wifi.setVisibility(View.GONE);
        ll_ble.setVisibility(View.VISIBLE);
        tvBle.setTextColor(getResources().getColor(R.color.blue));
        tvWifi.setTextColor(getResources().getColor(R.color.bar_bg));
    }

    /**
     * Callback to the host, fired after each language change so it can update its own labels.
     */
    public interface CallListener{
        void up();
    }
}
