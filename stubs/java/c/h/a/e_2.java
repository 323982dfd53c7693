/* Stand-in for the BLE central library the app calls under obfuscated names (c.h.a.*); see c.h.a.b_2. */
package c.h.a;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

/** The peripheral's callback. */
public abstract class e_2 {

    /** onServicesDiscovered */
    public void a(d_2 peripheral) {
    }

    /** onBondingStarted */
    public void b(d_2 peripheral) {
    }

    /** onBondingSucceeded */
    public void c(d_2 peripheral) {
    }

    /** onBondingFailed */
    public void d(d_2 peripheral) {
    }

    /** onCharacteristicUpdate: a read or a notification */
    public void e(d_2 peripheral, byte[] value, BluetoothGattCharacteristic characteristic, h_2 status) {
    }

    /** onCharacteristicWrite */
    public void f(d_2 peripheral, byte[] value, BluetoothGattCharacteristic characteristic, h_2 status) {
    }

    /** onDescriptorRead */
    public void g(d_2 peripheral, byte[] value, BluetoothGattDescriptor descriptor, h_2 status) {
    }

    /** onDescriptorWrite */
    public void h(d_2 peripheral, byte[] value, BluetoothGattDescriptor descriptor, h_2 status) {
    }

    /** onMtuChanged */
    public void i(d_2 peripheral, int mtu, h_2 status) {
    }

    /** onNotificationStateUpdate */
    public void j(d_2 peripheral, BluetoothGattCharacteristic characteristic, h_2 status) {
    }
}
