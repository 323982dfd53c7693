/* Stand-in for the BLE central library the app calls under obfuscated names (c.h.a.*); see c.h.a.b_2. */
package c.h.a;

import android.bluetooth.BluetoothGatt;

/** HciStatus */
public enum i_2 {
    SUCCESS, ERROR;

    static i_2 of(int status) {
        return status == BluetoothGatt.GATT_SUCCESS ? SUCCESS : ERROR;
    }
}
