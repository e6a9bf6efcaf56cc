/*
 * View saved state that carries a Bundle on top of the parent's super state. writeToParcel writes
 * the super state and then the bundle, and the parcel constructor reads them back in the same
 * order with the given class loader. The creator passes that loader through whenever Android
 * supplies one.
 */
package app.savedstate;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.customview.view.AbsSavedState;


public final class BundleSavedState extends AbsSavedState {
    public static final Parcelable.Creator<BundleSavedState> CREATOR = new Parcelable.ClassLoaderCreator<BundleSavedState>() {
        @Override
        public BundleSavedState createFromParcel(Parcel in, ClassLoader loader) {
            return new BundleSavedState(in, loader);
        }

        @Override
        public BundleSavedState createFromParcel(Parcel in) {
            return new BundleSavedState(in, null);
        }

        @Override
        public BundleSavedState[] newArray(int size) {
            return new BundleSavedState[size];
        }
    };
    /**
     * Set by the owning view before saving; it may be null, which writeBundle and readBundle carry
     * through as null.
     */
    public Bundle bundle;

    @Override // customview.SavedStateBase, android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        // Must come after the super state to match the read order in the parcel constructor.
        parcel.writeBundle(this.bundle);
    }

    public BundleSavedState(Parcelable parcelable) {
        super(parcelable);
    }

    public BundleSavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        this.bundle = parcel.readBundle(classLoader);
    }
}
