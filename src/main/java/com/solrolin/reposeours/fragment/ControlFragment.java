/*
 * Shows, edits, saves and sends two groups of engine settings, each made of three Bar range rows
 * and six CustomProgressBar single values. init binds every view and click handler, setListener
 * chains the rows so that releasing an earlier Bar moves the start of the later ones, and two
 * dialogs let the user type exact values that are rounded before use. listener() copies the screen
 * into the shared accelerate and Slow_down arrays and serializes them. Save, apply and onStop each
 * call it first, so those arrays match the screen only after such a call. Apply sends over BLE
 * when WifiFragment.bleIsOk() is true, and otherwise sends a CRC-framed packet through a
 * GetInfoThread that a timer polls.
 */
package com.solrolin.reposeours.fragment;

import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.exception.BleException;
import com.solrolin.reposeours.R;
import com.solrolin.reposeours.bean.ControlBean;
import com.solrolin.reposeours.ui.MainActivity;
import com.solrolin.reposeours.ui.SaveDialogFragment;
import com.solrolin.reposeours.util.CrcUtil;
import com.solrolin.reposeours.util.GetInfoThread;
import com.solrolin.reposeours.util.Utils;
import com.solrolin.reposeours.view.Bar;
import com.solrolin.reposeours.view.CustomProgressBar;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class ControlFragment extends ReposeBaseFragment implements View.OnClickListener {
    /**
     * Label prefixes: index 0 titles the three accelerate rows and index 1 the three Slow_down
     * rows. init picks CN when the stored "type" equals "1" and EN otherwise, then appends the row
     * number.
     */
    public String[] CN = {"", ""};
    public String[] EN = {"SETTING", "ENGINE DECELERATE INTERVAL"};
    public ScrollView mScrollView;
    public Bar bar_accelerate1, bar_accelerate2, bar_accelerate3, bar_Slow_down1, bar_Slow_down2, bar_Slow_down3;
    public ImageView ivBianJi1, ivBianJi2, ivBianJi3;
    public ImageView img_et_no1, img_et_no2, img_et_no3;

    public CustomProgressBar custom_bar_accelerate1_1, custom_bar_accelerate1_2, custom_bar_accelerate2_1,
            custom_bar_accelerate2_2, custom_bar_accelerate3_1, custom_bar_accelerate3_2,
            custom_bar_Slow_down1_1, custom_bar_Slow_down1_2, custom_bar_Slow_down2_1, custom_bar_Slow_down2_2,
            custom_bar_Slow_down3_1, custom_bar_Slow_down3_2;

    /**
     * Each group keeps twelve slots in a fixed order. For row k (0 to 2), slots 4k and 4k+1 hold
     * the Bar red and blue values, and 4k+2 and 4k+3 hold the two CustomProgressBar values.
     * ShowControl, listener and getStringBuffer all depend on this order.
     */
    public int[] accelerate = new int[12];
    public int[] Slow_down = new int[12];

    /**
     * ShowControl reads this bean, so it must be set before that call, or the call throws
     * NullPointerException.
     */
    public ControlBean mControlBean;

    public LinearLayout ll_accelerate, ll_Slow_down, ll_Booster_state, ll_Engine_torque, ll_Inlet_flow,
            ll_save, ll_apply;
    public ImageView iv_open_accelerate, iv_open_Slow_down, iv_open_Booster_state, iv_open_Engine_torque,
            iv_open_Inlet_flow;

    public TextView tv_accelerate_1, tv_accelerate_2, tv_accelerate_3, tv_Slow_down_1, tv_Slow_down_2, tv_Slow_down_3,
            tv_save, tv_apply;

    @Override
    protected int getViewLayoutId() {
        return R.layout.fragment_control;
    }

    @Override
    protected void initView() {
        setTitleViewHidden(true);//关闭标题
        // init has to run first, because setListener and the ll_save registration below
        // dereference fields that init assigns.
        init();
        ll_save.setOnClickListener(this);
        setListener();

        //传送数据的拼装crc算法
        Utils.printHexString(CrcUtil.setParamCRC(new byte[]{}));
    }


    /**
     * Loads the stored bean into the controls using the twelve-slot order, so index 5 becomes the
     * blue end of the second accelerate Bar. Each array needs at least twelve entries, or an
     * ArrayIndexOutOfBoundsException is thrown. The local Slow_down hides the field of the same
     * name, so the field is not touched here.
     */
    public void ShowControl() {

        int[] acceleratepic = mControlBean.getAccelerate();
        int[] Slow_down = mControlBean.getSlow_down();

        Log.d("saveObject1", Arrays.toString(acceleratepic));
        Log.d("saveObject1", Arrays.toString(Slow_down));

        bar_accelerate1.setNum(acceleratepic[0], acceleratepic[1]);
        custom_bar_accelerate1_1.setNum(acceleratepic[2]);
        custom_bar_accelerate1_2.setNum(acceleratepic[3]);
        bar_accelerate2.setNum(acceleratepic[4], acceleratepic[5]);
        custom_bar_accelerate2_1.setNum(acceleratepic[6]);
        custom_bar_accelerate2_2.setNum(acceleratepic[7]);
        bar_accelerate3.setNum(acceleratepic[8], acceleratepic[9]);
        custom_bar_accelerate3_1.setNum(acceleratepic[10]);
        custom_bar_accelerate3_2.setNum(acceleratepic[11]);

        bar_Slow_down1.setNum(Slow_down[0], Slow_down[1]);
        custom_bar_Slow_down1_1.setNum(Slow_down[2]);
        custom_bar_Slow_down1_2.setNum(Slow_down[3]);
        bar_Slow_down2.setNum(Slow_down[4], Slow_down[5]);
        custom_bar_Slow_down2_1.setNum(Slow_down[6]);
        custom_bar_Slow_down2_2.setNum(Slow_down[7]);
        bar_Slow_down3.setNum(Slow_down[8], Slow_down[9]);
        custom_bar_Slow_down3_1.setNum(Slow_down[10]);
        custom_bar_Slow_down3_2.setNum(Slow_down[11]);

    }

    /**
     * Links the rows inside each group. When a row is released, every later row in the same group
     * starts from that row's value. The third rows have empty listeners because no row follows
     * them.
     */
    public void setListener() {
        bar_accelerate1.setPackupListener(new Bar.PackUpListener() {
            @Override
            public void up(int start) {
                int end = 0;
                // Rounds the released value up to the next multiple of Bar.per. If Bar.per were
                // 10, a release at 23 gives 23 + (10 - 3) = 30, while 30 stays 30.
                if (start%Bar.per!=0){
                     end = start+(Bar.per-(start%Bar.per));
                }else {
                    end = start;
                }
                // Sets start directly and then moves both ends to end, so any range already set on
                // rows 2 and 3 is replaced by an empty range at that point.
                bar_accelerate2.start = end;
                bar_accelerate3.start = end;
                bar_accelerate2.setNum(end, end);
                bar_accelerate3.setNum(end, end);
                Log.i("","setStart"+start);
            }
        });

        bar_accelerate2.setPackupListener(new Bar.PackUpListener() {
            @Override
            public void up(int start) {
                int end = 0;
                if (start%Bar.per!=0){
                    end = start+(Bar.per-(start%Bar.per));
                }else {
                    end = start;
                }
                bar_accelerate3.start = end;
                bar_accelerate3.setNum(end, end);
            }
        });
        bar_accelerate3.setPackupListener(new Bar.PackUpListener() {
            @Override
            public void up(int start) {
            }
        });
        bar_Slow_down1.setPackupListener(new Bar.PackUpListener() {
            @Override
            public void up(int start) {
                // The Slow_down rows pass the raw value to setStart without rounding, and leave
                // any change to the ends up to Bar.
                bar_Slow_down2.setStart(start);
                bar_Slow_down3.setStart(start);
            }
        });
        bar_Slow_down2.setPackupListener(new Bar.PackUpListener() {
            @Override
            public void up(int start) {
                bar_Slow_down3.setStart(start);
            }
        });
        bar_Slow_down3.setPackupListener(new Bar.PackUpListener() {
            @Override
            public void up(int start) {
            }
        });
    }


    /**
     * Reads the current value of every control into the shared arrays in slot order, then
     * serializes a new ControlBean and stores it under the key "controlBean". Save, apply,
     * getStringBuffer and onStop all call this first, so their data reflects the screen.
     */
    public void listener() {

        accelerate[0] = bar_accelerate1.getRed();
        accelerate[1] = bar_accelerate1.getBlue();
        accelerate[2] = custom_bar_accelerate1_1.getNum();
        accelerate[3] = custom_bar_accelerate1_2.getNum();
        accelerate[4] = bar_accelerate2.getRed();
        accelerate[5] = bar_accelerate2.getBlue();
        accelerate[6] = custom_bar_accelerate2_1.getNum();
        accelerate[7] = custom_bar_accelerate2_2.getNum();
        accelerate[8] = bar_accelerate3.getRed();
        accelerate[9] = bar_accelerate3.getBlue();
        accelerate[10] = custom_bar_accelerate3_1.getNum();
        accelerate[11] = custom_bar_accelerate3_2.getNum();
        Slow_down[0] = bar_Slow_down1.getRed();
        Slow_down[1] = bar_Slow_down1.getBlue();
        Slow_down[2] = custom_bar_Slow_down1_1.getNum();
        Slow_down[3] = custom_bar_Slow_down1_2.getNum();
        Slow_down[4] = bar_Slow_down2.getRed();
        Slow_down[5] = bar_Slow_down2.getBlue();
        Slow_down[6] = custom_bar_Slow_down2_1.getNum();
        Slow_down[7] = custom_bar_Slow_down2_2.getNum();
        Slow_down[8] = bar_Slow_down3.getRed();
        Slow_down[9] = bar_Slow_down3.getBlue();
        Slow_down[10] = custom_bar_Slow_down3_1.getNum();
        Slow_down[11] = custom_bar_Slow_down3_2.getNum();

        ControlBean controlBean = new ControlBean();
        controlBean.setAccelerate(accelerate);
        controlBean.setSlow_down(Slow_down);

        // An IOException from serializing or saving is only printed. The arrays have already been
        // updated, so callers still get the fresh values.
        try {

            String objectStr = Utils.serialize(controlBean);
            Utils.saveObject(objectStr, getContext(), "controlBean");

        } catch (IOException e1) {
            e1.printStackTrace();
        }

        Log.d("accelerate",Arrays.toString(accelerate));
    }

    @Override
    public void onShow() {
        // Each time the fragment is shown, it asks MainActivity to select item 1 and runs init
        // again to rebind views, texts and click handlers. The Bar chaining from setListener is
        // not set again here.
        super.onShow();
        ((MainActivity) baseactivity).choose(1);
        init();
    }

    boolean isSetTextMax = false;

    @Override
    public void onClick(View v) {
        // Routes clicks. The three ivBianJi icons open the range dialog for accelerate rows 1 to
        // 3. The three img_et_no icons open the single-value dialog for the first
        // CustomProgressBar of each accelerate row. The iv_open icons expand or collapse sections.
        switch (v.getId()) {
            case R.id.ivBianJi1:
                showEditDialogTwo(bar_accelerate1, 1);
                break;
            case R.id.ivBianJi2:
                showEditDialogTwo(bar_accelerate2, 2);
                break;
            case R.id.ivBianJi3:
                showEditDialogTwo(bar_accelerate3, 3);
                break;
            case R.id.img_et_no1:
                showEditDlgOne(custom_bar_accelerate1_1, 1);
                break;
            case R.id.img_et_no2:
                showEditDlgOne(custom_bar_accelerate2_1, 2);
                break;
            case R.id.img_et_no3:
                showEditDlgOne(custom_bar_accelerate3_1, 3);
                break;
            case R.id.iv_open_accelerate:
                showLinearLayout(ll_accelerate, iv_open_accelerate);
                break;
            case R.id.iv_open_Slow_down:
                showLinearLayout(ll_Slow_down, iv_open_Slow_down);
                break;
            case R.id.iv_open_Booster_state:
                showLinearLayout(ll_Booster_state, iv_open_Booster_state);
                break;
            case R.id.iv_open_Engine_torque:
                showLinearLayout(ll_Engine_torque, iv_open_Engine_torque);
                break;
            case R.id.iv_open_Inlet_flow:
                showLinearLayout(ll_Inlet_flow, iv_open_Inlet_flow);
                break;
            case R.id.ll_save:
                // listener() has already written the values under "controlBean". The same values
                // are then written again under "mood" before the save dialog opens.
                listener();

                ControlBean controlBean = new ControlBean();
                controlBean.setSlow_down(Slow_down);
                controlBean.setAccelerate(accelerate);

                Log.d("toHexString", Arrays.toString(accelerate));
                Log.d("toHexString", Arrays.toString(Slow_down));

                try {

                    String objectStr = Utils.serialize(controlBean);
                    Utils.saveObject(objectStr, getContext(), "mood");

                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                SaveDialogFragment dialog = new SaveDialogFragment();
                // Because the dialog cannot be cancelled, the user can only close it through the
                // dialog's own controls.
                dialog.setCancelable(false);
                dialog.show(getFragmentManager(), "container");
                // To save the contents of the bar to the file
                break;

            case R.id.ll_apply:
                Accelerate();
                break;
        }
    }

    /**
     * 第一种修改框  输入值四舍五入到5的倍数
     *
     * @param num 要修改的控件
     */
    public void showEditDlgOne(CustomProgressBar num, int sheding) {

        // The layout is inflated with a null parent because the AlertDialog hosts it.
        // ColorDrawable(0) makes the window background transparent, so only the layout's own
        // background shows.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_edit_one, null, false);
        AlertDialog builder = new AlertDialog.Builder(getContext()).setView(view).create();
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        builder.setContentView(view);
        builder.show();

        TextView tvTile = (TextView) view.findViewById(R.id.tvTile);
        final EditText et_num = (EditText) view.findViewById(R.id.et_num);
        Button btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
        // The stored "type" value picks the language. Calling equals on the result assumes
        // Utils.getValue does not return null.
        if (Utils.getValue("type",getContext()).equals("1")) {
            tvTile.setText("" + sheding + "");
        }else {
            tvTile.setText("SETTING" + sheding + "");
        }

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String toString = et_num.getText().toString();
                // Empty input only shows a toast and returns, so the dialog stays open for another
                // try.
                if (TextUtils.isEmpty(toString)) {


                    if (Utils.getValue("type",getContext()).equals("1")) {
                        Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(getContext(), "Please enter the value correctly", Toast.LENGTH_SHORT).show();
                    }

                    return;
                }

                // Integer.parseInt throws NumberFormatException for text that is not an int.
                // Nothing here catches it.
                int parseInt = Integer.parseInt(toString);

                // Only 0 to 90 inclusive is accepted. Anything outside gets a toast and the dialog
                // stays open.
                if (parseInt > 90 || parseInt < 0) {

                    if (Utils.getValue("type",getContext()).equals("1")) {

                        Toast.makeText(getContext(), "请输入0~90以内的数值", Toast.LENGTH_SHORT).show();

                    }else {
                        Toast.makeText(getContext(), "Please enter a value within 0 ~ 90", Toast.LENGTH_SHORT).show();
                    }

                    return;
                }
                double i = parseInt;

                // 四舍五入到5的倍数
                int round = (int) (5 * Math.round(i / 5));

                // The rounded value goes to the control as it is. The range dialog instead scales
                // its values through bigChu.
                num.setNum(round);
                builder.dismiss();
            }
        });

    }

    /**
     * 第二种修改框
     */
    public void showEditDialogTwo(Bar barAccelerate, int sheding) {
        // Range dialog for one accelerate row. It shows the lower limit, rounds both inputs to
        // tens, checks them, converts them through bigChu and then pushes the new end into later
        // rows. The dialog closes only when every check passes.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_edit_two, null, false);
        AlertDialog builder = new AlertDialog.Builder(getContext()).setView(view).create();
        builder.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        builder.setContentView(view);
        builder.show();

        TextView tvTile = (TextView) view.findViewById(R.id.tvTile);
        TextView tvMax = (TextView) view.findViewById(R.id.tvMax);
        TextView tvMin = (TextView) view.findViewById(R.id.tvMin);


        if (Utils.getValue("type",getContext()).equals("1")) {
            tvTile.setText("" + sheding);
        }else {
            tvTile.setText("SETTING" + sheding);
        }



        // Picks the lower limit. Row 1 uses 0, and rows 2 and 3 use their own Bar's tv_blue. Any
        // sheding other than 1 to 3 leaves it at 0.
        int indexInt = 0;
        switch (sheding) {
            case 1:
                indexInt = 0;
                break;
            case 2:
                indexInt = bar_accelerate2.tv_blue;
                break;
            case 3:
                indexInt = bar_accelerate3.tv_blue;
                break;
        }

        // parseInt requires Bar.bigCheng to return plain integer text, or a NumberFormatException
        // is thrown.
        final int finalXianMin = Integer.parseInt(Bar.bigCheng(indexInt));
        if (Utils.getValue("type",getContext()).equals("1")) {
            tvMax.setText("");
            tvMin.setText("" + finalXianMin + ")");
        }else {
            tvMax.setText("Max(1000)");
            tvMin.setText("Min(" + finalXianMin + ")");
        }


        final EditText etMax = (EditText) view.findViewById(R.id.etMax);
        final EditText etMin = (EditText) view.findViewById(R.id.etMin);
        Button btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String toStringMax = etMax.getText().toString();
                String toStringMin = etMin.getText().toString();

                if (TextUtils.isEmpty(toStringMax) || TextUtils.isEmpty(toStringMin)) {
                    if (Utils.getValue("type",getContext()).equals("1")) {
                        Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(getContext(), "please input max and min", Toast.LENGTH_SHORT).show();
                    }

                    return;
                }

                // Both fields were checked for emptiness above, but non-numeric text still makes
                // parseInt throw.
                int intMax = Integer.parseInt(toStringMax);
                int intMin = Integer.parseInt(toStringMin);

                // Rounds to the nearest ten, with a remainder of 5 rounding up. 43 becomes 40, 45
                // becomes 50 and 47 becomes 50. Java's % keeps the sign, so -43 gives -3 and
                // becomes -40.
                int min = intMax % 10;
                if (min != 0) {
                    if (min < 5) {
                        intMax -= min;
                    } else {
                        intMax += (10 - min);
                    }
                }

                min = intMin % 10;
                if (min != 0) {
                    if (min < 5) {
                        intMin -= min;
                    } else {
                        intMin += (10 - min);
                    }
                }

                // The checks run on the rounded values in this order: min must not exceed max, min
                // must reach the limit, and max must not exceed 1000. An equal min and max passes.
                if (intMin > intMax) {
                    if (Utils.getValue("type",getContext()).equals("1")) {
                        Toast.makeText(getContext(), "最低值必须小于最高值", Toast.LENGTH_SHORT).show();
                    }else {

                        Toast.makeText(getContext(), "please input current value", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    return;
                }

                if (intMin < finalXianMin) {
                    if (Utils.getValue("type",getContext()).equals("1")) {
                        Toast.makeText(getContext(), "最低值必须高于" + finalXianMin, Toast.LENGTH_SHORT).show();
                        // In the "1" language branch, the field is reset to the limit so the user
                        // can confirm again at once.
                        etMin.setText("" + finalXianMin);

                    }else {

                        Toast.makeText(getContext(), "please input current min value", Toast.LENGTH_SHORT).show();
                    }

                    return;
                }

                if (intMax > 1000) {
                    if (Utils.getValue("type",getContext()).equals("1")) {
                        Toast.makeText(getContext(), "最高值必须低于1000", Toast.LENGTH_SHORT).show();
                        etMax.setText("1000");
                    }else {

                        Toast.makeText(getContext(), "please input current max value", Toast.LENGTH_SHORT).show();
                    }

                    return;
                }

                // Both values are scaled by bigChu and passed to setNum as max first, then min.
                barAccelerate.setNum(bigChu(intMax), bigChu(intMin));
                int i1 = bigChu(intMax);
                // Repeats the chaining from setListener. Here the scaled max is pushed as it is,
                // without rounding up to Bar.per.
                switch (sheding) {
                    case 1:
                        bar_accelerate2.start = i1;
                        bar_accelerate3.start = i1;

                        bar_accelerate2.setNum(i1, i1);
                        bar_accelerate3.setNum(i1, i1);
                        break;
                    case 2:
                        bar_accelerate3.start = i1;
                        bar_accelerate3.setNum(i1, i1);
                        break;
                    case 3:

                        break;
                }
                builder.dismiss();
            }
        });
    }

    /*将输入值按比例换算为bar值*/
    public int bigChu(int pxValue) {
        // BigDecimal.divide without a MathContext throws ArithmeticException when the quotient
        // does not terminate. intValue drops any fraction, so if barWidthbili were 2.5, 1000 would
        // give 400.
        BigDecimal bigDecimal = new BigDecimal(pxValue);
        bigDecimal = bigDecimal.divide(Bar.barWidthbili);
        return bigDecimal.intValue();
    }


    /**
     * Builds the framed packet for the non-BLE path. It refreshes the arrays, turns each value
     * into hex text, turns that into bytes with Utils.getByte, puts the accelerate bytes before
     * the Slow_down bytes, adds the result of setParamCRC and ends with '#'.
     */
    public byte[] getStringBuffer() {

        listener();

        String[] accelerate2 = new String[12];
        for (int i = 0; i < accelerate.length; i++) {
            // Integer.toHexString gives lowercase digits with no padding, so 250 becomes "fa" and
            // 5 becomes "5". A negative value gives eight hex digits.
            accelerate2[i] = Integer.toHexString(accelerate[i]);

        }
        byte[] byteArray = Utils.getByte(accelerate2);//转为十六进制


        String[] Slow_down2 = new String[12];
        for (int i = 0; i < Slow_down.length; i++) {
            Slow_down2[i] = Integer.toHexString(Slow_down[i]);
        }
        byte[] Slow_down2Array = Utils.getByte(Slow_down2);//转为十六进制

        byte[] concat = CrcUtil.concatAll(byteArray, Slow_down2Array);
        Utils.printHexString(concat);

        byte[] crcbyte = CrcUtil.concatAll(new byte[]{}, concat);

        byte[] goal_bytes = new byte[]{};
        byte[] set2buf = CrcUtil.setParamCRC(crcbyte);//做crc校验
        goal_bytes = CrcUtil.concatAll(goal_bytes, set2buf);
        byte[] byte_huanhang = new byte[]{35};//结尾标记 '#'
        goal_bytes = CrcUtil.concatAll(goal_bytes, byte_huanhang);//追加到数组末尾
        Utils.printHexString(goal_bytes);
        return goal_bytes;
    }

    public void Accelerate() {



        // The BLE packet holds only the accelerate array: a two-byte length from shortToByteArray,
        // then the array bytes. The concatenations with empty arrays add nothing.
        if (WifiFragment.bleIsOk()) {
            //保存数据前，在修改控件上是否有数值，有就暂时保存
            listener();

            //通过蓝牙发送
            byte[] bytes = Utils.shortArrayToByteArray(accelerate);
            // The length counts bytes, not values, and is cast to short for the two-byte prefix.
            int length = bytes.length;

            byte[] bytesLength = Utils.shortToByteArray((short) length);
            byte[] bytes2 = CrcUtil.concatAll(new byte[]{}, bytesLength);
            byte[] bytes3 = CrcUtil.concatAll(bytes2, new byte[]{});
            byte[] bytesArray = CrcUtil.concatAll(bytes3, bytes);

            byte[] bytesHocheng = new byte[]{};
            byte[] bytes4 = CrcUtil.concatAll(bytesArray, bytesHocheng);

            // Both write callbacks are empty, so a BLE success or failure has no effect on the
            // screen.
            MainActivity.bleSendMsg(bytes4, new BleWriteCallback() {
                @Override
                public void onWriteSuccess(final int current, final int total, final byte[] justWrite) {
                }

                @Override
                public void onWriteFailure(final BleException exception) {
                }
            });

        } else {

            //保存数据前，在修改控件上是否有数值，有就暂时保存
            byte[] bytes = getStringBuffer();
            final GetInfoThread systeminfo = new GetInfoThread(bytes);
            systeminfo.start();

            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        // This runs on the Timer thread, so the toast is posted to the UI thread.
                        // The timer is cancelled there once getBytes no longer equals the empty
                        // string.
                        if (!systeminfo.getBytes().equals("")) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (Utils.getValue("type",getContext()).equals("1")) {
                                        Toast.makeText(getContext(), "", Toast.LENGTH_SHORT).show();
                                    }else {
                                        Toast.makeText(getContext(), "submit successfully", Toast.LENGTH_SHORT).show();
                                    }

                                    timer.cancel();
                                }
                            });
                        } else if (!systeminfo.isAlive() && systeminfo.getBytes().equals("")) {
                            // If the thread has ended without any reply, polling stops with no
                            // message.
                            timer.cancel();
                        }
                    } catch (Exception e) {
                        // Any exception, such as getActivity() returning null after the fragment
                        // has detached, stops the polling.
                        timer.cancel();
                    }
                }
            }, 0, 10);


        }
    }

    /**
     * Toggles a section between VISIBLE and GONE and swaps the arrow icon. Expanding also runs
     * setListener again so the Bar chaining is registered.
     */
    public void showLinearLayout(LinearLayout ll, ImageView iv) {
        if (ll.getVisibility() == View.VISIBLE) {
            ll.setVisibility(View.GONE);
            iv.setImageResource(R.mipmap.open_ll);
        } else {
            ll.setVisibility(View.VISIBLE);
            iv.setImageResource(R.mipmap.ll_close);
            setListener();
        }
    }

    public void init() {
        // Every lookup goes through the inherited view, so the layout must already be inflated.
        // The method runs on initView and again on each onShow.
        tv_accelerate_1 = (TextView) view.findViewById(R.id.tv_accelerate);
        tv_accelerate_2 = (TextView) view.findViewById(R.id.tv_accelerate2);
        tv_accelerate_3 = (TextView) view.findViewById(R.id.tv_accelerate3);
        tv_Slow_down_1 = (TextView) view.findViewById(R.id.tv_Slow_down);
        tv_Slow_down_2 = (TextView) view.findViewById(R.id.tv_Slow_down2);
        tv_Slow_down_3 = (TextView) view.findViewById(R.id.tv_Slow_down3);

        tv_apply = (TextView) view.findViewById(R.id.tv_apply);
        tv_save = (TextView) view.findViewById(R.id.tv_save);
        mScrollView = (ScrollView) view.findViewById(R.id.scrollView);

        ll_accelerate = (LinearLayout) view.findViewById(R.id.ll_accelerate);
        ll_Slow_down = (LinearLayout) view.findViewById(R.id.ll_Slow_down);
        ll_Booster_state = (LinearLayout) view.findViewById(R.id.ll_Booster_state);
        ll_Engine_torque = (LinearLayout) view.findViewById(R.id.ll_Engine_torque);
        ll_Inlet_flow = (LinearLayout) view.findViewById(R.id.ll_Inlet_flow);

        bar_accelerate1 = (Bar) view.findViewById(R.id.bar_accelerate1);
        ivBianJi1 = (ImageView) view.findViewById(R.id.ivBianJi1);
        ivBianJi2 = (ImageView) view.findViewById(R.id.ivBianJi2);
        ivBianJi3 = (ImageView) view.findViewById(R.id.ivBianJi3);

        img_et_no1 = (ImageView) view.findViewById(R.id.img_et_no1);
        img_et_no2 = (ImageView) view.findViewById(R.id.img_et_no2);
        img_et_no3 = (ImageView) view.findViewById(R.id.img_et_no3);

        bar_accelerate2 = (Bar) view.findViewById(R.id.bar_accelerate2);
        bar_accelerate3 = (Bar) view.findViewById(R.id.bar_accelerate3);


        // Every Bar and CustomProgressBar is handed the same ScrollView.
        bar_accelerate1.setScrollView(mScrollView);
        bar_accelerate2.setScrollView(mScrollView);
        bar_accelerate3.setScrollView(mScrollView);

        bar_Slow_down1 = (Bar) view.findViewById(R.id.bar_Slow_down1);
        bar_Slow_down2 = (Bar) view.findViewById(R.id.bar_Slow_down2);
        bar_Slow_down3 = (Bar) view.findViewById(R.id.bar_Slow_down3);

        bar_Slow_down1.setScrollView(mScrollView);
        bar_Slow_down2.setScrollView(mScrollView);
        bar_Slow_down3.setScrollView(mScrollView);

        custom_bar_accelerate1_1 = (CustomProgressBar) view.findViewById(R.id.bar_accelerate1_1);
        custom_bar_accelerate1_2 = (CustomProgressBar) view.findViewById(R.id.bar_accelerate1_2);
        custom_bar_accelerate2_1 = (CustomProgressBar) view.findViewById(R.id.bar_accelerate2_1);
        custom_bar_accelerate2_2 = (CustomProgressBar) view.findViewById(R.id.bar_accelerate2_2);
        custom_bar_accelerate3_1 = (CustomProgressBar) view.findViewById(R.id.bar_accelerate3_1);
        custom_bar_accelerate3_2 = (CustomProgressBar) view.findViewById(R.id.bar_accelerate3_2);

        custom_bar_accelerate1_1.setScrollView(mScrollView);
        custom_bar_accelerate1_2.setScrollView(mScrollView);
        custom_bar_accelerate2_1.setScrollView(mScrollView);
        custom_bar_accelerate2_2.setScrollView(mScrollView);
        custom_bar_accelerate3_1.setScrollView(mScrollView);
        custom_bar_accelerate3_2.setScrollView(mScrollView);

        custom_bar_Slow_down1_1 = (CustomProgressBar) view.findViewById(R.id.bar_Slow_down1_1);
        custom_bar_Slow_down1_2 = (CustomProgressBar) view.findViewById(R.id.bar_Slow_down1_2);
        custom_bar_Slow_down2_1 = (CustomProgressBar) view.findViewById(R.id.bar_Slow_down2_1);
        custom_bar_Slow_down2_2 = (CustomProgressBar) view.findViewById(R.id.bar_Slow_down2_2);
        custom_bar_Slow_down3_1 = (CustomProgressBar) view.findViewById(R.id.bar_Slow_down3_1);
        custom_bar_Slow_down3_2 = (CustomProgressBar) view.findViewById(R.id.bar_Slow_down3_2);

        custom_bar_Slow_down1_1.setScrollView(mScrollView);
        custom_bar_Slow_down1_2.setScrollView(mScrollView);
        custom_bar_Slow_down2_1.setScrollView(mScrollView);
        custom_bar_Slow_down2_2.setScrollView(mScrollView);
        custom_bar_Slow_down3_1.setScrollView(mScrollView);
        custom_bar_Slow_down3_2.setScrollView(mScrollView);

        ll_save = (LinearLayout) view.findViewById(R.id.ll_save);
        ll_apply = (LinearLayout) view.findViewById(R.id.ll_apply);
        iv_open_accelerate = (ImageView) view.findViewById(R.id.iv_open_accelerate);
        iv_open_Slow_down = (ImageView) view.findViewById(R.id.iv_open_Slow_down);
        iv_open_Booster_state = (ImageView) view.findViewById(R.id.iv_open_Booster_state);
        iv_open_Engine_torque = (ImageView) view.findViewById(R.id.iv_open_Engine_torque);
        iv_open_Inlet_flow = (ImageView) view.findViewById(R.id.iv_open_Inlet_flow);

        // ll_save is not registered here. initView does that once, while the other click handlers
        // are set again on each init.
        ivBianJi1.setOnClickListener(this);
        ivBianJi2.setOnClickListener(this);
        ivBianJi3.setOnClickListener(this);

        img_et_no1.setOnClickListener(this);
        img_et_no2.setOnClickListener(this);
        img_et_no3.setOnClickListener(this);

        iv_open_accelerate.setOnClickListener(this);
        iv_open_Slow_down.setOnClickListener(this);
        iv_open_Booster_state.setOnClickListener(this);
        iv_open_Engine_torque.setOnClickListener(this);
        iv_open_Inlet_flow.setOnClickListener(this);
        ll_apply.setOnClickListener(this);

        // Fills the titles and buttons from CN or EN, using the same "type" check as the dialogs.
        if (Utils.getValue("type",getContext()).equals("1")) {

            tv_save.setText("");
            tv_apply.setText("");
            tv_accelerate_1.setText(CN[0] + "1");
            tv_accelerate_2.setText(CN[0] + "2");
            tv_accelerate_3.setText(CN[0] + "3");

            tv_Slow_down_1.setText(CN[1] + "1");
            tv_Slow_down_2.setText(CN[1] + "2");
            tv_Slow_down_3.setText(CN[1] + "3");

        }else {
            tv_save.setText("SAVE TO");
            tv_apply.setText("APPLY");
            tv_accelerate_1.setText(EN[0] + "1");
            tv_accelerate_2.setText(EN[0] + "2");
            tv_accelerate_3.setText(EN[0] + "3");

            tv_Slow_down_1.setText(EN[1] + "1");
            tv_Slow_down_2.setText(EN[1] + "2");
            tv_Slow_down_3.setText(EN[1] + "3");

        }


    }

    @Override
    public void onStop() {
        // Saves what the controls show when the fragment stops. listener() already wrote the
        // "controlBean" key, so that key is written twice, and super.onStop runs only after both
        // writes.
        listener();

        ControlBean controlBean = new ControlBean();
        controlBean.setAccelerate(accelerate);
        controlBean.setSlow_down(Slow_down);

        try {

            String objectStr = Utils.serialize(controlBean);
            Utils.saveObject(objectStr, getContext(), "controlBean");

            Log.d("saveObject", Arrays.toString(accelerate));
            Log.d("saveObject", Arrays.toString(Slow_down));

        } catch (IOException e1) {
            e1.printStackTrace();
        }

        super.onStop();
    }
}
