/*
 * Keeps a separate list of StockItemListener objects for each of ten EnumSet.ObserverType values
 * and routes events to them by type. Callers register with addObserver or its aliases register and
 * registerObserver, and unregister with removeObserver or unregister. They fire an event with
 * notifyObservers or its aliases dispatch, notify and post, which call each listener in the list
 * chosen by the type. Every listener in that list gets the type and the same two Bundles. A
 * listener appears at most once per list but may sit in several lists at once, and types outside
 * the ten cases are ignored by every method.
 */
package com.drateto.function;

import android.os.Bundle;

import com.drateto.function.object.StockItemListener;
import com.drateto.variable.object.EnumSet;

import java.util.ArrayList;

public class ObserverDispatcher {

	/**
	 * Each list holds the listeners for exactly one ObserverType in registration order, which is
	 * also the order notifyObservers calls them; all ten are created in the constructor, so none
	 * is null when a method switches to it.
	 */
	private ArrayList<StockItemListener>	windowChangeObservers;
	private ArrayList<StockItemListener>	stockChangeObservers;
	private ArrayList<StockItemListener>	stockPushObservers;
	private ArrayList<StockItemListener>	notificationWindowChangeObservers;
	private ArrayList<StockItemListener>	notificationViewPagerScrollObservers;
	private ArrayList<StockItemListener>	windowTouchObservers;
	private ArrayList<StockItemListener>	notificationReceiverObservers;
	private ArrayList<StockItemListener>	alertNotificationObservers;
	private ArrayList<StockItemListener>	rtdChangeObservers;
	private ArrayList<StockItemListener>	callChangeObservers;

	public ObserverDispatcher() {
		windowChangeObservers = new ArrayList<>();
		stockChangeObservers = new ArrayList<>();
		stockPushObservers = new ArrayList<>();
		notificationWindowChangeObservers = new ArrayList<>();
		notificationViewPagerScrollObservers = new ArrayList<>();
		windowTouchObservers = new ArrayList<>();
		notificationReceiverObservers = new ArrayList<>();
		alertNotificationObservers = new ArrayList<>();
		rtdChangeObservers = new ArrayList<>();
		callChangeObservers = new ArrayList<>();
	}

	/**
	 * Only the NOTIFICATION_RECEIVER list can be counted; any other type returns 0 even when
	 * listeners are registered for it, so 0 says nothing about other types.
	 */
	public int getNotificationReceiverCount(EnumSet.ObserverType type) {
		int result = 0;

		switch (type) {
			case NOTIFICATION_RECEIVER:
				result = notificationReceiverObservers.size();
				break;

			default:
				break;
		}

		return result;
	}

	/**
	 * The same type and the same two Bundle references go to each listener in turn, so a change
	 * one listener makes to a Bundle is seen by the listeners after it. The for-each loops walk
	 * the live ArrayList, so a listener that adds or removes an observer of the same type inside
	 * onNotify can make the iterator throw ConcurrentModificationException. Changing another
	 * type's list during the call does not do this. A null type throws NullPointerException at the
	 * switch.
	 */
	public void notifyObservers(EnumSet.ObserverType type, Bundle bundle, Bundle extra) {
		switch (type) {
			case WINDOW_CHANGE:
				for (StockItemListener observer : windowChangeObservers) {
					observer.onNotify(type, bundle, extra);
				}
				break;
			case STOCK_CHANGE:
				if (false == stockChangeObservers.isEmpty()) {
					for (StockItemListener observer : stockChangeObservers) {
						observer.onNotify(type, bundle, extra);
					}
				}
				break;
			case STOCK_PUSH:
				for (StockItemListener observer : stockPushObservers) {
					observer.onNotify(type, bundle, extra);
				}
				break;
			case NOTIFICATION_WINDOW_CHANGE:
				for (StockItemListener observer : notificationWindowChangeObservers) {
					observer.onNotify(type, bundle, extra);
				}
				break;
			case NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL:
				for (StockItemListener observer : notificationViewPagerScrollObservers) {
					observer.onNotify(type, bundle, extra);
				}
				break;
			case WINDOW_TOUCH:
				for (StockItemListener observer : windowTouchObservers) {
					observer.onNotify(type, bundle, extra);
				}
				break;
			case NOTIFICATION_RECEIVER:
				for (StockItemListener observer : notificationReceiverObservers) {
					observer.onNotify(type, bundle, extra);
				}
				break;
			case ALERT_NOTIFICATION:
				for (StockItemListener observer : alertNotificationObservers) {
					observer.onNotify(type, bundle, extra);
				}
				break;
			case RTD_CHANGE:
				for (StockItemListener observer : rtdChangeObservers) {
					observer.onNotify(type, bundle, extra);
				}
				break;
			case CALL_CHANGE:
				for (StockItemListener observer : callChangeObservers) {
					observer.onNotify(type, bundle, extra);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Duplicates are rejected with contains, which compares by equals, so registering one listener
	 * twice for a type still gives one call per event; registering it under two types puts it in
	 * both lists.
	 */
	public void addObserver(StockItemListener listener, EnumSet.ObserverType type) {
		switch (type) {
			case WINDOW_CHANGE:
				if (!windowChangeObservers.contains(listener)) {
					windowChangeObservers.add(listener);
				}
				break;
			case STOCK_CHANGE:
				if (!stockChangeObservers.contains(listener)) {
					stockChangeObservers.add(listener);
				}
				break;
			case STOCK_PUSH:
				if (!stockPushObservers.contains(listener)) {
					stockPushObservers.add(listener);
				}
				break;
			case NOTIFICATION_WINDOW_CHANGE:
				if (!notificationWindowChangeObservers.contains(listener)) {
					notificationWindowChangeObservers.add(listener);
				}
				break;
			case NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL:
				if (!notificationViewPagerScrollObservers.contains(listener)) {
					notificationViewPagerScrollObservers.add(listener);
				}
				break;
			case WINDOW_TOUCH:
				if (!windowTouchObservers.contains(listener)) {
					windowTouchObservers.add(listener);
				}
				break;
			case NOTIFICATION_RECEIVER:
				if (!notificationReceiverObservers.contains(listener)) {
					notificationReceiverObservers.add(listener);
				}
				break;
			case ALERT_NOTIFICATION:
				if (!alertNotificationObservers.contains(listener)) {
					alertNotificationObservers.add(listener);
				}
				break;
			case RTD_CHANGE:
				if (!rtdChangeObservers.contains(listener)) {
					rtdChangeObservers.add(listener);
				}
				break;
			case CALL_CHANGE:
				if (!callChangeObservers.contains(listener)) {
					callChangeObservers.add(listener);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * ArrayList.remove(Object) drops the first element equal to the listener and does nothing when
	 * it is absent. Since addObserver keeps at most one copy, one call fully unregisters it, and a
	 * second call has no effect.
	 */
	public void removeObserver(StockItemListener listener, EnumSet.ObserverType type) {

		switch (type) {
			case WINDOW_CHANGE:
				windowChangeObservers.remove(listener);
				break;
			case STOCK_CHANGE:
				stockChangeObservers.remove(listener);
				break;
			case STOCK_PUSH:
				stockPushObservers.remove(listener);
				break;
			case NOTIFICATION_WINDOW_CHANGE:
				notificationWindowChangeObservers.remove(listener);
				break;
			case NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL:
				notificationViewPagerScrollObservers.remove(listener);
				break;
			case WINDOW_TOUCH:
				windowTouchObservers.remove(listener);
				break;
			case NOTIFICATION_RECEIVER:
				notificationReceiverObservers.remove(listener);
				break;
			case ALERT_NOTIFICATION:
				alertNotificationObservers.remove(listener);
				break;
			case RTD_CHANGE:
				rtdChangeObservers.remove(listener);
				break;
			case CALL_CHANGE:
				callChangeObservers.remove(listener);
				break;
			default:
				break;
		}
	}

	/** addObserver under the name some pages call it by. */
	public void register(StockItemListener listener, EnumSet.ObserverType type) {
		addObserver(listener, type);
	}

	/** addObserver under the name some pages call it by. */
	public void registerObserver(StockItemListener listener, EnumSet.ObserverType type) {
		addObserver(listener, type);
	}

	/** removeObserver under the name some pages call it by. */
	public void unregister(StockItemListener listener, EnumSet.ObserverType type) {
		removeObserver(listener, type);
	}

	/** notifyObservers under the name some pages call it by. */
	public void dispatch(EnumSet.ObserverType type, Bundle bundle, Bundle extra) {
		notifyObservers(type, bundle, extra);
	}

	/** notifyObservers under the name some pages call it by. */
	public void notify(EnumSet.ObserverType type, Bundle bundle, Bundle extra) {
		// This overloads rather than replaces Object.notify(), because the parameter list differs;
		// notify() with no arguments still reaches the monitor method.
		notifyObservers(type, bundle, extra);
	}

	/** notifyObservers under the name the best-five page calls it by. */
	public void post(EnumSet.ObserverType type, Bundle bundle, Bundle extra) {
		notifyObservers(type, bundle, extra);
	}
}
