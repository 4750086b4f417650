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

protected STKItem stockItem;

/** The page's arguments (its config), under the name some pages read them by. */
protected Bundle functionConfig;
/** The most list rows a page's chart draws as bars (the newest ones). */
protected int chartBarCount = com.drateto.widget.chart.BarChartView.MAX_ROWS;
/** The host (BaseFragment's host) under the name some pages use; set in restoreState. */
protected com.drateto.variable.object.IFunction nativeHost;
/** The page's config, under the name the management page hands its popups; set in restoreState. */
protected Bundle pageListener;
/** The no-data text of the pages that name it so. */
protected TextView noDataLabel;
/** The no-data text under the layout's own id name (the related products page). */
protected TextView no_data_text;
/** The stock information menu's group and entry to return to ("NativeBackGroup" / "NativeBackIndex"). */
protected int nativeBackGroup = 0;
protected int nativeBackIndex = 0;
/** A tab of the stock information menu (not the full page): its list ends in a "see more" footer. */
protected boolean showSeeMore = true;
/** The full page (isSeeMore): it asks its data itself when it starts. */
protected boolean requestOnStart = false;
/** Same as requestOnStart, for the pages that ask again on resume. */
protected boolean shown = false;
/** A page opened on its own (not composite): it asks its data once its view exists. */
protected boolean refreshOnViewCreated = false;

/** Sets the flags of the other names from seeMore and composite. */
protected void syncFlags() {
	showSeeMore = !seeMore;
	requestOnStart = seeMore;
	shown = seeMore;
	refreshOnViewCreated = !composite;
}

@Override
public void onItemSelected2(STKItem item) {
	super.onItemSelected2(item);
	setSTKItem(item);
}

/**
 * The page's stock changed (onItemSelected2 calls it), under the name some pages override: it keeps
 * the item as stockItem.
 */
public void setSTKItem(STKItem item) {
	stockItem = item;
}

@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Both calls depend on newStockDetail2, which is false here unless restoreState has already
	// set it.
	if (GlobalConfig.buildNumber == 0 && newStockDetail2) getActionBar().hide();
	if (newStockDetail2) {
		getParentFragment().onActivityResult(101, 0, null);
	}
}

@Override
public void restoreState(Bundle bundle) {
	super.restoreState(bundle);
	// With no saved bundle, the values come from the fragment arguments. The "PAGE " key ends with
	// a space, which saveState must match. The fallback for NewStockDetail also differs: the
	// arguments fall back to the current field, while the bundle falls back to false.
	if (bundle == null) {
		Bundle args = getArgumentBundle();
		nativeGroupPos = args.getInt("NativeGroupPos", 0);
		page = args.getInt("PAGE ", 0);
		newStockDetail2 = args.getBoolean("NewStockDetail", newStockDetail2);
		composite = args.getBoolean("isComposite", true);
		seeMore = args.getBoolean("isSeeMore", false);
		stockItem = args.getParcelable("stkItem");
	} else {
		nativeGroupPos = bundle.getInt("NativeGroupPos", 0);
		page = bundle.getInt("PAGE ", 0);
		newStockDetail2 = bundle.getBoolean("NewStockDetail", false);
		composite = bundle.getBoolean("isComposite", true);
		seeMore = bundle.getBoolean("isSeeMore", false);
		stockItem = bundle.getParcelable("stkItem");
	}
	functionConfig = getArguments() != null ? getArguments() : new Bundle();
	syncFlags();
	nativeHost = host;
	nativeBackGroup = functionConfig.getInt("NativeBackGroup", nativeGroupPos);
	nativeBackIndex = functionConfig.getInt("NativeBackIndex", page);
	pageListener = config != null ? config : functionConfig;

}

/** The page's arguments (its config). */
protected Bundle getArgumentBundle() {
	return getArguments() != null ? getArguments() : new Bundle();
}

/** Same as getArgumentBundle. */
protected Bundle getPageArguments() {
	return getArgumentBundle();
}

/** The app's resources (drawables, strings) for the page. */
protected android.content.res.Resources getPageResources() {
	return activity != null ? activity.getResources() : getResources();
}

/** The page's view is destroyed (onDestroyView): pages drop what still refers to their views. */
public void releaseView() {
	viewReleased = true;
}

/** True after releaseView until the page's view is created again. */
protected boolean viewReleased = false;

@Override
public void onDestroyView() {
	super.onDestroyView();
	releaseView();
}

@Override
public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
	super.onViewCreated(view, savedInstanceState);
	viewReleased = false;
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
	// A full page (isSeeMore) shown on its own, not as a pager's page, is the page shown now.
	if (seeMore && getParentFragment() == null) {
		onPageShow();
	}
}

@Override
public void saveState(Bundle bundle) {
	super.saveState(bundle);
	// Position, page, composite and seeMore are written from the fields, so a restore from this
	// bundle gives back the page's current values.
	bundle.putInt("NativeGroupPos", nativeGroupPos);
	bundle.putInt("PAGE ", page);
	bundle.putBoolean("NewStockDetail", newStockDetail2);
	bundle.putBoolean("isComposite", composite);
	bundle.putBoolean("isSeeMore", seeMore);
	bundle.putParcelable("stkItem", stockItem);
}
}
