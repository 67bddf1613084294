/*
 * Converts between Java primitives or strings and byte arrays for Bluetooth data. The unifiedByte
 * methods read big-endian unsigned values. The getShort/getInt/getLong readers and the numeric
 * getBytes writers use little-endian order, and floats and doubles go through their IEEE bit
 * patterns. Strings default to GBK.
 */
package com.lordalix.hinotes.util.bluetooth;

import java.nio.charset.Charset;

/**
 * 蓝牙使用的工具类
 */
public class ByteUtil {



    //2byte
    public static int unifiedByte(byte b0, byte b1) {
        // b0 is the high byte, so 0x01, 0x02 gives 1*256 + 2 = 258, and the result always lies in
        // 0 to 65535.
        return byteToUnsignedInteger(b0) * 256 + byteToUnsignedInteger(b1);
    }

    //3byte
    public static int unifiedByte(byte b0, byte b1, byte b2) {
        // For 0x01, 0x00, 0xFF the result is 65536 + 0 + 255 = 65791, and the range is 0 to
        // 16777215.
        return byteToUnsignedInteger(b0) * 256*256 + byteToUnsignedInteger(b1) * 256 + byteToUnsignedInteger(b2);
    }


    public static byte[] getBytes(float data) {
        int intBits = Float.floatToIntBits(data);
        return getBytes(intBits);
    }

    public static byte[] getBytes(double data) {
        long intBits = Double.doubleToLongBits(data);
        return getBytes(intBits);
    }

    public static byte[] getBytes(String data, String charsetName) {
        Charset charset = Charset.forName(charsetName);
        return data.getBytes(charset);
    }

    public static byte[] getBytes(String data) {
        return getBytes(data, "GBK");
    }

    // little-endian: bas[0] is the lowest byte
    public static short getShort(byte[] bas) {
        int low = bas[0] & 0xff;
        // For {0x34, 0x12} the result is 0x1234. A high byte of 0x80 or more yields a negative
        // short.
        return (short) (bas[1] << 8 & 0xff00 | low);
    }

    public static char getChar(byte[] bas) {
        return (char) getShort(bas);
    }

    public static int getInt(byte[] bas) {
        // Each byte is masked after shifting, so the sign extension of a negative byte cannot
        // spill into higher bits.
        int low = bas[0] & 0xff | bas[1] << 8 & 0xff00 | bas[2] << 16 & 0xff0000;
        return bas[3] << 24 & 0xff000000 | low;
    }

    public static long getLong(byte[] bas) {
        return bas[0] & 0xffL | (long) bas[1] << 8 & 0xff00L | (long) bas[2] << 16 & 0xff0000L
                | (long) bas[3] << 24 & 0xff000000L | (long) bas[4] << 32 & 0xff00000000L
                | (long) bas[5] << 40 & 0xff0000000000L | (long) bas[6] << 48 & 0xff000000000000L
                | (long) bas[7] << 56 & 0xff00000000000000L;
    }

    public static float getFloat(byte[] bas) {
        return Float.intBitsToFloat(getInt(bas));
    }

    public static double getDouble(byte[] bas) {
        long intBits = getLong(bas);
        System.out.println(intBits);
        return Double.longBitsToDouble(intBits);
    }

    public static String getString(byte[] bas, String charsetName) {
        Charset charset = Charset.forName(charsetName);
        return new String(bas, charset);
    }

    public static String getString(byte[] bas) {
        return getString(bas, "GBK");
    }

    public static int byteToUnsignedInteger(byte b) { // 一个 byte 转为 无符号 int 类型.
        // Masking with 0xff maps -1 to 255, so the result is always 0 to 255.
        return 0x00 << 24 | b & 0xff;
    }

    public static byte[] getBytes(char data) {
        byte[] bytes = new byte[2];
        bytes[0] = (byte) (data);
        bytes[1] = (byte) (data >> 8);
        return bytes;
    }

    /**
     * Writes the lowest byte first, the inverse of getInt. The cast to byte keeps only the low 8
     * bits, so the sign-extending shift on the top byte still yields the right byte.
     */
    public static byte[] getBytes(int data) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (data & 0xff);
        bytes[1] = (byte) ((data & 0xff00) >> 8);
        bytes[2] = (byte) ((data & 0xff0000) >> 16);
        bytes[3] = (byte) ((data & 0xff000000) >> 24);
        return bytes;
    }

    public static byte[] getBytes(long data) {
        byte[] bytes = new byte[8];
        bytes[0] = (byte) (data & 0xff);
        bytes[1] = (byte) ((data >> 8) & 0xff);
        bytes[2] = (byte) ((data >> 16) & 0xff);
        bytes[3] = (byte) ((data >> 24) & 0xff);
        bytes[4] = (byte) ((data >> 32) & 0xff);
        bytes[5] = (byte) ((data >> 40) & 0xff);
        bytes[6] = (byte) ((data >> 48) & 0xff);
        bytes[7] = (byte) ((data >> 56) & 0xff);
        return bytes;
    }

    public static byte[] getBytes(short data) {
        byte[] bytes = new byte[2];
        bytes[0] = (byte) (data & 0xff);
        bytes[1] = (byte) ((data & 0xff00) >> 8);
        return bytes;
    }




}
