/*
 * Sends a command to the controller over TCP and reports the reply through toasts on the activity
 * and through a listener. run sends the payload twice and reads a two-byte acknowledgement. When
 * the acknowledgement is "4f4b", run reads 14-byte frames: frames not starting with 0x41 go to the
 * listener, and the sixth one closes the socket. A frame starting with 0x41, or any other
 * acknowledgement, shows a failure toast and closes the socket. The next read on the closed socket
 * throws, and the catch calls set_run(false), which ends both loops. sendMsgByBle is a separate
 * path that writes the same payload over BLE.
 */
package com.solrolin.reposeours.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.exception.BleException;
import com.solrolin.reposeours.bluetooth.BluetoothActivity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class SendMsgThread extends Thread {
    byte[] data = new byte[512];
    String s;
    String[] reply = new String[2];
    String[] bytes = new String[14];
    private Socket socket;
    private DataOutputStream out;
    private DataInputStream din;
    Listener listener;
    boolean _run = true;
    boolean run = false;
    /**
     * Counts the frames received since the last acknowledgement. It is reset to zero on
     * acknowledgement and on failure.
     */
    public int num = 0;
    ExecutorService transThread = Executors.newSingleThreadExecutor();
    /**
     * Creates a new MonitoringThread and clears _run on that new instance only.
     */
    private final Runnable transTask = new Runnable() {
        @Override
        public void run() {
            MonitoringThread mMonitoringThread = new MonitoringThread();
            mMonitoringThread._run = false;
        }
    };
    Future transPending;
    Context context;
    Activity mActivity;
    public SendMsgThread(byte[] data, Context context, Activity activity) {
        this.data = data;
        this.context = context;
        mActivity = activity;
        transPending = transThread.submit(transTask);
        transThread.shutdown();
    }

    public void sendMsgByBle(){
            // The payload is written only when a BLE device is connected, to a fixed service and
            // characteristic. Both callbacks are empty, so write results are ignored.
            if(BluetoothActivity.bleDeviceConn!=null){
                BleManager.getInstance().write(
                        BluetoothActivity.bleDeviceConn,
                        "0000c010-0000-1000-8000-008032345533",
                        "00000001-0000-1000-8000-008023456789",
                        data,
                        new BleWriteCallback() {
                            @Override
                            public void onWriteSuccess(int current, int total, byte[] justWrite) {

                            }

                            @Override
                            public void onWriteFailure(BleException exception) {

                            }
                        });
            }

    }



    @Override
    public void run() {
        try{
            transPending.cancel(true);
            socket = new Socket(Utils.controllerHost, Utils.controllerPort);
            out = new DataOutputStream(socket.getOutputStream());
            din = new DataInputStream(socket.getInputStream());
            out.write(data);
            out.write(data);

            Log.d("SendMsgThread", "已发送");
            while(_run){
            din = new DataInputStream(socket.getInputStream());
                for (int i = 0; i < reply.length; i++) {
                    // There is no masking or padding here. Bytes 0x4f and 0x4b give "4f"+"4b", but
                    // a negative byte gives eight characters, so s cannot match.
                    reply[i] = Integer.toHexString(din.readByte());
                }
                s = reply[0]+reply[1];
                if(s.equals("4f4b")) {
                    num = 0;
                    // Toasts must be shown on the UI thread. The runnable reads s whenever it
                    // runs.
                    mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    Log.d("SendMsgThread", s);
                    Toast.makeText(context, "成功", Toast.LENGTH_SHORT).show();
                    }
                    });
                    // One array serves every frame after this acknowledgement, so a listener that
                    // keeps frames must copy them.
                    bytes = new String[14];
                    while(_run) {
                        num++;
                        for (int i = 0; i < 14; i++) {
                                // Masked and padded, so every entry has two characters and can be
                                // compared with "41".
                                bytes[i] = String.format("%02x", din.readByte() & 0xff);
                            }
                        if (!bytes[0].equals("41")) {
                            // Both listener calls run on this worker thread, not the UI thread.
                            listener.setEnabled(false);
                            listener.up(bytes);
                            // After the sixth frame the socket is closed while the loop continues.
                            // The next readByte throws, and the catch ends the thread.
                            if(num==6){
                                listener.setEnabled(true);
                                din.close();
                                socket.shutdownInput();
                                socket.close();
                            }

                            Log.d("SendMsgThread", "aa"+ Arrays.toString(bytes)+num);
                        }else{
                            // A leading 0x41 is treated as failure. num is reset inside the
                            // runnable on the UI thread.
                            mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            Log.d("SendMsgThread", s);
                            Toast.makeText(context, "失败", Toast.LENGTH_SHORT).show();
                            num = 0;
                            }
                            });
                            din.close();
                            socket.shutdownInput();
                            socket.close();
                        }
                    }
                }else{
                    mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    Log.d("SendMsgThread", s);
                    Toast.makeText(context, "失败", Toast.LENGTH_SHORT).show();
                    num = 0;
                    }

                    });
                    din.close();
                    socket.shutdownInput();
                    socket.close();
                }
            }
            if(!_run) {
                din.close();
                socket.shutdownInput();
                socket.close();
            }
        }catch (Exception e) {
            e.printStackTrace();
            Log.d("SendMsgThread", String.valueOf(e.getMessage()));
            // Closing again here is harmless, because set_run swallows the resulting errors.
            set_run(false);
        }
    }
    public String getBytes() {
        return s;
    }
    /**
     * Closes the streams before storing the flag, so a blocked read fails and run stops. Errors
     * are swallowed, including a NullPointerException when run has not yet opened the socket.
     */
    public void set_run(boolean _run) {
        try {
            din.close();
            socket.shutdownInput();
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e){

        }

        this._run = _run;
    }
    public void setListener(Listener listener) {
        this.listener = listener;
    }
    /**
     * up receives each data frame. setEnabled is called with false before every frame and with
     * true after the sixth.
     */
    public interface Listener{
        void up(String[] s );
        void setEnabled(boolean enabled);
    }
}
