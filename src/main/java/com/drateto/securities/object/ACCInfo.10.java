package com.drateto.securities.object;

import android.os.Parcelable;

import java.io.Serializable;

public class ACCInfo implements Serializable, Parcelable {
	@Override
	public int describeContents () {
		// Zero declares that no file descriptors are in the parceled contents.
		return 0;
	}

	public boolean isEnabled() {
		// Always false, whatever the object holds.
		return false;
	} 
}
