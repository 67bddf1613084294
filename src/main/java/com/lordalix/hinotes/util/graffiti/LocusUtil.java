package com.lordalix.hinotes.util.graffiti;

import com.lordalix.hinotes.widget.GraffitiView;

import java.util.ArrayList;
import java.util.List;

/**
 * Undo and redo history of one page. Each locus holds the page's element list before and after
 * one change; the current position is the last change applied (-1 when none). It also records
 * whether and when the page last changed.
 */
public class LocusUtil {
    GraffitiView graffitiView;
    OnLocusChangeListener onLocusChangeListener;
    final List<Locus> locusPaths = new ArrayList<>();
    int currentLocusPosition = -1;
    boolean hadUpdate;
    long updateTime;

    public LocusUtil(GraffitiView graffitiView) {
        this.graffitiView = graffitiView;
    }

    public void setGraffitiView(GraffitiView graffitiView) {
        this.graffitiView = graffitiView;
    }

    public void setOnLocusChangeListener(OnLocusChangeListener onLocusChangeListener) {
        this.onLocusChangeListener = onLocusChangeListener;
    }

    /**
     * Records a change. Changes undone before it can no longer be redone.
     */
    public void addLocus(List<Object> before, List<Object> after) {
        while (locusPaths.size() > currentLocusPosition + 1) {
            locusPaths.remove(locusPaths.size() - 1);
        }
        locusPaths.add(new Locus(before, after));
        currentLocusPosition = locusPaths.size() - 1;
        changed();
    }

    public boolean canUndo() {
        return currentLocusPosition >= 0 && currentLocusPosition < locusPaths.size();
    }

    public boolean canRedo() {
        return currentLocusPosition + 1 < locusPaths.size();
    }

    public void undo() {
        if (!canUndo() || graffitiView == null) {
            return;
        }
        graffitiView.replaceElements(locusPaths.get(currentLocusPosition).before);
        currentLocusPosition--;
        changed();
    }

    public void redo() {
        if (!canRedo() || graffitiView == null) {
            return;
        }
        currentLocusPosition++;
        graffitiView.replaceElements(locusPaths.get(currentLocusPosition).after);
        changed();
    }

    private void changed() {
        hadUpdate = true;
        updateTime = System.currentTimeMillis();
        notifyChange();
    }

    void notifyChange() {
        if (onLocusChangeListener != null) {
            onLocusChangeListener.onLocusChange(currentLocusPosition, locusPaths.size() - 1);
        }
    }

    /**
     * Forgets the history; the page stays as it is.
     */
    public void clear() {
        locusPaths.clear();
        currentLocusPosition = -1;
        notifyChange();
    }

    public void setHadUpdate(boolean hadUpdate) {
        this.hadUpdate = hadUpdate;
    }

    public boolean isHadUpdate() {
        return hadUpdate;
    }

    public int getCurrentLocusPosition() {
        return currentLocusPosition;
    }

    public void setCurrentLocusPosition(int currentLocusPosition) {
        this.currentLocusPosition = currentLocusPosition;
    }

    public List<Locus> getLocusPaths() {
        return locusPaths;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public static class Locus {
        final List<Object> before;
        final List<Object> after;

        Locus(List<Object> before, List<Object> after) {
            this.before = before;
            this.after = after;
        }
    }

    public interface OnLocusChangeListener {
        void onLocusChange(int current, int last);
    }
}
