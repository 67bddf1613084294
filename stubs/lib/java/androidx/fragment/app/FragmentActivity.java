// Stand-in for androidx.fragment FragmentActivity: an Activity that hosts fragments and forwards its lifecycle to them through its FragmentManager.
package androidx.fragment.app;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class FragmentActivity extends Activity {
    final FragmentManager mFragments = new FragmentManager(this);

    @NonNull
    public FragmentManager getSupportFragmentManager() {
        return mFragments;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFragments.noteStateNotSaved();
        mFragments.dispatchState(Fragment.CREATED);
    }

    @Override
    protected void onStart() {
        mFragments.noteStateNotSaved();
        mFragments.dispatchState(Fragment.VIEW_CREATED);
        super.onStart();
        mFragments.dispatchState(Fragment.STARTED);
    }

    @Override
    protected void onResume() {
        mFragments.noteStateNotSaved();
        super.onResume();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        mFragments.dispatchState(Fragment.RESUMED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mFragments.dispatchState(Fragment.STARTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mFragments.dispatchStop();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only flags the state as saved; unlike the library, no fragment state is written into
        // outState, so fragments are not restored when the activity is recreated.
        mFragments.mStateSaved = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFragments.dispatchDestroy();
    }
}
