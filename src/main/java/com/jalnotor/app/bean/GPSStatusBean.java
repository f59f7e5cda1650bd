package com.jalnotor.app.bean;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The handset's GPS as reported to the drone: 24 bytes, little-endian, int32 but for numSv and
 * gpsFix (one byte) and pDOP (int16).
 */
public class GPSStatusBean {

    private final ByteBuffer data = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);

    public void setLatitude(int latitude) {
        data.putInt(0, latitude);
    }

    public void setLongitude(int longitude) {
        data.putInt(4, longitude);
    }

    public void setAccuracy(int accuracy) {
        data.putInt(8, accuracy);
    }

    public void setAltitude(int altitude) {
        data.putInt(12, altitude);
    }

    public void setgSpeed(int gSpeed) {
        data.putInt(16, gSpeed);
    }

    public void setNumSv(int numSv) {
        data.put(20, (byte) numSv);
    }

    public void setpDOP(int pDOP) {
        data.putShort(21, (short) pDOP);
    }

    public void setGpsFix(int gpsFix) {
        data.put(23, (byte) gpsFix);
    }

    public byte[] getGPSStatusData() {
        return data.array();
    }
}
