/*
 * Stand-in for the massager, a Bluetooth LE device that these machines lack. It is not the device's
 * firmware: it plays the device over Robolectric's Bluetooth shadows so that the app's own code runs.
 * It advertises the UART service to the app's LE scan, accepts the GATT connection that UartServices
 * opens, offers service 6E401570 with characteristic 6E401572 (the app writes frames) and 6E401571
 * (it notifies reports, once the app has enabled notifications), and reports every valid frame it
 * is set by back as what it now runs at. The shutdown frame powers it off: no report. On the host's
 * call it reports a time tick or a shutdown, or drops the connection. Made without the UART service,
 * it offers only a battery service, for the app's unsupported-device path.
 */
package com.selvirel.tensems.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class MassagerStandIn {
    /** A made-up address for the device. */
    public static final String ADDRESS = "AA:BB:CC:DD:EE:FF";
    public static final UUID UART_SERVICE = UUID.fromString("6E401570-B5A3-F393-E0A9-E50E24DCCA9E");
    public static final UUID FRAMES_IN = UUID.fromString("6E401572-B5A3-F393-E0A9-E50E24DCCA9E");
    public static final UUID REPORTS_OUT = UUID.fromString("6E401571-B5A3-F393-E0A9-E50E24DCCA9E");
    private static final UUID NOTIFY_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY_SERVICE = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");
    private static final byte[] SHUTDOWN = {1, 0, 3, 4};

    private final boolean uart;
    private final List<byte[]> frames = new ArrayList<byte[]>();
    private BluetoothGattCharacteristic reports;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private boolean notifying;

    public MassagerStandIn(boolean uart) {
        this.uart = uart;
    }

    /** The frames the app has written to 6E401572, oldest first. */
    public List<byte[]> frames() {
        return frames;
    }

    /** Comes into range: every LE scan the app is running hears its advertisement. */
    public void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
        shadowOf(device).setName("TENS massager");
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            scan.onLeScan(device, -60, advertisement());
        }
    }

    /** Flags, then the complete list of 128-bit service UUIDs (least significant byte first). */
    private static byte[] advertisement() {
        ByteBuffer record = ByteBuffer.allocate(21).order(ByteOrder.LITTLE_ENDIAN);
        record.put(new byte[]{2, 0x01, 0x06, 17, 0x07});
        record.putLong(UART_SERVICE.getLeastSignificantBits()).putLong(UART_SERVICE.getMostSignificantBits());
        return record.array();
    }

    /** A new GATT from the app: set up the services, then finish connecting once connectGatt returned. */
    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        app = shadowOf(gatt).getGattCallback();
        notifying = false;
        shadowOf(gatt).setGattCallback(new Radio());
        if (uart) {
            BluetoothGattService service = new BluetoothGattService(UART_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(new BluetoothGattCharacteristic(FRAMES_IN,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE));
            reports = new BluetoothGattCharacteristic(REPORTS_OUT, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            reports.addDescriptor(new BluetoothGattDescriptor(NOTIFY_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(reports);
            shadowOf(gatt).addDiscoverableService(service);
            shadowOf(gatt).allowCharacteristicNotification(reports);
        } else {
            shadowOf(gatt).addDiscoverableService(new BluetoothGattService(BATTERY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY));
        }
        new Handler(Looper.getMainLooper()).post(() -> shadowOf(gatt).notifyConnection(ADDRESS));
    }

    /** Reports the remaining minutes, as the time frame does (12 bits). */
    public void reportTime(int minutes) {
        report(frame(5, (minutes >> 8) & 0x0F, minutes & 0xFF));
    }

    /** The power button on the massager: it reports the shutdown. */
    public void reportShutdown() {
        report(SHUTDOWN.clone());
    }

    /** Out of range: the connection drops. */
    public void drop() {
        shadowOf(gatt).notifyDisconnection(ADDRESS);
    }

    public void report(byte[] frame) {
        if (notifying) {
            reports.setValue(frame);
            app.onCharacteristicChanged(gatt, reports);
        }
    }

    private static byte[] frame(int opcode, int high, int low) {
        return new byte[]{(byte) opcode, (byte) high, (byte) low, (byte) (opcode + high + low)};
    }

    private static boolean valid(byte[] frame) {
        return frame.length == 4 && (byte) (frame[0] + frame[1] + frame[2]) == frame[3];
    }

    /** What passes between the app's GATT and the device: the app hears everything it would. */
    private class Radio extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic written, int status) {
            byte[] frame = written.getValue().clone();
            frames.add(frame);
            app.onCharacteristicWrite(g, written, status);
            if (valid(frame) && !Arrays.equals(frame, SHUTDOWN)) {
                report(frame);
            }
        }
    }
}
