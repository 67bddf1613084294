/*
 * Holds a page's elements as an untyped list that can be replaced, cleared or copied.
 */
package com.lordalix.hinotes.been;

import java.util.ArrayList;
import java.util.List;

public class PageData {
    List<Object> elements;

    public PageData() {
        elements = new ArrayList<>();
    }

    /**
     * Keeps the given list itself, so later changes the caller makes to it show up here.
     */
    public PageData(List<Object> elements) {
        this.elements = elements;
    }

    public List<Object> getElements() {
        return elements;
    }

    public void setElements(List<Object> elements) {
        this.elements = elements;
    }

    /**
     * Clears the list in place, which also empties it for anyone else holding the same list.
     */
    public void clear(){
        elements.clear();
    }

    /**
     * Makes a shallow copy: the new PageData has its own list, but both lists point at the same
     * element objects.
     */
    public PageData copyBaseOnPath(){
        List<Object> list = new ArrayList<>();
        for (Object o:elements) {
            list.add(o);
        }
        PageData pageData = new PageData();
        pageData.setElements(list);
        return pageData;
    }
}
