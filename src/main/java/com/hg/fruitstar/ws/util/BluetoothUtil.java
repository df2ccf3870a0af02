/*
 * Holds one RFCOMM socket in static state shared by all callers. connectBlueTooth opens it to a
 * bonded device whose major class is imaging, sendData writes raw bytes to it, and
 * disconnectBlueTooth closes and clears it. sendData needs a successful connect first.
 */
package com.hg.fruitstar.ws.util;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.util.UUID;

/**
 * 通过SPP连接已配对的蓝牙打印机
 */
public class BluetoothUtil {

    /**
     * The well-known Serial Port Profile UUID, used to look up the printer's RFCOMM service
     * record.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static BluetoothSocket socket;

    public static void connectBlueTooth(Context context) throws IOException {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Only paired devices are scanned; among several imaging devices, the one chosen depends
        // on the set's iteration order.
        for (BluetoothDevice device : manager.getAdapter().getBondedDevices()) {
            if (device.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING) {
                socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                // Blocks until the link is up or throws IOException, which reaches the caller.
                socket.connect();
                return;
            }
        }
        // Reached when no paired device has the imaging major class.
        throw new IOException("没有已配对的蓝牙打印机");
    }

    public static void sendData(byte[] bytes) throws IOException {
        socket.getOutputStream().write(bytes);
    }

    public static void disconnectBlueTooth(Context context) {
        try {
            if (socket != null)
                socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Cleared even when close threw, so the next connect starts from a new socket.
        socket = null;
    }
}
