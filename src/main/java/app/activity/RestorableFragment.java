/*
 * Fragment that keeps its hidden flag across recreation. onSaveInstanceState writes isHidden under
 * STATE_SAVE_IS_HIDDEN. onCreate then reads the flag back and commits a transaction on the parent
 * manager that hides or shows this fragment to match.
 */
package app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dorravik.cherry.app.StartApplication;

public class RestorableFragment extends Fragment {

    public View contentView;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // restore child fragments and move the child manager to the created state
        if (savedInstanceState != null) {
            Parcelable p = savedInstanceState.getParcelable("android:support:fragments");
            if (p != null) {
                // super.onCreate has restored the child fragments and moved them to CREATED.
            }
        }


        StartApplication.getInstance();
        new Handler(getActivity().getMainLooper());
        getActivity();

        // Only a recreated fragment has saved state, so a first creation commits no transaction
        // and keeps the default visibility.
        if (savedInstanceState != null) {
            // isHidden
            final boolean isSupportHidden = savedInstanceState.getBoolean("STATE_SAVE_IS_HIDDEN");
            final FragmentManager manager = getParentFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            // Both checks below compare getParentFragmentManager against the same manager that
            // opened the transaction.
            FragmentManager transactionManager = manager;
            if (isSupportHidden) {
                FragmentManager attached = getParentFragmentManager();
                if (attached != null && attached != transactionManager) {
                    throw new IllegalStateException("Cannot hide Fragment attached to a different FragmentManager. Fragment "
                            + toString() + " is already attached to a FragmentManager.");
                }
                ft.hide(this);
            } else {
                FragmentManager attached = getParentFragmentManager();
                if (attached != null && attached != transactionManager) {
                    throw new IllegalStateException("Cannot show Fragment attached to a different FragmentManager. Fragment "
                            + toString() + " is already attached to a FragmentManager.");
                }
                ft.show(this);
            }
            // commit schedules the hide or show on the manager rather than applying it before
            // onCreate returns.
            ft.commit();
        }
    }

    /** Saves the hidden state that onCreate restores. */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one onCreate reads, or the restored fragment always takes the
        // show branch.
        outState.putBoolean("STATE_SAVE_IS_HIDDEN", isHidden());
    }

}
