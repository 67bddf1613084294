// Stand-in for androidx.fragment FragmentManager: runs committed transactions on the main looper, puts fragment views into the host activity's containers, and keeps the fragments in step with the activity's lifecycle.
package androidx.fragment.app;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class FragmentManager {
    final FragmentActivity mHost;
    final ArrayList<Fragment> mAdded = new ArrayList<>();
    final ArrayList<FragmentTransaction> mPending = new ArrayList<>();
    final Handler mHandler = new Handler(Looper.getMainLooper());
    int mCurState = Fragment.INITIALIZING;
    boolean mStateSaved;
    boolean mStopped;
    boolean mDestroyed;

    private final Runnable mExecCommit = new Runnable() {
        @Override
        public void run() {
            execPendingActions();
        }
    };

    FragmentManager(FragmentActivity host) {
        mHost = host;
    }

    @NonNull
    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public boolean isStateSaved() {
        return mStateSaved || mStopped;
    }

    void enqueue(FragmentTransaction transaction, boolean allowStateLoss) {
        if (!allowStateLoss && isStateSaved()) {
            throw new IllegalStateException("Can not perform this action after onSaveInstanceState");
        }
        if (mDestroyed) {
            if (allowStateLoss) {
                return;
            }
            throw new IllegalStateException("FragmentManager has been destroyed");
        }
        mPending.add(transaction);
        mHandler.removeCallbacks(mExecCommit);
        mHandler.post(mExecCommit);
    }

    void execPendingActions() {
        while (!mPending.isEmpty()) {
            FragmentTransaction transaction = mPending.remove(0);
            for (FragmentTransaction.Op op : transaction.mOps) {
                Fragment f = op.fragment;
                switch (op.cmd) {
                    case FragmentTransaction.OP_REPLACE:
                        for (Fragment old : new ArrayList<>(mAdded)) {
                            if (old != f && old.mContainerId == op.containerId) {
                                removeFragment(old);
                            }
                        }
                        if (!mAdded.contains(f)) {
                            addFragment(f, op.containerId);
                        }
                        break;
                    case FragmentTransaction.OP_ADD:
                        if (mAdded.contains(f)) {
                            throw new IllegalStateException("Fragment already added: " + f);
                        }
                        addFragment(f, op.containerId);
                        break;
                    case FragmentTransaction.OP_REMOVE:
                        removeFragment(f);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void addFragment(Fragment f, int containerId) {
        f.mContainerId = containerId;
        f.mAdded = true;
        mAdded.add(f);
        moveToState(f, mCurState);
    }

    private void removeFragment(Fragment f) {
        if (mAdded.remove(f)) {
            f.mAdded = false;
            moveToState(f, Fragment.INITIALIZING);
        }
    }

    void moveToState(Fragment f, int newState) {
        while (f.mState < newState) {
            switch (f.mState) {
                case Fragment.INITIALIZING:
                    f.mHost = mHost;
                    f.onAttach(mHost);
                    // Always null here: unlike the library, this stub never passes saved fragment
                    // state to onCreate, onCreateView or onViewCreated.
                    f.onCreate(null);
                    break;
                case Fragment.CREATED:
                    ViewGroup container = null;
                    if (f.mContainerId != 0) {
                        container = mHost.findViewById(f.mContainerId);
                        if (container == null) {
                            throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(f.mContainerId)
                                    + " for fragment " + f);
                        }
                    }
                    f.mContainer = container;
                    View view = f.onCreateView(mHost.getLayoutInflater(), container, null);
                    f.mView = view;
                    if (view != null) {
                        if (container != null) {
                            container.addView(view);
                        }
                        f.onViewCreated(view, null);
                    }
                    break;
                case Fragment.VIEW_CREATED:
                    f.onStart();
                    break;
                case Fragment.STARTED:
                    f.onResume();
                    break;
                default:
                    break;
            }
            f.mState++;
        }
        while (f.mState > newState) {
            switch (f.mState) {
                case Fragment.RESUMED:
                    f.onPause();
                    break;
                case Fragment.STARTED:
                    f.onStop();
                    break;
                case Fragment.VIEW_CREATED:
                    f.onDestroyView();
                    if (f.mView != null && f.mContainer != null) {
                        // The view leaves its container at once, because this stub runs no exit
                        // animations or transitions; in the library those can keep the view on
                        // screen until they end.
                        f.mContainer.removeView(f.mView);
                    }
                    f.mView = null;
                    f.mContainer = null;
                    break;
                case Fragment.CREATED:
                    f.onDestroy();
                    f.onDetach();
                    f.mHost = null;
                    break;
                default:
                    break;
            }
            f.mState--;
        }
    }

    void dispatchState(int state) {
        mCurState = state;
        for (Fragment f : new ArrayList<>(mAdded)) {
            moveToState(f, state);
        }
        execPendingActions();
    }

    void noteStateNotSaved() {
        mStateSaved = false;
        mStopped = false;
    }

    void dispatchStop() {
        mStopped = true;
        dispatchState(Fragment.VIEW_CREATED);
    }

    void dispatchDestroy() {
        execPendingActions();
        mDestroyed = true;
        mHandler.removeCallbacks(mExecCommit);
        dispatchState(Fragment.INITIALIZING);
    }
}
