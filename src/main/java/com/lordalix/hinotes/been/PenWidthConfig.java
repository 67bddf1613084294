package com.lordalix.hinotes.been;

/**
 * Three preset widths (mm, 0.1 to 2.0) for the ordinary pens and three for the marker, with the
 * selected preset of each; stored as Gson JSON under SPKey.PEN_WIDTH_CONFIG.
 */
public class PenWidthConfig {
    public int currentSelect = 1;
    public int currentMarkerSelect = 1;
    public float penWidth1 = 0.3f;
    public float penWidth2 = 0.5f;
    public float penWidth3 = 1.0f;
    public float mPenWidth1 = 0.5f;
    public float mPenWidth2 = 1.0f;
    public float mPenWidth3 = 1.5f;

    /**
     * Width of the selected ordinary-pen preset; 0.1 when the index is unknown.
     */
    public float getCurrentPenWidth() {
        switch (currentSelect) {
            case 0:
                return penWidth1;
            case 1:
                return penWidth2;
            case 2:
                return penWidth3;
            default:
                return 0.1f;
        }
    }
}
