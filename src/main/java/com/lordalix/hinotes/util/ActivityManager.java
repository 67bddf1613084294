/*
 * Keeps one process-wide registry of open screens that other code asks for the current screen, the
 * main or editing screen, or to finish everything at once. The copy-on-write list lets these
 * lookups iterate without locking while screens register and unregister.
 */
package com.lordalix.hinotes.util;

import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.activity.MainActivity;
import com.lordalix.hinotes.activity.NoteEditActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's live screens, oldest first. Every BaseActivity adds itself in onCreate and removes
 * itself in onDestroy. The list may be read from any thread.
 */
public class ActivityManager {

    private static final ActivityManager INSTANCE = new ActivityManager();

    private final List<BaseActivity> activities = new CopyOnWriteArrayList<>();

    public static ActivityManager getInstance() {
        return INSTANCE;
    }

    public void addActivity(BaseActivity activity) {
        activities.add(activity);
    }

    public void removeActivity(BaseActivity activity) {
        activities.remove(activity);
    }

    public int getAliveActivitySize() {
        return activities.size();
    }

    /**
     * The newest screen that is not finishing, or null.
     */
    public BaseActivity getCurrentActivity() {
        // The list is copied to an array so the walk from newest to oldest sees a fixed set even
        // if a screen is removed meanwhile; e.g. with [Main, Edit] where Edit is finishing, Main
        // is returned.
        BaseActivity[] snapshot = activities.toArray(new BaseActivity[0]);
        for (int i = snapshot.length - 1; i >= 0; i--) {
            BaseActivity activity = snapshot[i];
            if (!activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Returns the live list itself, not a copy, so changes made through it change the registry.
     */
    public List<BaseActivity> getActivities() {
        return activities;
    }

    public MainActivity getMainActivity() {
        // Finds the first match from the oldest end; finishing screens are not skipped here,
        // unlike getCurrentActivity.
        for (BaseActivity activity : activities) {
            if (activity instanceof MainActivity) {
                return (MainActivity) activity;
            }
        }
        return null;
    }

    public NoteEditActivity getNoteEditActivity() {
        for (BaseActivity activity : activities) {
            if (activity instanceof NoteEditActivity) {
                return (NoteEditActivity) activity;
            }
        }
        return null;
    }

    public void finishAllActivity() {
        // finish only asks each screen to close; each leaves the list later in its own onDestroy,
        // and iterating the copy-on-write list meanwhile stays valid.
        for (BaseActivity activity : activities) {
            activity.finish();
        }
    }
}
