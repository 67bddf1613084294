// Stand-in for androidx.fragment Fragment: a piece of a FragmentActivity's screen, moved through its lifecycle by the activity's FragmentManager.
package androidx.fragment.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class Fragment {
    static final int INITIALIZING = 0;
    static final int CREATED = 1;
    static final int VIEW_CREATED = 2;
    static final int STARTED = 3;
    static final int RESUMED = 4;

    int mState = INITIALIZING;
    FragmentActivity mHost;
    boolean mAdded;
    int mContainerId;
    ViewGroup mContainer;
    View mView;

    public Fragment() {
    }

    @Nullable
    public final FragmentActivity getActivity() {
        return mHost;
    }

    @Nullable
    public Context getContext() {
        return mHost;
    }

    @NonNull
    public final FragmentActivity requireActivity() {
        if (mHost == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
        }
        return mHost;
    }

    @NonNull
    public final Context requireContext() {
        if (mHost == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to a context.");
        }
        return mHost;
    }

    public final boolean isAdded() {
        return mHost != null && mAdded;
    }

    @Nullable
    public View getView() {
        return mView;
    }

    /**
     * Empty here, and nothing checks that an override calls super; the library's onAttach does,
     * and throws SuperNotCalledException when the super call is skipped.
     */
    public void onAttach(@NonNull Context context) {
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
    }

    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }
}
