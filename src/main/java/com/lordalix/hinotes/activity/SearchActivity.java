/*
 * Runs the note search screen. Typed text is sent as a search key to a NoteSearchFragment placed
 * in the search container, and the fragment's status callbacks switch the header between the
 * search field and a folder title bar while switching which of two containers is visible. Both
 * text edits and the Enter key send the key, and clearing the text gives the fragment an empty
 * list. A soft-keyboard listener keeps isShowKeyboard current, so the keyboard is hidden only when
 * it is open as a folder is shown. On a configuration change the fragment is rebuilt and the text
 * is set again, which re-runs the search.
 */
package com.lordalix.hinotes.activity;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordalix.hinotes.R;
import com.lordalix.hinotes.been.DirInfo;
import com.lordalix.hinotes.fragment.NoteSearchFragment;
import com.lordalix.hinotes.presenter.SearchPresenter;
import com.lordalix.hinotes.util.InputUtil;
import com.lordalix.hinotes.util.SoftKeyBoardListener;
import com.lordalix.hinotes.view.SearchView;

import java.util.ArrayList;

// 搜索界面
public class SearchActivity extends BaseActivity<SearchPresenter> implements SearchView, View.OnClickListener {
    /**
     * Header that holds the search field; onShowSearchEd shows it and onShowDirTitle hides it.
     */
    LinearLayout mSearchEdLayout;
    FrameLayout mDirTitleLayout; // 文件夹名字
    TextView mDirNameText; // 文件夹名字

    /**
     * Two swapped containers: the search container hosts the fragment, and the list container is
     * shown in its place while a folder title is displayed.
     */
    FrameLayout mReplaceListLayout, mReplaceSearchLayout;
    NoteSearchFragment mNoteSearchFragment;
    EditText mSearchEd;

    /**
     * Set by the soft-keyboard listener and read in onShowDirTitle to decide whether to hide the
     * keyboard.
     */
    boolean isShowKeyboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_search);
        initView();
    }

    private void initView() {
        setStatusColor(Color.parseColor("#F5F5F6"), true);

        findViewById(R.id.ac_search_bak).setOnClickListener(this);
        findViewById(R.id.ac_search_dir_del).setOnClickListener(this);
        mSearchEdLayout = findViewById(R.id.ac_search_ed_layout);
        mDirTitleLayout = findViewById(R.id.ac_search_dir_title_layout);
        mDirNameText = findViewById(R.id.ac_search_dir_name_text);
        mReplaceListLayout = findViewById(R.id.ac_search_replace_list_layout);
        mReplaceSearchLayout = findViewById(R.id.ac_search_replace_search_layout);
        // The fragment is created before the listeners below are registered, because they forward
        // text to mNoteSearchFragment.
        initSearchFragment();

        mSearchEd = findViewById(R.id.ac_search_ed);
        mSearchEd.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The key code is checked without the key action, so this fires on the key-down;
                // clearing focus first stops the matching key-up from sending the key a second
                // time. Returning false lets the field still handle Enter itself.
                if (keyCode == KeyEvent.KEYCODE_ENTER && mSearchEd.hasFocus()) {
                    mSearchEd.clearFocus();
                    InputUtil.showInputEnable(context, false, null);
                    mNoteSearchFragment.setKey(mSearchEd.getText().toString());
                }
                return false;
            }
        });
        mSearchEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text clears the results instead of searching for "". Otherwise every edit
                // searches again with the full text, so typing "ab" sends "a" and then "ab".
                if (s.toString().equals("")){
                    mNoteSearchFragment.setData(new ArrayList<>());
                }
                else {
                    mNoteSearchFragment.setKey(mSearchEd.getText().toString());
                }
            }
        });
        // Asks for the soft keyboard on the search field as the screen opens.
        InputUtil.postShowSoftInput(this, mSearchEd);

        // 监听键盘
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                isShowKeyboard = true;
            }

            @Override
            public void keyBoardHide(int height) {
                isShowKeyboard = false;
            }
        });
    }

    /**
     * Creates a new fragment in the search container and wires its status callbacks; called from
     * initView and again from onConfigurationChanged.
     */
    public void initSearchFragment(){
        mNoteSearchFragment = new NoteSearchFragment(context);
        mNoteSearchFragment.replace(R.id.ac_search_replace_search_layout);
        mNoteSearchFragment.setOnStatusChangeListener(new NoteSearchFragment.OnStatusChangeListener() {
            @Override
            public void onShowSearchEd() {
                mSearchEdLayout.setVisibility(View.VISIBLE);
                mDirTitleLayout.setVisibility(View.GONE);
                mReplaceSearchLayout.setVisibility(View.VISIBLE);
                mReplaceListLayout.setVisibility(View.GONE);
            }

            @Override
            public void onShowDirTitle(DirInfo dirInfo) {
                mSearchEdLayout.setVisibility(View.GONE);
                mDirTitleLayout.setVisibility(View.VISIBLE);
                mReplaceSearchLayout.setVisibility(View.GONE);
                mReplaceListLayout.setVisibility(View.VISIBLE);
                if (dirInfo != null && dirInfo.getName() != null)
                    mDirNameText.setText(dirInfo.getName());
                else
                    mDirNameText.setText("");
                // Hides the keyboard only when the listener last reported it open.
                if (isShowKeyboard) {
                    InputUtil.showInputEnable(context, false, mSearchEd);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The folder delete button asks the fragment to leave the folder; the back button closes
        // the screen.
        if (id == R.id.ac_search_dir_del) {
            mNoteSearchFragment.backDir();
        } else if (id == R.id.ac_search_bak) {
            finish();
            // No enter animation, and a fade-out for the closing screen.
            overridePendingTransition(0, R.anim.activity_fade_out);
        }
    }

    @Override
    public SearchPresenter initPresenter() {
        return new SearchPresenter(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * The given view is the shared element under the name "search", so the matching view in this
     * screen needs the same transition name to animate.
     */
    public static void startSearchActivity(Activity activity, View view) {
        Intent intent = new Intent(activity, SearchActivity.class);
        ActivityOptions ao = ActivityOptions.makeSceneTransitionAnimation(activity, view, "search");
        activity.startActivity(intent, ao.toBundle());
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The old fragment is removed and a new one created in its place. Re-setting the text then
        // fires afterTextChanged, so the new fragment searches the text that was already typed;
        // posting defers this until after this callback returns.
        if (mNoteSearchFragment != null)
            mNoteSearchFragment.remove();
        initSearchFragment();
        if (mSearchEd != null && !mSearchEd.getText().toString().equals("")) {
            mSearchEd.post(new Runnable() {
                @Override
                public void run() {
                    mSearchEd.setText(mSearchEd.getText().toString());
                }
            });
        }
    }
}
