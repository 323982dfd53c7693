/*
 * Stand-in for the BLE central library the app calls under obfuscated names (c.h.a.*): a small central
 * over Android's BluetoothManager and BluetoothGatt, with the called members only. Every callback runs
 * on the Handler given to the constructor.
 */
package c.h.a;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one d_2 per device address and passes scan results, scan failures and adapter state
 * changes to the c_2 callback, each posted to the constructor's Handler. The constructor registers
 * the state receiver and B() unregisters it; B() also stops the scan and closes and forgets every
 * peripheral. Q() and S() do nothing when the adapter has no LE scanner.
 */
public class b_2 {

    final Context context;
    final c_2 callback;
    final Handler handler;
    private final BluetoothAdapter adapter;
    private final Map<String, d_2> peripherals = new HashMap<>();

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.a(state);
                }
            });
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            final d_2 peripheral = D(result.getDevice().getAddress());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.g(peripheral, result);
                }
            });
        }

        @Override
        public void onScanFailed(final int errorCode) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.h(m_2.of(errorCode));
                }
            });
        }
    };

    public b_2(Context context, c_2 callback, Handler handler) {
        this.context = context.getApplicationContext();
        this.callback = callback;
        this.handler = handler;
        this.adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        this.context.registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    /** getPeripheral(address) */
    public synchronized d_2 D(String address) {
        d_2 peripheral = peripherals.get(address);
        if (peripheral == null) {
            peripheral = new d_2(this, adapter.getRemoteDevice(address));
            peripherals.put(address, peripheral);
        }
        return peripheral;
    }

    /** connectPeripheral(peripheral, callback) */
    public void C(d_2 peripheral, e_2 peripheralCallback) {
        peripheral.connect(peripheralCallback);
    }

    /** cancelConnection(peripheral) */
    public void z(d_2 peripheral) {
        if (peripheral != null) {
            peripheral.disconnect();
        }
    }

    /** scanForPeripherals() */
    public void Q() {
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.startScan(scanCallback);
        }
    }

    /** stopScan() */
    public void S() {
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
    }

    /** close(): stops the scan, forgets the adapter's state and closes every connection. */
    public synchronized void B() {
        S();
        context.unregisterReceiver(stateReceiver);
        for (d_2 peripheral : peripherals.values()) {
            peripheral.close();
        }
        peripherals.clear();
    }
}
