package com.lordalix.hinotes.been;

/**
 * One page of the first-run guide: a title, a text and a picture resource.
 */
public class GuiBeen {
    String title;
    String content;
    int resources;

    public GuiBeen(String title, String content, int resources) {
        this.title = title;
        this.content = content;
        this.resources = resources;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getResources() {
        return resources;
    }
}
