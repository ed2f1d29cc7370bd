/*
 * Lets the user pick one of three slots and, on confirm, sends a framed query and shows the
 * returned value in that slot's text. initView sends the frame once through GetInfoThread. The
 * confirm button builds the same frame, starts a SendMsgThread with it and attaches its listener
 * from a Timer task that repeats every 10 ms. Replies reach the listener as string arrays, are
 * copied into a 14-slot array and passed to SpeedShow. SpeedShow, on the UI thread, parses the
 * selected slot's two hex fields, scales them by 1/10 and cancels the timer. The stored "choose"
 * value is set to TYPE_SPEED on create, show and confirm, and hide stops both the timer and the
 * send thread.
 */
package com.solrolin.reposeours.fragment;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrolin.reposeours.R;
import com.solrolin.reposeours.ui.MainActivity;
import com.solrolin.reposeours.util.CrcUtil;
import com.solrolin.reposeours.util.GetInfoThread;
import com.solrolin.reposeours.util.SendMsgThread;
import com.solrolin.reposeours.util.Utils;

import java.util.Timer;
import java.util.TimerTask;

public class SpeedFragment extends ReposeBaseFragment implements View.OnClickListener {
    private ImageView iv_speed_1, iv_speed_3, iv_speed_2;
    private LinearLayout ll_time1, ll_time2, ll_time3;
    private TextView tv_time1, tv_time2, tv_time3;
    private Button btn_confirm;

    /**
     * Selected slot, 0, 1 or 2 for the first, second and third rows; init resets it to 0, and
     * SpeedShow reads it to pick which reply fields to show.
     */
    private int type;
    /**
     * Created on each confirm and null until the first one, which hide tolerates by catching the
     * exception from set_run.
     */
    SendMsgThread sendMsgThread;
    /**
     * speed1 and speed2 hold the last parsed values for slots 0 and 1; speed3 is only read, as the
     * fallback text for slot 2.
     */
    private double speed1 = 0, speed2 = 0, speed3 = 0;
    TimerTask task;

    /**
     * Replaced on each confirm because a cancelled java.util.Timer cannot schedule new tasks; hide
     * and SpeedShow cancel it.
     */
    Timer timer = new Timer();
    private Handler mHandler = new Handler();
    private TextView tv_time;

    @Override
    protected int getViewLayoutId() {
        return R.layout.fragment_speed;
    }

    @Override
    protected void initView() {
        setTitleViewHidden(true);
        init();
        // Clears the stored "speed" value at creation; onShow clears it again.
        Utils.putValue("speed", "", getContext());
        // query frame: start byte, CRC of an empty payload, end byte
        byte[] order_0 = new byte[]{0x2a};
        byte[] order_2 = new byte[]{0x23};

        byte[] order_1 = new byte[]{};
        byte[] order_1_ = CrcUtil.setParamCRC(order_1);
        byte[] order = CrcUtil.concatAll(CrcUtil.concatAll(order_0, order_1_), order_2);
        Utils.printHexString(order);

        // Started only here, so the initial query goes out once per view creation, not on each
        // onShow.
        GetInfoThread getInfoThread = new GetInfoThread(order);
        getInfoThread.start();
        Utils.putValue("choose", "TYPE_SPEED", getContext());
    }


    @Override
    public void onShow() {
        super.onShow();
        ((MainActivity) baseactivity).choose(3);
        Utils.putValue("choose", "TYPE_SPEED", getContext());
        // Running init again resets the selection to the first slot and registers the listeners
        // again each time the page is shown.
        init();
        Utils.putValue("speed", "", getContext());
    }

    @Override
    public void hide() {

        // Cancelling stops the 10 ms listener task; confirm creates a fresh Timer before it
        // schedules again.
        timer.cancel();
        try {
            // sendMsgThread is null if confirm was never pressed; the empty catch absorbs the
            // resulting NullPointerException.
            sendMsgThread.set_run(false);
        } catch (Exception e) {
        }

        super.hide();
    }

    private void init() {
        iv_speed_1 = (ImageView) view.findViewById(R.id.iv_speed1);
        iv_speed_2 = (ImageView) view.findViewById(R.id.iv_speed2);
        iv_speed_3 = (ImageView) view.findViewById(R.id.iv_speed3);
        tv_time1 = (TextView) view.findViewById(R.id.tv_time1);
        tv_time2 = (TextView) view.findViewById(R.id.tv_time2);
        tv_time3 = (TextView) view.findViewById(R.id.tv_time3);
        ll_time1 = (LinearLayout) view.findViewById(R.id.ll_time1);
        ll_time2 = (LinearLayout) view.findViewById(R.id.ll_time2);
        ll_time3 = (LinearLayout) view.findViewById(R.id.ll_time3);
        btn_confirm = (Button) view.findViewById(R.id.btn_confirm);
        iv_speed_3.setOnClickListener(this);
        iv_speed_1.setOnClickListener(this);
        iv_speed_2.setOnClickListener(this);
        ll_time1.setOnClickListener(this);
        ll_time2.setOnClickListener(this);
        ll_time3.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        // Each init resets the selection to slot 0 with matching radio drawables, dropping any
        // earlier choice.
        type = 0;
        iv_speed_1.setBackgroundResource(R.drawable.solid_radio);
        iv_speed_2.setBackgroundResource(R.drawable.hollow_radio);
        iv_speed_3.setBackgroundResource(R.drawable.hollow_radio);
        tv_time = view.findViewById(R.id.tv_time);

        // As in PersonFragment, a stored "type" of "1" blanks the caption.
        if(Utils.getValue("type",getContext()).equals("1")){
            tv_time.setText("");
        }else{
            tv_time.setText("OISPLAY TIMER");
        }


    }


    @Override
    public void onClick(View v) {
        // Each radio image and its row set the same slot: iv_speed1 and ll_time1 give 0, iv_speed2
        // and ll_time2 give 1, iv_speed3 and ll_time3 give 2, and only the chosen radio is drawn
        // solid.
        switch (v.getId()) {
            case R.id.iv_speed1:
                type = 0;
                iv_speed_1.setBackgroundResource(R.drawable.solid_radio);
                iv_speed_2.setBackgroundResource(R.drawable.hollow_radio);
                iv_speed_3.setBackgroundResource(R.drawable.hollow_radio);
                break;
            case R.id.iv_speed3:
                type = 2;
                iv_speed_3.setBackgroundResource(R.drawable.solid_radio);
                iv_speed_2.setBackgroundResource(R.drawable.hollow_radio);
                iv_speed_1.setBackgroundResource(R.drawable.hollow_radio);
                break;
            case R.id.iv_speed2:
                type = 1;
                iv_speed_2.setBackgroundResource(R.drawable.solid_radio);
                iv_speed_1.setBackgroundResource(R.drawable.hollow_radio);
                iv_speed_3.setBackgroundResource(R.drawable.hollow_radio);
                break;
            case R.id.ll_time1:
                type = 0;
                iv_speed_1.setBackgroundResource(R.drawable.solid_radio);
                iv_speed_2.setBackgroundResource(R.drawable.hollow_radio);
                iv_speed_3.setBackgroundResource(R.drawable.hollow_radio);
                break;
            case R.id.ll_time3:
                type = 2;
                iv_speed_3.setBackgroundResource(R.drawable.solid_radio);
                iv_speed_2.setBackgroundResource(R.drawable.hollow_radio);
                iv_speed_1.setBackgroundResource(R.drawable.hollow_radio);
                break;
            case R.id.ll_time2:
                type = 1;
                iv_speed_2.setBackgroundResource(R.drawable.solid_radio);
                iv_speed_1.setBackgroundResource(R.drawable.hollow_radio);
                iv_speed_3.setBackgroundResource(R.drawable.hollow_radio);
                break;
            case R.id.btn_confirm:
                Utils.putValue("choose", "TYPE_SPEED", getContext());
                // All three displays reset to 0.0 before a new reading, so earlier values do not
                // stay on screen.
                tv_time1.setText("0.0");
                tv_time2.setText("0.0");
                tv_time3.setText("0.0");
                byte[] order_1 = new byte[]{};
                order_1 = CrcUtil.setParamCRC(order_1);
                byte[] order_0 = new byte[]{0x2a};
                byte[] order_2 = new byte[]{0x23};
                byte[] order = CrcUtil.concatAll(CrcUtil.concatAll(order_0, order_1), order_2);
                Utils.printHexString(order);
                sendMsgThread = new SendMsgThread(order, getContext(), getActivity());
                // num is reset to 0 on the new thread before it starts.
                sendMsgThread.num = 0;
                // Reply buffer shared by the listener and SpeedShow; slots a reply does not fill
                // stay null, which SpeedShow sees as the text "null".
                final String[] str = new String[14];
                // The old timer is cancelled and replaced, since scheduling on a cancelled Timer
                // throws IllegalStateException.
                timer.cancel();
                timer = new Timer();
                // The task only attaches the listener again and sends nothing itself; it runs
                // every 10 ms from time 0 until SpeedShow or hide cancels the timer.
                task = new TimerTask() {
                    @Override
                    public void run() {

                        sendMsgThread.setListener(new SendMsgThread.Listener() {
                            @Override
                            public void up(String[] ret) {
                                // Copies each returned field into str by index, so ret can hold at
                                // most 14 entries.
                                for (int i = 0; i < ret.length; i++) {
                                    str[i] = ret[i];
                                }
                                SpeedShow(str);
                            }

                            @Override
                            public void setEnabled(final boolean enabled) {
                                // The listener's setEnabled may run off the UI thread, so the
                                // button and bottom tab changes are posted to it.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        btn_confirm.setEnabled(enabled);
                                        ((MainActivity) baseactivity).myBottomView.setTabsEnabled(enabled);
                                    }
                                });
                            }
                        });
                    }

                };
                timer.schedule(task, 0, 10);
                // Running the task once here attaches the listener before sendMsgThread.start,
                // because the timer thread may not have run yet.
                task.run();
                sendMsgThread.start();
                break;
            default:
                break;
        }
    }

    /**
     * Reads a reply on the UI thread. If ret[0]+ret[1] equals "4154", all three displays reset to
     * 0.0 and the timer stops. Otherwise the selected slot's two fields are joined, parsed as one
     * hex number and divided by 10. For example, fields "01" and "2C" give "012C" = 300, shown as
     * 30.0.
     */
    private void SpeedShow(final String[] ret) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                String resultflag = ret[0] + ret[1];
                // The slot is read when the reply arrives, so changing the selection during a
                // measurement changes which fields are shown.
                switch (type) {
                    case 0:
                        String waiduSpeed = ret[5] + ret[6];
                        Log.d("btn_confirm", "speed1" + waiduSpeed);
                        if (!resultflag.equals("4154")) {
                            // String concatenation turns two null fields into "nullnull", which
                            // shows 0.0 and leaves the timer running. One null field next to hex
                            // text goes on to parseInt, which throws NumberFormatException.
                            if (!waiduSpeed.equals("nullnull")) {
                                speed1 = Integer.parseInt(waiduSpeed, 16) * 1.0;
                                // Zero only skips the division; 0 divided by 10 would give the
                                // same 0.0.
                                if (speed1 != 0)
                                    speed1 = speed1 / 10.0;
                                tv_time1.setText("" + speed1);
                                Log.d("btn_confirm", "speed1" + speed1);
                                // Once a value is shown the timer stops, which ends the 10 ms
                                // listener task.
                                timer.cancel();
                                mHandler.removeCallbacks(sendMsgThread);
                            }
                            else {
                                tv_time1.setText("" +"0.0");
                            }

                        } else {
                            // The flagged reply clears every slot, not only the selected one, and
                            // stops the timer.
                            tv_time1.setText("0.0");
                            tv_time2.setText("0.0");
                            tv_time3.setText("0.0");
                            timer.cancel();
                            mHandler.removeCallbacks(sendMsgThread);
                        }
                        break;
                    case 1:
                        // Slot 1 reads fields 7 and 8 under the same rules as slot 0.
                        String zhongduSpeed = ret[7] + ret[8];
                        if (!resultflag.equals("4154")) {
                            if (!zhongduSpeed.equals("nullnull")) {
                                speed2 = Integer.parseInt(zhongduSpeed, 16) * 1.0;
                                if (speed2 != 0)
                                    speed2 = speed2 / 10.0;

                                tv_time2.setText("" + speed2);
                                Log.d("btn_confirm", "speed2" + speed2);
                                timer.cancel();
                                mHandler.removeCallbacks(sendMsgThread);
                            } else {
                                tv_time2.setText("" + "0.0");
                            }

                        } else {
                            tv_time1.setText("0.0");
                            tv_time2.setText("0.0");
                            tv_time3.setText("0.0");
                            timer.cancel();
                            mHandler.removeCallbacks(sendMsgThread);
                        }
                        break;
                    case 2:
                        // Slot 2 reads fields 9 and 10 into a local value, so speed3 is not
                        // updated.
                        String gaodu = ret[9] + ret[10];

                        if (!resultflag.equals("4154")) {
                            if (!gaodu.equals("nullnull")) {
                                double waidu = Integer.parseInt(gaodu, 16) * 1.0;
                                if (waidu != 0)
                                    waidu = waidu / 10.0;
                                tv_time3.setText("" + waidu);
                                Log.d("btn_confirm", "speed1" + waidu);
                                timer.cancel();
                                mHandler.removeCallbacks(sendMsgThread);
                            } else {
                                // speed3 keeps its initial 0 here, so this shows 0.0 like the
                                // other slots' null case.
                                tv_time3.setText("" + speed3);
                            }

                        } else {
                            tv_time1.setText("0.0");
                            tv_time2.setText("0.0");
                            tv_time3.setText("0.0");
                            timer.cancel();
                            mHandler.removeCallbacks(sendMsgThread);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

    }


}
