/*
 * Sends the payload to the controller over a new TCP socket on a background thread, then reads a
 * two-byte reply and keeps it as a four-character hex string. Callers start the thread and read
 * the result with getBytes once run has finished. Until then getBytes returns the empty string,
 * and it still does if the exchange fails.
 */
package com.solrolin.reposeours.util;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;

public class GetInfoThread extends Thread{

    /**
     * The 1024-byte initial array is replaced by the constructor argument, so run writes the
     * caller's array as given.
     */
    byte[] data = new byte[1024];
    Listener listener;
    String[] bytes = new String[2];
    String s ="";
    public GetInfoThread(byte[] data) {
        this.data = data;
    }

    @Override
    public void run() {
        Socket socket = null;
        try{
            socket = new Socket(Utils.controllerHost, Utils.controllerPort);
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            DataInputStream    din = new DataInputStream(socket.getInputStream());
            out.write(data);
            out.write(data);
            out.flush();

            Log.d("GetInfoThread", "已发送");
            for (int i = 0; i < 2; i++) {
                // Masking with 0xff maps the signed byte to 0..255 and %02x pads it, so -1 becomes
                // "ff" and 5 becomes "05", and s always ends up with exactly four hex digits.
                bytes[i] = String.format("%02x", din.readByte() & 0xff);
            }
            s = bytes[0]+bytes[1];
            byte[] datas = Utils.change(s);
            Log.d("GetInfoThread", s+ Arrays.toString(datas));
            Utils.printHexString(datas);
            socket.shutdownInput();
            //关闭连接
            out.close();
            din.close();
            socket.close();
        }catch (IOException e){
            e.printStackTrace();
            Log.d("GetInfoThread", String.valueOf(e.getMessage()));
            try {
                // On an I/O failure the socket is closed if it was opened, and s keeps its
                // previous value.
                if (socket != null) socket.close();
            } catch (IOException ex) {
            }
        }

    }
    public String getBytes() {
        return s;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener{
        void up(String s);
    }
}
