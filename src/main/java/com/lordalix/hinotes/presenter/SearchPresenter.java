/*
 * Presenter of the search screen; it adds nothing to BasePresenter beyond passing the activity to
 * its constructor.
 */
package com.lordalix.hinotes.presenter;

import com.lordalix.hinotes.activity.BaseActivity;
import com.lordalix.hinotes.view.SearchView;

public class SearchPresenter extends BasePresenter<SearchView> {

    public SearchPresenter(BaseActivity context) {
        super(context);
    }
}
