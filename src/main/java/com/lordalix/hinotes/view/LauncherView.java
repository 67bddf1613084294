/*
 * View of the launcher screen; it adds nothing beyond BaseView.
 */
package com.lordalix.hinotes.view;

public interface LauncherView extends BaseView {
}
