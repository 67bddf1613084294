/*
 * Mutable eraser options in public fields, all false and 0 by default.
 */
package com.lordalix.hinotes.been;

public class EraserConfig {
    public boolean isOnlyMarker;
    public boolean isOnePen;
    public boolean isAutoCancel;
    public float eraserSize;
}
