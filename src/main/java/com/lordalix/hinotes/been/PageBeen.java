package com.lordalix.hinotes.been;

/**
 * One tile of a page-template or page-background picker: a drawable and its label.
 */
public class PageBeen {
    int res;
    String name;

    public PageBeen(int res, String name) {
        this.res = res;
        this.name = name;
    }

    public int getRes() {
        return res;
    }

    public String getName() {
        return name;
    }
}
