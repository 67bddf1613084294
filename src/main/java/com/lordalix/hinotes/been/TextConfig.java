/*
 * Holds the text style the toolbar edits: a size, an ARGB colour and three style flags, with
 * defaults so a fresh instance is usable before any saved config replaces it.
 */
package com.lordalix.hinotes.been;

/**
 * Text toolbar settings, stored as Gson JSON under SPKey.TEXT_CONFIG. Size runs from 1 to 200.
 */
public class TextConfig {
    /**
     * setSize stores any int as given, so keeping the value within 1 to 200 is up to the caller.
     */
    int size = 20;
    /**
     * Opaque black in ARGB: alpha 0xFF, with red, green and blue all 0.
     */
    int color = 0xFF000000;
    boolean bold;
    boolean italic;
    boolean underline;

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public boolean isUnderline() {
        return underline;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }
}
