/* Stand-in for the BLE central library the app calls under obfuscated names (c.h.a.*); see c.h.a.b_2. */
package c.h.a;

import android.bluetooth.le.ScanResult;

/** The central's callback. */
public abstract class c_2 {

    /** onScanFailed */
    public void h(m_2 failure) {
    }

    /** onBluetoothAdapterStateChanged */
    public void a(int state) {
    }

    /** onDiscoveredPeripheral */
    public void g(d_2 peripheral, ScanResult scanResult) {
    }

    /** onConnectedPeripheral */
    public void b(d_2 peripheral) {
    }

    /** onConnectionFailed */
    public void d(d_2 peripheral, i_2 status) {
    }

    /** onDisconnectedPeripheral */
    public void e(d_2 peripheral, i_2 status) {
    }
}
