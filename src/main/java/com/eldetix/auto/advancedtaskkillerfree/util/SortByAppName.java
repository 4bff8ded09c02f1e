/*
 * Orders AppInfo entries by display name using the default-locale Collator, with the result
 * multiplied by a direction factor.
 */
package com.eldetix.auto.advancedtaskkillerfree.util;

import java.text.Collator;
import java.util.Comparator;

public class SortByAppName implements Comparator<AppInfo> {
	Collator mCollator = Collator.getInstance();
	int mDirection;
	
	public SortByAppName(int direction) {
		mDirection = direction;
	}

	@Override
	public int compare(AppInfo object1, AppInfo object2) {

		// An entry whose packageName is the APP_PACKAGE_NAME marker sorts first in ascending order
		// and last in descending. For example, with a direction of 100 this returns -100.
		if(object1.packageName.equals(Constants.APP_PACKAGE_NAME)) {
			return  -1*mDirection;
		}
		if(object2.packageName.equals(Constants.APP_PACKAGE_NAME)) {
			return 1*mDirection;
		}
		// A null appName falls back to the ApplicationInfo package name, so that field must be set
		// for unnamed entries.
		String name1 = object1.appName == null ? object1.appInfo.packageName : object1.appName;
		String name2 = object2.appName == null ? object2.appInfo.packageName : object2.appName;
		
		return mCollator.compare(name1, name2) * mDirection;
	}
}
