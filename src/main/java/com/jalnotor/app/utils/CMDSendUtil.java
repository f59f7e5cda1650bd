package com.jalnotor.app.utils;

import android.util.Log;

import com.jalnotor.app.bean.DroneStatusBean;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

/**
 * The UDP link to the drone: commands go to its port 8090, its status comes to the app's 8091.
 * The system property drone.host gives its address, by default the one on its own Wi-Fi.
 */
public class CMDSendUtil {

    private static String TAG = "CMDSendUtil";
    private static final int DRONE_PORT = 8090;
    private static final int APP_PORT = 8091;
    private static volatile DatagramSocket socket;

    // Replaces an open link. Each status datagram goes to status until the link closes.
    public static synchronized void connect(final DroneStatusBean status) {
        disconnect();
        try {
            final DatagramSocket linkSocket = new DatagramSocket(APP_PORT);
            socket = linkSocket;
            Thread receiver = new Thread(new Runnable() {
                @Override
                public void run() {
                    DatagramPacket packet = new DatagramPacket(new byte[256], 256);
                    try {
                        while (true) {
                            linkSocket.receive(packet);
                            status.setData(Arrays.copyOf(packet.getData(), packet.getLength()));
                        }
                    } catch (IOException closed) {
                    }
                }
            });
            receiver.setDaemon(true);
            receiver.start();
        } catch (IOException e) {
            Log.e(TAG, "connect failed", e);
        }
    }

    // Nothing goes out while not connected.
    public static void send(byte[] data, int times, int interval) {
        DatagramSocket linkSocket = socket;
        if (linkSocket == null) return;
        try {
            InetAddress drone = InetAddress.getByName(System.getProperty("drone.host", "192.168.1.1"));
            for (int i = 0; i < times; i++) {
                if (i > 0) Thread.sleep(interval);
                linkSocket.send(new DatagramPacket(data, data.length, drone, DRONE_PORT));
            }
        } catch (Exception e) {
            Log.e(TAG, "send failed", e);
        }
    }

    public static boolean isConnected() {
        return socket != null;
    }

    public static synchronized void disconnect() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }
}
