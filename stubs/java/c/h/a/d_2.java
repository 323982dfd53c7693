/*
 * Stand-in for the BLE central library the app calls under obfuscated names (c.h.a.*); see c.h.a.b_2.
 * One peripheral: its GATT operations run one at a time, in the order they were asked for.
 */
package c.h.a;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.UUID;

/**
 * Wraps one BluetoothDevice: connect opens a GATT link and discovers services once the link is up.
 * The peripheral counts as connected only after discovery succeeds, and that decides whether a
 * later disconnect is reported through c_2.e or c_2.d. Reads, writes, notification setup and MTU
 * requests wait in a queue and run one at a time on the central's Handler. busy is set when one
 * starts and cleared by done(), either in its GATT callback or when the request cannot start.
 * close() drops queued operations without reporting them, and this stub never calls the bonding
 * callbacks.
 */
public class d_2 {

    private static final UUID CLIENT_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int DEFAULT_MTU = 23;

    private final b_2 central;
    private final BluetoothDevice device;
    private final Queue<Runnable> operations = new ArrayDeque<>();
    private boolean busy;
    private boolean connected;
    private int mtu = DEFAULT_MTU;
    private BluetoothGatt gatt;
    private e_2 callback;

    d_2(b_2 central, BluetoothDevice device) {
        this.central = central;
        this.device = device;
    }

    public String getName() {
        return device.getName();
    }

    public String getAddress() {
        return device.getAddress();
    }

    synchronized void connect(e_2 callback) {
        this.callback = callback;
        connected = false;
        gatt = device.connectGatt(central.context, false, gattCallback);
    }

    synchronized void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    synchronized void close() {
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        operations.clear();
        busy = false;
    }

    /** getCharacteristic(service, characteristic): null when the peripheral has no such one. */
    public synchronized BluetoothGattCharacteristic m0(UUID serviceUuid, UUID characteristicUuid) {
        BluetoothGattService service = gatt == null ? null : gatt.getService(serviceUuid);
        return service == null ? null : service.getCharacteristic(characteristicUuid);
    }

    /** setNotify(characteristic, enable): writes the client configuration descriptor. */
    public void M0(final BluetoothGattCharacteristic characteristic, final boolean enable) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIGURATION);
                boolean indicate = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0;
                if (!gatt.setCharacteristicNotification(characteristic, enable) || descriptor == null) {
                    done();
                    return;
                }
                descriptor.setValue(!enable ? BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                        : indicate ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                        : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                if (!gatt.writeDescriptor(descriptor)) {
                    done();
                }
            }
        });
    }

    /** readCharacteristic(service, characteristic): the value comes to the callback's e(...). */
    public void G0(final UUID serviceUuid, final UUID characteristicUuid) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                BluetoothGattCharacteristic characteristic = m0(serviceUuid, characteristicUuid);
                if (characteristic == null || !gatt.readCharacteristic(characteristic)) {
                    done();
                }
            }
        });
    }

    /** writeCharacteristic(characteristic, value, type) */
    public void S0(final BluetoothGattCharacteristic characteristic, final byte[] value, final p type) {
        final byte[] copy = value.clone();
        enqueue(new Runnable() {
            @Override
            public void run() {
                if (characteristic == null) {
                    done();
                    return;
                }
                characteristic.setWriteType(type.writeType);
                characteristic.setValue(copy);
                if (!gatt.writeCharacteristic(characteristic)) {
                    done();
                }
            }
        });
    }

    /** requestMtu(mtu): the new MTU comes to the callback's i(...). */
    public void I0(final int requested) {
        enqueue(new Runnable() {
            @Override
            public void run() {
                if (!gatt.requestMtu(requested)) {
                    done();
                }
            }
        });
    }

    /** getMaximumWriteValueLength(type) */
    public synchronized int p0(p type) {
        // WITH_RESPONSE always gives 512, whatever the MTU; without response the limit is the MTU
        // less 3, e.g. 20 at the default of 23.
        return type == p.WITH_RESPONSE ? 512 : mtu - 3;
    }

    private synchronized void enqueue(Runnable operation) {
        operations.add(operation);
        next();
    }

    private synchronized void next() {
        if (busy || gatt == null || operations.isEmpty()) {
            return;
        }
        busy = true;
        final Runnable operation = operations.poll();
        central.handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (d_2.this) {
                    if (gatt == null) {
                        busy = false;
                        return;
                    }
                    operation.run();
                }
            }
        });
    }

    private synchronized void done() {
        busy = false;
        next();
    }

    private void post(Runnable runnable) {
        central.handler.post(runnable);
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, final int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                g.discoverServices();
                return;
            }
            if (newState != BluetoothProfile.STATE_DISCONNECTED) {
                return;
            }
            final boolean wasConnected = connected;
            close();
            post(new Runnable() {
                @Override
                public void run() {
                    if (wasConnected) {
                        central.callback.e(d_2.this, i_2.of(status));
                    } else {
                        central.callback.d(d_2.this, i_2.of(status));
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                g.disconnect();
                return;
            }
            connected = true;
            post(new Runnable() {
                @Override
                public void run() {
                    callback.a(d_2.this);
                    central.callback.b(d_2.this);
                }
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, final BluetoothGattCharacteristic characteristic, final int status) {
            final byte[] value = characteristic.getValue();
            post(new Runnable() {
                @Override
                public void run() {
                    callback.e(d_2.this, value, characteristic, h_2.of(status));
                }
            });
            done();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, final BluetoothGattCharacteristic characteristic, final int status) {
            final byte[] value = characteristic.getValue();
            post(new Runnable() {
                @Override
                public void run() {
                    callback.f(d_2.this, value, characteristic, h_2.of(status));
                }
            });
            done();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, final BluetoothGattCharacteristic characteristic) {
            final byte[] value = characteristic.getValue();
            post(new Runnable() {
                @Override
                public void run() {
                    callback.e(d_2.this, value, characteristic, h_2.SUCCESS);
                }
            });
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, final BluetoothGattDescriptor descriptor, final int status) {
            final byte[] value = descriptor.getValue();
            post(new Runnable() {
                @Override
                public void run() {
                    callback.g(d_2.this, value, descriptor, h_2.of(status));
                }
            });
            done();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, final BluetoothGattDescriptor descriptor, final int status) {
            final byte[] value = descriptor.getValue();
            post(new Runnable() {
                @Override
                public void run() {
                    callback.h(d_2.this, value, descriptor, h_2.of(status));
                    if (CLIENT_CONFIGURATION.equals(descriptor.getUuid())) {
                        callback.j(d_2.this, descriptor.getCharacteristic(), h_2.of(status));
                    }
                }
            });
            done();
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, final int newMtu, final int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mtu = newMtu;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    callback.i(d_2.this, newMtu, h_2.of(status));
                }
            });
            done();
        }
    };
}
