/*
 * Drives a mode selection page with five radio-style choices: three base modes, plus two custom
 * modes that exist only as sub-modes of REPOSE. It also sets a valve angle, either by dragging a
 * progress bar or by typing into a dialog. The five type_ fields mirror which icon is filled, and
 * settype is the one place that changes both together. Each command goes out one of two ways,
 * chosen at send time by WifiFragment.bleIsOk(): through MainActivity.bleSendMsg, or as a framed
 * byte array handed to a started GetInfoThread. Custom modes read a serialized ControlBean saved
 * under MOOD - 1 or MOOD - 2 and turn its arrays into the outgoing payload.
 */
package com.solrolin.reposeours.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.exception.BleException;
import com.solrolin.reposeours.R;
import com.solrolin.reposeours.bean.ControlBean;
import com.solrolin.reposeours.ui.DeleteDialog;
import com.solrolin.reposeours.ui.MainActivity;
import com.solrolin.reposeours.util.CrcUtil;
import com.solrolin.reposeours.util.GetInfoThread;
import com.solrolin.reposeours.util.Utils;
import com.solrolin.reposeours.view.CustomProgressBar;

import java.io.IOException;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements the click listener itself, so one onClick switch handles every icon, label and button
 * registered in init.
 */
public class PatternFragment extends ReposeBaseFragment  implements View.OnClickListener{


    /**
     * Handed to the progress bar in init through setScrollView; the fragment does not otherwise
     * use it.
     */
    private ScrollView mScrollView;
    /**
     * Angle control; both its release callback and the entry dialog end in setNumAfterWork.
     */
    private CustomProgressBar mSeekBar;
    //运动模式
    private ImageView  iv_sports,iv_motor_mode,iv_sports_add,iv_Custom_ode_1,iv_Custom_ode_2,img_et_no1;
    private Button     btn_delete_Custom_ode_1,btn_delete_Custom_ode_2;
    private TextView   tv_sports,tv_motor_mode,tv_sports_add,tv_Custom_ode_1,tv_Custom_ode_2;
    /**
     * Selection flags holding YES or NO. Modes 0 to 2 exclude each other. While mode 3 or 4 is
     * set, type_sports_add also stays YES, which is what lets the custom-mode clicks pass their
     * REPOSE check.
     */
    private int type_sports,type_motor_mode,type_sports_add,type_Custom_ode_1,type_Custom_ode_2;
    private Button btn_motor_mode,btn_sports,btn_sports_add,btn_Custom_ode_1,btn_Custom_ode_2;
    /**
     * Values written into and compared with the type_ fields; 1 marks the selected mode.
     */
    private int YES = 1;
    private int NO  = 0;
    /**
     * Frame delimiters used by settype, which sends start, then the setParamCRC result, then end.
     * getStringBuffer and setNumAfterWork build their own local '#' terminator and add no start
     * byte.
     */
    private byte start[]={'*'};
    private byte end[]={'#'};
    /**
     * Overwritten by each load in getStringBuffer or getStringBufferBle, and read only within the
     * load that set it.
     */
    private ControlBean mControlBean;
    /**
     * Label tables in the order sports, REPOSE, voice gesture, custom 1, custom 2. Index 1 goes to
     * the REPOSE label (tv_sports_add) and index 2 to the voice gesture label (tv_motor_mode).
     */
    private String[] CN = {"","",
            "", "", ""};
    private String[] EN = {"ORIGINAL","REPOSE",
            "VOICE GESTURE", "MODE - 1", "MODE - 2"};
    /**
     * Shown when a custom mode is tapped while REPOSE is not selected: str1 when the type
     * preference is "1", str2 otherwise.
     */
    private String str1="请在REPOSE模式选择";
    private String str2="Please select in REPOSE mode";

    /**
     * The base fragment inflates this layout, and init looks up its views through the inherited
     * view field.
     */
    @Override
    protected int getViewLayoutId() {
        return R.layout.fragment_pattern;
    }
    private boolean isfirst=true;
    @Override
    protected void initView() {
        setTitleViewHidden(true);
        init();
        type_sports      = NO;
        type_motor_mode  = NO;
        type_sports_add = YES;
        type_Custom_ode_1 = NO;
        type_Custom_ode_2 = NO;
        iv_sports_add.setBackground(getResources().getDrawable(R.drawable.solid_radio));

        // The bar reports a number through up, which is passed unchanged to setNumAfterWork.
        mSeekBar.setPackupListener(new CustomProgressBar.PackUpListener() {
            @Override
            public void up(int num) {
                setNumAfterWork(num);
            }
        });
    }
    /**
     * Looks up the views, registers this fragment as listener on every clickable item and applies
     * labels for the current language. It runs from both initView and onShow, so labels follow a
     * language change made while the page was hidden. Registering again is harmless because
     * setOnClickListener replaces the previous listener.
     */
    private void init(){
        mScrollView = view.findViewById(R.id.scrollView);
        mSeekBar =view.findViewById(R.id.seek_bar);
        mSeekBar.setScrollView(mScrollView);
        iv_sports       = view.findViewById(R.id.iv_sports);
        iv_motor_mode   = view.findViewById(R.id.iv_motor_mode);
        iv_sports_add =  view.findViewById(R.id.iv_sports_add);
        iv_Custom_ode_1 = view.findViewById(R.id.iv_Custom_ode_1);
        iv_Custom_ode_2 = view.findViewById(R.id.iv_Custom_ode_2);
        img_et_no1 = view.findViewById(R.id.img_et_no1);
        btn_delete_Custom_ode_1 =  view.findViewById(R.id.btn_delete_Custom_ode_1);
        btn_delete_Custom_ode_2 =  view.findViewById(R.id.btn_delete_Custom_ode_2);
        tv_sports       =  view.findViewById(R.id.tv_Sports_mode);
        tv_motor_mode   =  view.findViewById(R.id.tv_motor_mode);
        tv_sports_add   =  view.findViewById(R.id.tv_Sports_add_mode);
        tv_Custom_ode_1 =  view.findViewById(R.id.tv_Custom_ode_1);
        tv_Custom_ode_2 =  view.findViewById(R.id.tv_Custom_ode_2);
        iv_sports.setOnClickListener(this);
        iv_motor_mode.setOnClickListener(this);
        iv_sports_add.setOnClickListener(this);
        iv_Custom_ode_1.setOnClickListener(this);
        iv_Custom_ode_2.setOnClickListener(this);
        img_et_no1.setOnClickListener(this);
        btn_delete_Custom_ode_1.setOnClickListener(this);
        btn_delete_Custom_ode_2.setOnClickListener(this);
        tv_sports.setOnClickListener(this);
        tv_motor_mode.setOnClickListener(this);
        tv_sports_add.setOnClickListener(this);
        tv_Custom_ode_1.setOnClickListener(this);
        tv_Custom_ode_2.setOnClickListener(this);
        // The language preference is read on every call: "1" selects the CN table and blank delete
        // labels, anything else the EN table and DELETE.
        if (Utils.getValue("type", getContext()).equals("1")) {
            tv_sports.setText(CN[0]);
            tv_sports_add.setText(CN[1]);
            tv_motor_mode.setText(CN[2]);
            tv_Custom_ode_1.setText(CN[3]);
            tv_Custom_ode_2.setText(CN[4]);
            btn_delete_Custom_ode_1.setText("");
            btn_delete_Custom_ode_2.setText("");
        }else {
            tv_sports.setText(EN[0]);
            tv_sports_add.setText(EN[1]);
            tv_motor_mode.setText(EN[2]);
            tv_Custom_ode_1.setText(EN[3]);
            tv_Custom_ode_2.setText(EN[4]);
            btn_delete_Custom_ode_1.setText("DELETE");
            btn_delete_Custom_ode_2.setText("DELETE");
        }
    }

    @Override
    public void onShow() {
        // Calls choose with 4 on the hosting activity, then re-runs init; the cast requires
        // baseactivity to be a MainActivity.
        super.onShow();
        ((MainActivity)this.baseactivity).choose(4);
        init();
    }

    @Override
    public void onClick(View v) {
            // The icon and label of each base mode share one case. The custom modes differ:
            // tapping the label checks bleIsOk and may use sendUserMode, while tapping the icon
            // always builds a frame with getStringBuffer and sends it through getThread.
            switch (v.getId()){
                case R.id.tv_Sports_mode://运动模式
                case R.id.iv_sports:
                    settype(0);
                    break;
                case R.id.tv_motor_mode://语音手势
                case R.id.iv_motor_mode:
                    settype(1);
                    break;
                case R.id.tv_Sports_add_mode://运动加
                case R.id.iv_sports_add:
                    settype(2);
                    break;
                case R.id.tv_Custom_ode_1:
                    // Custom modes are only reachable from REPOSE. type_sports_add stays YES while
                    // a custom mode is active, so switching directly between the two custom slots
                    // is allowed.
                    if (type_sports_add==YES) {
                       if (WifiFragment.bleIsOk()) {
                           // sendUserMode updates the selection itself, so this break skips the
                           // frame path below.
                           sendUserMode(0);
                           break;
                       }
                       byte buffer[] = getStringBuffer(0);
                       // settype runs only if getThread returns normally; an exception from either
                       // call leaves the previous selection in place.
                       try {
                           Utils.printHexString(buffer);
                           getThread(buffer);
                           settype(3);
                       } catch (Exception e) {
                           // 发送失败时不切换模式
                       }
                   }else {
                        // The toast language follows the same type preference as the labels.
                        if (Utils.getValue("type", getContext()).equals("1")) {
                            Toast.makeText(baseactivity, str1, Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(getContext(), str2, Toast.LENGTH_SHORT).show();
                        }
                   }
                    break;
                case R.id.iv_Custom_ode_1://自定义模式1
                    // Same as the label case but without the bleIsOk branch; the break inside the
                    // catch skips settype when sending throws.
                    if (type_sports_add==YES) {
                        byte buffer[] = getStringBuffer(0);
                        try {
                            Utils.printHexString(buffer);
                            getThread(buffer);
                        } catch (Exception e) {
                            // 发送失败时不切换模式
                            break;
                        }
                        settype(3);
                    }else {
                        if (Utils.getValue("type", getContext()).equals("1")) {
                            Toast.makeText(baseactivity, str1, Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(getContext(), str2, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case R.id.tv_Custom_ode_2://自定义模式2
                    // Mirrors the custom 1 label case, using slot 1 and mode 4.
                    if (type_sports_add==YES) {
                        if (WifiFragment.bleIsOk()) {
                            sendUserMode(1);
                            break;
                        }
                        byte buffer[] = getStringBuffer(1);
                        try {
                            Utils.printHexString(buffer);
                            getThread(buffer);
                            settype(4);
                        } catch (Exception e) {
                            // 发送失败时不切换模式
                        }
                    }else {
                        if (Utils.getValue("type", getContext()).equals("1")) {
                            Toast.makeText(baseactivity, str1, Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(getContext(), str2, Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case R.id.iv_Custom_ode_2://自定义模式2
                    if (type_sports_add==YES) {
                        byte buffer[] = getStringBuffer(1);
                        try {
                            Utils.printHexString(buffer);
                            getThread(buffer);
                        } catch (Exception e) {
                            // 发送失败时不切换模式
                            break;
                        }
                        settype(4);
                    }else {
                        if (Utils.getValue("type", getContext()).equals("1")) {
                            Toast.makeText(baseactivity, str1, Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(getContext(), "Please select in MCK mode", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case R.id.img_et_no1:
                    // Opens the numeric entry dialog and passes the bar, so a valid value can also
                    // be shown on it.
                    showEditDlgOne(mSeekBar);
                    break;
                case  R.id.btn_delete_Custom_ode_1: {
                    // Records which slot, 0 or 1, is targeted under the delete_type preference
                    // before showing the dialog.
                    Utils.putValue("delete_type", "0", getContext());
                    DeleteDialog deleteDialog = new DeleteDialog();
                    // setCancelable(false) keeps the back key and outside taps from dismissing the
                    // dialog.
                    deleteDialog.setCancelable(false);
                    deleteDialog.show(getChildFragmentManager(), "container");
                    // show is asynchronous, so this check runs before the user answers. If the
                    // slot being deleted is active, the selection returns to REPOSE at once, and
                    // settype(2) sends the REPOSE command.
                    if (type_Custom_ode_1==YES){
                        settype(2);
                    }
                    break;
                }
                case  R.id.btn_delete_Custom_ode_2: {
                    Utils.putValue("delete_type", "1", getContext());
                    DeleteDialog deleteDialog = new DeleteDialog();
                    deleteDialog.setCancelable(false);
                    deleteDialog.show(getFragmentManager(), "container");
                    if (type_Custom_ode_2==YES){
                        settype(2);
                    }
                    break;
                }
            }
    }
    /**
     * Builds a dialog from dialog_edit_one and wires its confirm button; the dialog stays open
     * until a valid value is entered.
     */
    public void showEditDlgOne(CustomProgressBar seekbar) {
        View layout1 = LayoutInflater.from(getContext()).inflate(R.layout.dialog_edit_one, null, false);
        AlertDialog dialog = new AlertDialog.Builder(getContext()).setView(layout1).create();
        // Clears the window background so only the inflated layout's own drawing is visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(layout1);
        dialog.show();

        TextView    tvTile = layout1.findViewById(R.id.tvTile);
        EditText    et_num = layout1.findViewById(R.id.et_num);

        Button      btnConfirm = layout1.findViewById(R.id.btnConfirm);

        if (Utils.getValue("type", getContext()).equals("1")) {
            tvTile.setText("");
        }else {
            tvTile.setText("Valve angle");
        }

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input and values outside 0 to 90 inclusive each show a toast and keep the
                // dialog open.
                String num = et_num.getText().toString();
                if (TextUtils.isEmpty(num)) {
                    if (Utils.getValue("type", getContext()).equals("1")) {
                        Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(getContext(), "Please enter the value correctly", Toast.LENGTH_SHORT).show();
                    }
                } else if (Integer.parseInt(num) > 90 || Integer.parseInt(num) < 0) {
                    if (Utils.getValue("type", getContext()).equals("1")) {
                        Toast.makeText(getContext(), "请输入0~90以内的数值", Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(getContext(), "Please enter a value within 0 ~ 90", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Snaps to the nearest multiple of 5. For example, 47 gives 9.4, rounds to 9
                    // and becomes 45, while 48 gives 9.6, rounds to 10 and becomes 50. Because the
                    // input is an integer, num / 5.0 moves in steps of 0.2 and never ends in .5,
                    // so no tie rule applies, and results stay within 0 to 90.
                    long aNum = Math.round(Integer.parseInt(num) / 5.0);
                    int bNum = (int) (aNum * 5);
                    // The bar shows the snapped value, which is also the value sent.
                    seekbar.setNum(bNum);
                    setNumAfterWork(bNum);
                    dialog.dismiss();
                }

            }
        });
    }
    /**
     * Sends an angle. Over BLE a fixed frame is written and the write callbacks do nothing.
     * Otherwise a frame is built and handed to a new GetInfoThread, with zero taking its own
     * branch.
     */
    private void setNumAfterWork(int num){
        if (WifiFragment.bleIsOk()) {
            MainActivity.bleSendMsg(new byte[]{},new BleWriteCallback() {
                @Override
                public void onWriteSuccess(int current, int total, byte[] justWrite) {

                }

                @Override
                public void onWriteFailure(BleException exception) {

                }
            });
        }else {
            if (num == 0) {
                byte[] bytes = new byte[]{};
                byte[] crc_bytes = CrcUtil.setParamCRC(bytes);
                Utils.printHexString(crc_bytes);
                GetInfoThread thread = new GetInfoThread(new byte[]{});
                thread.start();
            } else {
                // The angle is encoded through its hexadecimal text, for example 45 becomes "2d"
                // and 90 becomes "5a", which Utils.change turns into the position bytes.
                String hexNum = Integer.toHexString(num);
                byte[] positions = Utils.change(hexNum);
                Utils.printHexString(positions);
                Log.d("positions", Integer.toHexString(num));

                byte[] bytes = new byte[]{};
                byte[] param_bytes = CrcUtil.concatAll(bytes, positions);

                // The CRC step covers the base bytes plus the position bytes; '#' is appended
                // after it, and no '*' start byte is added here.
                byte[] crc_bytes = CrcUtil.setParamCRC(param_bytes);
                byte[] end = {'#'};
                byte[] head_bytes = new byte[]{};

                head_bytes = CrcUtil.concatAll(head_bytes, crc_bytes);
                head_bytes = CrcUtil.concatAll(head_bytes, end);
                GetInfoThread thread = new GetInfoThread(head_bytes);
                thread.start();
                Utils.printHexString(head_bytes);
            }
        }
    }
    /**
     * BLE route for a custom mode: loads the saved accelerate array for slot num, prefixes its
     * byte form with a two-byte length and writes it. The selection moves to mode 3 for slot 0 or
     * mode 4 for slot 1 as soon as the write is issued, because the empty callbacks never report
     * back.
     */
    private void sendUserMode(int num){
        try {
            int[] buffer = getStringBufferBle(num);
            // Null means nothing could be loaded. getStringBufferBle has already shown a toast for
            // the general failure case, and the selection stays as it was.
            if (buffer==null){
                return;
            }
            byte[] bytes = Utils.shortArrayToByteArray(buffer);
            byte[] bb = new byte[]{};
            // The length counts payload bytes, not array entries, and is narrowed to short.
            bb = CrcUtil.concatAll(bb, Utils.shortToByteArray((short) bytes.length));//长度
            bb = CrcUtil.concatAll(bb,new byte[0]);
            bb = CrcUtil.concatAll(bb, bytes);
            bb = CrcUtil.concatAll(bb, new byte[0]);
            MainActivity.bleSendMsg(bb, new BleWriteCallback() {
                @Override
                public void onWriteSuccess(int current, int total, byte[] justWrite) {
                }
                @Override
                public void onWriteFailure(BleException exception) {
                }
            });
            settype(3+num);

        }catch (Exception e){
            // Any exception here, including one from bleSendMsg, is only logged, and settype is
            // skipped.
            e.printStackTrace();
        }
    }
    //设置模式
    private void settype(int integer){
        switch (integer){
            case 0://运动模式
                if (type_sports==NO) {
                    iv_sports.setBackground(getResources().getDrawable(R.drawable.solid_radio));
                    iv_motor_mode.setBackground(getResources().getDrawable(R.drawable.hollow_radio));
                    iv_sports_add.setBackground(getResources().getDrawable(R.drawable.hollow_radio));
                    iv_Custom_ode_1.setBackground(getResources().getDrawable(R.drawable.hollow_radio));
                    iv_Custom_ode_2.setBackground(getResources().getDrawable(R.drawable.hollow_radio));
                    type_sports = YES;
                    type_motor_mode = NO;
                    type_sports_add = NO;
                    type_Custom_ode_1 = NO;
                    type_Custom_ode_2 = NO;

                }
                // With BLE available the command is written, and the break skips the GetInfoThread
                // frame below.
                if (WifiFragment.bleIsOk()) {
                    MainActivity.bleSendMsg(new byte[]{},new BleWriteCallback() {
                        @Override
                        public void onWriteSuccess(int current, int total, byte[] justWrite) {

                        }

                        @Override
                        public void onWriteFailure(BleException exception) {

                        }
                    });
                    break;
                }
                 // Non-BLE frame: '*' from start, then the setParamCRC result, then '#' from end.
                 byte[] crc_bytes = CrcUtil.setParamCRC(new byte[]{});

                byte[] head_bytes = CrcUtil.concatAll(start, crc_bytes);
                byte[] param_bytes = CrcUtil.concatAll(head_bytes, end);
                Utils.printHexString(param_bytes);
                new GetInfoThread(param_bytes).start();
                break;
            case 1://语音手势
                if (type_motor_mode==NO) {
                    iv_sports.setBackground(getResources().getDrawable(R.drawable.hollow_radio));
                    iv_motor_mode.setBackground(getResources().getDrawable(R.drawable.solid_radio));
                    iv_sports_add.setBackground(getResources().getDrawable(R.drawable.hollow_radio));
                    iv_Custom_ode_1.setBackground(getResources().getDrawable(R.drawable.hollow_radio));
                    iv_Custom_ode_2.setBackground(getResources().getDrawable(R.drawable.hollow_radio));
                    type_sports = NO;
                    type_motor_mode = YES;
                    type_sports_add = NO;
                    type_Custom_ode_1 = NO;
                    type_Custom_ode_2 = NO;
                }
                if (WifiFragment.bleIsOk()) {
                    MainActivity.bleSendMsg(new byte[]{},new BleWriteCallback() {
                        @Override
                        public void onWriteSuccess(int current, int total, byte[] justWrite) {

                        }

                        @Override
                        public void onWriteFailure(BleException exception) {

                        }
                    });
                    break;
                }
                byte[] crc_bytes1 = CrcUtil.setParamCRC(new byte[]{});
                byte[] head_bytes1 = CrcUtil.concatAll(start, crc_bytes1);
                byte[] param_bytes1 = CrcUtil.concatAll(head_bytes1, end);
                Utils.printHexString(param_bytes1);
                new GetInfoThread(param_bytes1).start();
                break;
            // Also the fallback when the active custom slot is deleted.
            case 2://REPOSE模式
                if (type_sports_add==NO) {
                    iv_sports.setBackground(getResources().getDrawable(R.drawable.hollow_radio));
                    iv_motor_mode.setBackground(getResources().getDrawable(R.drawable.hollow_radio));
                    iv_sports_add.setBackground(getResources().getDrawable(R.drawable.solid_radio));
                    iv_Custom_ode_1.setBackground(getResources().getDrawable(R.drawable.hollow_radio));
                    iv_Custom_ode_2.setBackground(getResources().getDrawable(R.drawable.hollow_radio));
                    type_sports = NO;
                    type_motor_mode = NO;
                    type_sports_add = YES;
                    type_Custom_ode_1 = NO;
                    type_Custom_ode_2 = NO;
                }
                if (WifiFragment.bleIsOk()) {
                    MainActivity.bleSendMsg(new byte[]{},new BleWriteCallback() {
                        @Override
                        public void onWriteSuccess(int current, int total, byte[] justWrite) {

                        }

                        @Override
                        public void onWriteFailure(BleException exception) {

                        }
                    });
                    break;
                }
                byte[] crc_bytes2 = CrcUtil.setParamCRC(new byte[]{});
                byte[] head_bytes2 = CrcUtil.concatAll(start, crc_bytes2);
                byte[] param_bytes2 = CrcUtil.concatAll(head_bytes2, end);
                Utils.printHexString(param_bytes2);
                new GetInfoThread(param_bytes2).start();
                break;
            case 3://自定义模式1
                if (type_Custom_ode_1==NO) {
                    iv_sports.setBackground(getResources().getDrawable(R.drawable.hollow_radio));
                    iv_motor_mode.setBackground(getResources().getDrawable(R.drawable.hollow_radio));
                    // The REPOSE icon stays filled alongside the custom icon, matching
                    // type_sports_add staying YES.
                    iv_sports_add.setBackground(getResources().getDrawable(R.drawable.solid_radio));
                    iv_Custom_ode_1.setBackground(getResources().getDrawable(R.drawable.solid_radio));
                    iv_Custom_ode_2.setBackground(getResources().getDrawable(R.drawable.hollow_radio));
                    type_sports = NO;
                    type_motor_mode = NO;
                    type_sports_add = YES;
                    type_Custom_ode_1 = YES;
                    type_Custom_ode_2 = NO;
                }
                break;
            case 4://自定义模式2
                   if (type_Custom_ode_2==NO) {
                       iv_sports.setBackground(getResources().getDrawable(R.drawable.hollow_radio));
                       iv_motor_mode.setBackground(getResources().getDrawable(R.drawable.hollow_radio));
                       iv_sports_add.setBackground(getResources().getDrawable(R.drawable.solid_radio));
                       iv_Custom_ode_1.setBackground(getResources().getDrawable(R.drawable.hollow_radio));
                       iv_Custom_ode_2.setBackground(getResources().getDrawable(R.drawable.solid_radio));
                       type_sports = NO;
                       type_motor_mode = NO;
                       type_sports_add = YES;
                       type_Custom_ode_1 = NO;
                       type_Custom_ode_2 = YES;
                   }
                break;
                default:
                    break;
        }
    }

    /**
     * Builds the non-BLE frame for custom slot i (0 reads MOOD - 1, any other value MOOD - 2) from
     * the saved ControlBean. The frame is the accelerate bytes, then the slow_down bytes, then the
     * CRC step, then '#'. Returns null on any failure.
     */
    private byte[] getStringBuffer( int i){
        String mdtab;
        if( i == 0){
            mdtab = Utils.getObject(getContext(),"MOOD - 1");

        }else {
            mdtab = Utils.getObject(getContext(),"MOOD - 2");

        }
        try {
            mControlBean = Utils.deSerialization(mdtab);
            int[] accelerate = mControlBean.getAccelerate();
            int[] slow_down = mControlBean.getSlow_down();
            Log.d("toHexString",Arrays.toString(accelerate));
            Log.d("toHexString",Arrays.toString(slow_down));

            // Twelve slots. A shorter array leaves trailing entries null for Utils.getByte. A
            // longer one throws ArrayIndexOutOfBoundsException, which reaches the general catch
            // and shows the no-data toast.
            String[] hexAccelerate = new String[12];
            for (int i1 =0;i1<accelerate.length;i1++){
                // Each value becomes lowercase hex without padding, for example 10 gives "a" and
                // 255 gives "ff".
                String hexString = Integer.toHexString(accelerate[i1]);
                hexAccelerate[i1] = hexString;
            }
             byte[] bytes1 = Utils.getByte(hexAccelerate);
            String[] hexslow_down = new String[12];
            for (int i1 =0;i1<slow_down.length;i1++){
                String hexString = Integer.toHexString(slow_down[i1]);
                hexslow_down[i1] = hexString;
            }
            byte[] bytes2 = Utils.getByte(hexslow_down);
            byte[] bytes = CrcUtil.concatAll(bytes1, bytes2);
            Utils.printHexString(bytes);

            byte[] bytes_01 = new byte[]{};
            byte[] crc_bytes = CrcUtil.setParamCRC(CrcUtil.concatAll(bytes_01, bytes));
            byte[] end_02 = {'#'};
            byte[] head_bytes = new byte[]{};

            head_bytes = CrcUtil.concatAll(head_bytes, crc_bytes);
            head_bytes = CrcUtil.concatAll(head_bytes, end_02);
            Utils.printHexString(head_bytes);
            return head_bytes;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }catch ( Exception e ){
            if (Utils.getValue("type", getContext()).equals("1")) {
                Toast.makeText(baseactivity, "暂无保存自定义1或自定义2的数据!!!", Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(getContext(), "No custom 1 or custom 2 data is saved", Toast.LENGTH_SHORT).show();
            }

        }
        return null;
    }
    /**
     * Same lookup as getStringBuffer, but returns the accelerate array as it is; slow_down is not
     * read on this route.
     */
    private int[] getStringBufferBle( int i){
        String mdtab;
        if( i == 0){
            mdtab = Utils.getObject(getContext(),"MOOD - 1");

        }else {
            mdtab = Utils.getObject(getContext(),"MOOD - 2");

        }
        try {
            mControlBean = Utils.deSerialization(mdtab);
            return mControlBean.getAccelerate();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }catch ( Exception e ){
            if (Utils.getValue("type", getContext()).equals("1")) {
                Toast.makeText(baseactivity, "暂无保存自定义1或自定义2的数据!!!", Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(getContext(), "No custom 1 or custom 2 data is saved", Toast.LENGTH_SHORT).show();
            }

        }
        return null;
    }

    /**
     * Starts a GetInfoThread with the frame and polls it from a Timer every 10 ms, beginning at
     * once. When getBytes no longer equals the empty string, a success toast is posted to the UI
     * thread and the timer is cancelled there. If the thread has ended without a result, polling
     * stops silently.
     */
    private void getThread(byte[] numberbuffer){
        GetInfoThread thread =new GetInfoThread(numberbuffer);
        thread.start();
        final Timer t = new Timer();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    if (!thread.getBytes().equals("")){
                        // Timer tasks run on the timer's own thread, so the toast must be posted
                        // through runOnUiThread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (Utils.getValue("type", getContext()).equals("1")) {
                                    Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getContext(), "submit successfully", Toast.LENGTH_SHORT).show();
                                }
                                t.cancel();
                            }
                        });
                    } else if (!thread.isAlive() && thread.getBytes().equals("")) {
                        t.cancel();
                    }
                }catch (Exception e){
                    // Any exception, such as getActivity returning null after the fragment is
                    // detached, stops the polling.
                    t.cancel();
                }
            }
        }, 0, 10);
    }
}
