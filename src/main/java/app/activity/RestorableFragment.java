package app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dorravik.cherry.app.StartApplication;

public class RestorableFragment extends Fragment {

    public View contentView;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        this.mCalled = true;

        // restore child fragments and move the child manager to the created state
        if (savedInstanceState != null) {
            Parcelable p = savedInstanceState.getParcelable("android:support:fragments");
            if (p != null) {
                this.mChildFragmentManager.restoreSaveState(p);
                FragmentManager fragmentManager = this.mChildFragmentManager;
                fragmentManager.mStateSaved = false;
                fragmentManager.mStopped = false;
                fragmentManager.mNonConfig.mIsStateSaved = false;
                fragmentManager.dispatchStateChange(1);
            }
        }

        FragmentManager fragmentManager = this.mChildFragmentManager;
        if (fragmentManager.mCurState < 1) {
            fragmentManager.mStateSaved = false;
            fragmentManager.mStopped = false;
            fragmentManager.mNonConfig.mIsStateSaved = false;
            fragmentManager.dispatchStateChange(1);
        }

        StartApplication.getInstance();
        new Handler(d().getMainLooper());
        d();

        if (savedInstanceState != null) {
            // isHidden
            final boolean isSupportHidden = savedInstanceState.getBoolean("STATE_SAVE_IS_HIDDEN");
            final FragmentManager manager = this.mFragmentManager;
            BackStackRecord ft = new BackStackRecord(manager);
            FragmentManager transactionManager = ft.mManager;
            if (isSupportHidden) {
                FragmentManager attached = this.mFragmentManager;
                if (attached != null && attached != transactionManager) {
                    throw new IllegalStateException("Cannot hide Fragment attached to a different FragmentManager. Fragment "
                            + toString() + " is already attached to a FragmentManager.");
                }
                ft.addOp(new FragmentTransaction.Op(4, this));
            } else {
                FragmentManager attached = this.mFragmentManager;
                if (attached != null && attached != transactionManager) {
                    throw new IllegalStateException("Cannot show Fragment attached to a different FragmentManager. Fragment "
                            + toString() + " is already attached to a FragmentManager.");
                }
                ft.addOp(new FragmentTransaction.Op(5, this));
            }
            ft.c();
        }
    }

}
