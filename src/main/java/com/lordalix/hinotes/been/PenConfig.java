/*
 * Holds pen settings as public fields: two colour ints, a mode and two progress values defaulting
 * to 3, 50 and 75.
 */
package com.lordalix.hinotes.been;

import android.graphics.Color;

public class PenConfig {
    public int pc;
    public int mc;
    public int mode=3;
    public int pressProgress=50;
    public int nibProgress=75;

    /**
     * The boolean is never read; this constructor always sets pc to opaque black and mc to yellow,
     * while the no-argument one leaves both at 0.
     */
    public PenConfig(boolean isInit) {
        pc= Color.parseColor("#000000");
        mc= Color.parseColor("#FFFF00");
    }
    public PenConfig() {
    }
}
