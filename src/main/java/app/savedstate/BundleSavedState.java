package app.savedstate;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.appcompat.widget.q1_2;

import customview.SavedStateBase;

public final class BundleSavedState extends SavedStateBase {
    public static final Parcelable.Creator<BundleSavedState> CREATOR = new q1_2(2);
    public Bundle bundle;

    @Override // customview.SavedStateBase, android.os.Parcelable
    public final void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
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
