/*
 * Holds a list of AppInfo entries that callers fill, sort by name and copy out. The synchronized
 * methods all lock the same instance, so adding, clearing, sorting and copying do not interleave.
 */
package com.eldetix.auto.advancedtaskkillerfree.util;

import java.util.ArrayList;
import java.util.Collections;

public class AppCache {
	
	private final ArrayList<AppInfo> appList;
	
	public AppCache() {
		appList = new ArrayList<AppInfo>();
	}

	public synchronized void clear() {
		appList.clear();
	}

	/**
	 * Only SORT_BY_NAME is handled, and any other criteria leaves the order as it is. The
	 * direction value reaches SortByAppName as a multiplier, such as SORT_ORDER_ASC or
	 * SORT_ORDER_DESC.
	 */
	public synchronized void reOrder(int criteria, int direction) {
		switch (criteria) {
		case Constants.SORT_BY_NAME:
			Collections.sort(appList, new SortByAppName(direction));
			break;
		}
	}
	
	public synchronized void addAppInfo(AppInfo apps) {
		appList.add(apps);
	}

	public int getAppsCount() {
		return appList.size();
	}

	/**
	 * Returns a new list holding the same AppInfo references, so a caller can walk it without
	 * holding the cache lock.
	 */
	public synchronized ArrayList<AppInfo> generateLocalList() {
		ArrayList<AppInfo> local = new ArrayList<AppInfo>();
		local.addAll(appList);
		return local;
	}

	
}
