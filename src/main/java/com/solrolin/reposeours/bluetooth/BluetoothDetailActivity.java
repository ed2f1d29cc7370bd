/*
 * Shows the name and MAC of the BleDevice passed in the "bleDevice" extra, and lists the UUID
 * strings of the services on that device's GATT as held by BleManager. The activity registers with
 * ObserverManager on create and unregisters on destroy, and it closes itself when a disconnect is
 * reported for the same MAC.
 */
package com.solrolin.reposeours.bluetooth;

import android.bluetooth.BluetoothGattService;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.solrolin.reposeours.R;
import com.solrolin.reposeours.bluetooth.comm.Observer;
import com.solrolin.reposeours.bluetooth.comm.ObserverManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 已连接设备的详情：名称、MAC和服务
 */
public class BluetoothDetailActivity extends AppCompatActivity implements Observer {
    private BleDevice bleDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_detail);
        // The extra must be present, because the next lines dereference it.
        bleDevice = getIntent().getParcelableExtra("bleDevice");
        ((TextView) findViewById(R.id.txt_name)).setText(bleDevice.getName());
        ((TextView) findViewById(R.id.txt_mac)).setText(bleDevice.getMac());
        List<String> uuids = new ArrayList<>();
        // This requires BleManager to hold a GATT for this device; services are listed in the
        // order the GATT returns them.
        for (BluetoothGattService service : BleManager.getInstance().getBluetoothGatt(bleDevice).getServices()) {
            uuids.add(service.getUuid().toString());
        }
        ((ListView) findViewById(R.id.list_service)).setAdapter(
                new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, uuids));
        // Paired with deleteObserver in onDestroy, so that disconnect notifications stop once the
        // screen is gone.
        ObserverManager.getInstance().addObserver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ObserverManager.getInstance().deleteObserver(this);
    }

    @Override
    public void disConnected(BleDevice device) {
        // Matching is by MAC rather than object identity, so any BleDevice with the same address
        // closes the screen; a null device is ignored.
        if (device != null && device.getMac().equals(bleDevice.getMac())) {
            finish();
        }
    }
}
