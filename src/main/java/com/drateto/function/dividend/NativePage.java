package com.drateto.function.dividend;

import android.os.Bundle;
import android.widget.TextView;

import com.drateto.finance.sqlite.util.PreferenceStore;
import com.drateto.function.BaseFragment;
import com.drateto.variable.object.GlobalConfig;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PropertyLoader;

/**
 * Base page that keeps the selected stock and paging flags, and reads and writes small preferences
 * through one store that is opened on first use.
 */
public class NativePage extends BaseFragment {
protected TextView noDataText;
protected int nativeGroupPos = -1;
protected int page = -1;
protected int textSize = 12;
protected PreferenceStore cache;
protected boolean visible = true;
protected boolean newStockDetail2 = false;

protected boolean seeMore = false;

protected STKItem stkItem16;

@Override
public void onItemSelected2(STKItem item) {
	super.onItemSelected2(item);
	stkItem16 = item;
}

@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Both calls depend on newStockDetail2, which is false here unless restoreState has already
	// set it.
	if (GlobalConfig.buildNumber == 0 && newStockDetail2) getActionBar().m();
	if (newStockDetail2) {
		c1().H1(101, 0, null);
	}
}

@Override
public void restoreState(Bundle bundle) {
	super.restoreState(bundle);
	// With no saved bundle, the values come from the fragment arguments. The "PAGE " key ends with
	// a space, which saveState must match. The fallback for NewStockDetail also differs: the
	// arguments fall back to the current field, while the bundle falls back to false.
	if (bundle == null) {
		nativeGroupPos = P0().getInt("NativeGroupPos", 0);
		page = P0().getInt("PAGE ", 0);
		newStockDetail2 = P0().getBoolean("NewStockDetail", newStockDetail2);
		composite = P0().getBoolean("isComposite", true);
		seeMore = P0().getBoolean("isSeeMore", false);
		stkItem16 = P0().getParcelable("stkItem");
	} else {
		nativeGroupPos = bundle.getInt("NativeGroupPos", 0);
		page = bundle.getInt("PAGE ", 0);
		newStockDetail2 = bundle.getBoolean("NewStockDetail", false);
		composite = bundle.getBoolean("isComposite", true);
		seeMore = bundle.getBoolean("isSeeMore", false);
		stkItem16 = bundle.getParcelable("stkItem");
	}

}

protected boolean getBooleanPref(String key, boolean defValue) {
	if (cache == null) initCache();
	return cache.getBoolean(key, defValue);
}

protected int getIntPref(String key, int defValue) {
	return getIntPrefLimited(key, defValue, 99999);
}

// A stored value above the limit is reset to the default value.
protected int getIntPrefLimited(String key, int defValue, int limit) {
	if (cache == null) initCache();
	int result = cache.getInt(key, defValue);
	// With the default limit of 99999, a stored 123456 is overwritten with defValue, and defValue
	// is returned.
	if (result > limit) {
		cache.putInt(key, defValue);
		result = defValue;
	}
	return result;
}

protected void putBooleanPref(String key, boolean value) {
	if (cache == null) initCache();
	cache.putBoolean(key, value);
}

protected void putIntPref(String key, int value) {
	if (cache == null) initCache();
	cache.putInt(key, value);
}

/**
 * Every preference helper shares this one store, opened under "NativeAfterSP".
 */
protected void initCache() {
	cache = new PreferenceStore(activity);
	cache.open("NativeAfterSP");
}

@Override
public void onStart() {
	super.onStart();
	if (textProperties == null)
		textProperties = PropertyLoader.getMessageProperties(activity);
	if (configProperties == null)
		configProperties = PropertyLoader.getConfigProperties(activity);
}

@Override
public void saveState(Bundle bundle) {
	super.saveState(bundle);
	// Position, page, composite and seeMore are written as constants, not from the fields, so a
	// restore from this bundle always gives 0, 0, true and false.
	bundle.putInt("NativeGroupPos", 0);
	bundle.putInt("PAGE ", 0);
	bundle.putBoolean("NewStockDetail", newStockDetail2);
	bundle.putBoolean("isComposite", true);
	bundle.putBoolean("isSeeMore", false);
	bundle.putParcelable("stkItem", stkItem16);
}
}
