/*
 * Streams monitoring frames from the controller on a background thread. run sends the payload
 * twice, then reads 16-byte frames and passes each frame that starts with 0x2a to the listener as
 * an array of hex strings. Reading continues only while the "choose" value returned by
 * Utils.getValue equals "TYPE_MONITORING". That value is checked before every byte, and run
 * returns as soon as it changes. A frame whose third byte is 7 also ends the loop. set_run closes
 * the stream and socket from another thread, so a blocked read fails and run's catch ends the
 * thread.
 */
package com.solrolin.reposeours.util;

import android.content.Context;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class MonitoringThread extends Thread {

    byte[] data = new byte[512];
    String[] bytes = new String[16];
    DataOutputStream out;
    DataInputStream din;
    Listener listener;
    Socket socket = null;
    public boolean _run = false;
    public boolean show = false;
    ExecutorService transThread = Executors.newSingleThreadExecutor();
    private final Runnable transTask = new Runnable() {
        @Override
        public void run() {

        }
    };
    Future transPending;
    Context mContext;
    /**
     * Use this constructor before start, because run needs transPending and mContext. The empty
     * task is submitted and the executor is shut down, so its single worker ends after the task.
     * run then cancels the future.
     */
    public MonitoringThread(byte[] data, Context context) {
        this.data = data;
        mContext = context;
        transPending = transThread.submit(transTask);
        transThread.shutdown();
    }
    /**
     * Leaves data, mContext and transPending unset. SendMsgThread creates an instance this way
     * only to assign _run.
     */
    public MonitoringThread() {
    }
    @Override
    public void run() {
        try {
            transPending.cancel(true);
            socket = new Socket(Utils.controllerHost, Utils.controllerPort);
            out = new DataOutputStream(socket.getOutputStream());
            din = new DataInputStream(socket.getInputStream());
            out.write(data);
            out.write(data);
            Log.d("monitoringThread", "已发送");
            while (Utils.getValue("choose", mContext).equals("TYPE_MONITORING")) {
                for (int i = 0; i < 16; i++) {
                    if(Utils.getValue("choose", mContext).equals("TYPE_MONITORING")) {
                        // Integer.toHexString sign-extends negative bytes, so -1 gives "ffffffff",
                        // which the check below trims to "ff". Non-negative bytes stay unpadded: 7
                        // gives "7", not "07", and that is the form compared against "7" further
                        // down.
                        bytes[i] = Integer.toHexString(din.readByte());
                    }else{
                        Log.d("monitoringThread", "已发送1" +Utils.getValue("choose", mContext));
                        return;
                    }
                    if(bytes[i].length()>2){
                        bytes[i]=bytes[i].substring(bytes[i].length()-2,bytes[i].length());
                    }
                }
                if(bytes[2].equals("7")){
                    Log.d("monitoringThread", "已发送2"+ Arrays.toString(bytes)+Utils.getValue("choose", mContext));
                    _run=false;
                    break;
                }

                if (bytes == null || (bytes != null && bytes.length == 0)) {
                    Log.d("monitoringThread", "q");
                    continue;
                }
                // The listener is used without a null check, so setListener must be called before
                // start. Each call receives the same shared array, which the next frame
                // overwrites.
                if(bytes[0].equals("2a")) {
                    listener.up(bytes);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Errors here are logged and swallowed, including a NullPointerException when run has not yet
     * opened the socket.
     */
    public void set_run(boolean _run) {
        this._run = _run;
        Log.d("toHexString", "已解除e" +this._run);
        try {
            din.close();
            socket.shutdownInput();
            socket.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("toHexString", e.toString());
        }
        Log.d("toHexString", "已解除a");
    }
    public void setListener(Listener listener) {
        this.listener = listener;
    }
    public interface Listener{
        void up(String[] s );
    }
}
