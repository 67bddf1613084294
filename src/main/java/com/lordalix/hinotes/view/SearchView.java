/*
 * View of the search screen; it adds nothing beyond BaseView.
 */
package com.lordalix.hinotes.view;

public interface SearchView extends BaseView {
}
