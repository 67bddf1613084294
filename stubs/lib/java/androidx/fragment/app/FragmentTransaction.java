// Stand-in for androidx.fragment FragmentTransaction: a list of add/replace/remove operations that its FragmentManager runs later on the main thread.
package androidx.fragment.app;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class FragmentTransaction {
    static final int OP_ADD = 1;
    static final int OP_REPLACE = 2;
    static final int OP_REMOVE = 3;

    static class Op {
        final int cmd;
        final int containerId;
        final Fragment fragment;

        Op(int cmd, int containerId, Fragment fragment) {
            this.cmd = cmd;
            this.containerId = containerId;
            this.fragment = fragment;
        }
    }

    final FragmentManager mManager;
    final ArrayList<Op> mOps = new ArrayList<>();
    boolean mCommitted;

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    @NonNull
    public FragmentTransaction add(int containerViewId, @NonNull Fragment fragment) {
        // Recorded with no checks in this stub, unlike the library, which throws when the fragment
        // class is not public and static or when a fragment's container id would change.
        mOps.add(new Op(OP_ADD, containerViewId, fragment));
        return this;
    }

    @NonNull
    public FragmentTransaction replace(int containerViewId, @NonNull Fragment fragment) {
        if (containerViewId == 0) {
            throw new IllegalArgumentException("Must use non-zero containerViewId");
        }
        mOps.add(new Op(OP_REPLACE, containerViewId, fragment));
        return this;
    }

    @NonNull
    public FragmentTransaction remove(@NonNull Fragment fragment) {
        mOps.add(new Op(OP_REMOVE, 0, fragment));
        return this;
    }

    public int commit() {
        return commitInternal(false);
    }

    public int commitAllowingStateLoss() {
        return commitInternal(true);
    }

    private int commitInternal(boolean allowStateLoss) {
        if (mCommitted) {
            throw new IllegalStateException("commit already called");
        }
        mCommitted = true;
        mManager.enqueue(this, allowStateLoss);
        return -1;
    }
}
