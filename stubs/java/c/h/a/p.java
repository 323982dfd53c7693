/* Stand-in for the BLE central library the app calls under obfuscated names (c.h.a.*); see c.h.a.b_2. */
package c.h.a;

import android.bluetooth.BluetoothGattCharacteristic;

/** WriteType */
public enum p {
    WITH_RESPONSE(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT),
    WITHOUT_RESPONSE(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

    final int writeType;

    p(int writeType) {
        this.writeType = writeType;
    }
}
