package com.jalnotor.app.bean;

/**
 * The drone's status. The first byte of its datagram holds the mode flags: bit 0 alt, bit 1
 * position and bit 2 follow mode.
 */
public class DroneStatusBean {

    private volatile int modeFlags;

    public void setData(byte[] data) {
        if (data.length > 0) modeFlags = data[0];
    }

    public int checkAltMode() {
        return modeFlags & 1;
    }

    public int checkPositionMode() {
        return (modeFlags >> 1) & 1;
    }

    public int checkFollowMode() {
        return (modeFlags >> 2) & 1;
    }
}
