package com.lordalix.hinotes.been;

/**
 * Envelope of one page element in a shared page: type 1 stroke (PathData), 2 picture (PhotoBeen),
 * 3 text (TextBeen); element holds that object's JSON.
 */
public class NoteElement {
    int type;
    String element;

    public NoteElement() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getElement() {
        return element;
    }

    public void setElement(String element) {
        this.element = element;
    }
}
