/*
 * Decodes a raw pen sample from a Bluetooth byte packet into page coordinates, a pressure
 * percentage, a status code and a derived stroke width, then turns it into a drawable Point
 * through getDrawPoint. The byte constructor does the decoding; the setters let callers adjust
 * values afterwards, and setPress keeps penWidth in step with pressure.
 */
package com.lordalix.hinotes.been;

import com.lordalix.hinotes.HiConfig;
import com.lordalix.hinotes.util.bluetooth.ByteUtil;
import com.lordalix.hinotes.util.bluetooth.HiBluetoothManager;
import com.lordalix.hinotes.widget.path.Point;

public class BluePoint {
    float x, y;
    int status;
    float press;
    float defaultPenWidth;
    float penWidth;
    int color;
    public BluePoint() {

    }
    public BluePoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * data needs at least six bytes, or indexing throws ArrayIndexOutOfBoundsException.
     */
    public BluePoint(byte[] data, float defaultPenWidth, int color) {
        this.defaultPenWidth = defaultPenWidth;
        x = ByteUtil.unifiedByte(data[1], data[0]);
        y = ByteUtil.unifiedByte(data[3], data[2]);
        // The top three bits of byte 5 become the status, 0 to 7. For example, byte 5 = 0xA3 gives
        // status 5 and adds 3 * 256 = 768 to the pressure below.
        status = (ByteUtil.byteToUnsignedInteger(data[5]) >> 5); // 状态
        press = ByteUtil.byteToUnsignedInteger(data[4]);
        // low 5 bits of byte 5 are the high part of the pressure
        press += 256 * (ByteUtil.byteToUnsignedInteger(data[5])  & 0x1F);
        // Raw coordinates are scaled so 0..MAX_X maps onto 0..1409 and 0..MAX_Y onto 0..1869; a
        // raw x of MAX_X / 2 becomes 704.5.
        x = x / (float)HiBluetoothManager.MAX_X * 1409f;
        y = y / (float)HiBluetoothManager.MAX_Y * 1869f;
        press = press / (float)HiBluetoothManager.MAX_PRESS * 100;
        // Samples below the threshold count as a lifted pen: status and pressure drop to 0, which
        // makes penWidth 0 as well.
        if (press < HiConfig.FILTER_PRESS) {
            status = 0;
            press = 0;
        }
        // Width grows linearly with pressure: 50 percent with a default width of 4 gives 2.
        penWidth = (press / 100f) * defaultPenWidth;

        this.color = color;
    }

    public Point getDrawPoint() {
        Point po = new Point();
        po.setPress(press);
        po.setX(x);
        po.setY(y);
        po.setAlpha(1f);
        po.setPenWidth(penWidth);
        po.setColor(color);
        return po;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getPress() {
        return press;
    }

    /**
     * Recomputes penWidth from the stored default width; the FILTER_PRESS cutoff from the
     * constructor is not applied here.
     */
    public void setPress(float press) {
        this.press = press;
        penWidth = (press / 100f) * defaultPenWidth;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
