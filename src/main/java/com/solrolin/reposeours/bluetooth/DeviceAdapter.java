/*
 * Backs the scan list with BleDevices that are unique by MAC. Both add methods first drop any
 * entry with the same MAC, so a re-added device moves instead of duplicating. The clear methods
 * prune connected-state or last-connected entries. Each row shows the name, MAC, RSSI, an optional
 * last-connected mark and a connect button that calls the listener. None of these list methods
 * notify the ListView, so the caller must call notifyDataSetChanged after a change.
 */
package com.solrolin.reposeours.bluetooth;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.solrolin.reposeours.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 扫描到的设备列表
 */
public class DeviceAdapter extends BaseAdapter {
    private Context context;
    private List<BleDevice> bleDeviceList = new ArrayList<>();
    private OnDeviceClickListener mListener;

    public DeviceAdapter(Context context) {
        this.context = context;
    }

    public void addDevice(BleDevice bleDevice) {
        // Removing first keeps each MAC at most once and puts the device at the end.
        removeDevice(bleDevice);
        bleDeviceList.add(bleDevice);
    }

    public void addDeviceAtFirst(BleDevice bleDevice) {
        // The device goes to index 0 even when it was already listed further down.
        removeDevice(bleDevice);
        bleDeviceList.add(0, bleDevice);
    }

    public void removeDevice(BleDevice bleDevice) {
        Iterator<BleDevice> it = bleDeviceList.iterator();
        // The iterator's remove avoids ConcurrentModificationException, and every match is
        // removed, not just the first.
        while (it.hasNext()) {
            if (it.next().getMac().equals(bleDevice.getMac())) {
                it.remove();
            }
        }
    }

    //只保留已连接的设备
    public void clearScanDevice() {
        Iterator<BleDevice> it = bleDeviceList.iterator();
        while (it.hasNext()) {
            if (!BleManager.getInstance().isConnected(it.next())) {
                it.remove();
            }
        }
    }

    //移除标记为上次连接的设备
    public void clearLastConnect() {
        Iterator<BleDevice> it = bleDeviceList.iterator();
        while (it.hasNext()) {
            if (it.next().isLast()) {
                it.remove();
            }
        }
    }

    @Override
    public int getCount() {
        return bleDeviceList.size();
    }

    @Override
    public BleDevice getItem(int position) {
        return bleDeviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when entries move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row keeps its old texts, so every field below is rebound on each call.
            convertView = View.inflate(context, R.layout.adapter_device, null);
        }
        final BleDevice bleDevice = getItem(position);
        ((TextView) convertView.findViewById(R.id.txt_name)).setText(bleDevice.getName());
        ((TextView) convertView.findViewById(R.id.txt_mac)).setText(bleDevice.getMac());
        ((TextView) convertView.findViewById(R.id.txt_rssi)).setText(String.valueOf(bleDevice.getRssi()));
        // GONE rather than INVISIBLE, so unmarked rows leave no gap.
        convertView.findViewById(R.id.txt_last).setVisibility(bleDevice.isLast() ? View.VISIBLE : View.GONE);
        // A new listener is set on each bind and captures this row's device, so a recycled button
        // never connects the previous device.
        convertView.findViewById(R.id.btn_connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after the rows were bound still
                // receives the click.
                if (mListener != null) {
                    mListener.onConnect(bleDevice);
                }
            }
        });
        return convertView;
    }

    public void setOnDeviceClickListener(OnDeviceClickListener listener) {
        this.mListener = listener;
    }

    public interface OnDeviceClickListener {
        void onConnect(BleDevice bleDevice);
    }
}
