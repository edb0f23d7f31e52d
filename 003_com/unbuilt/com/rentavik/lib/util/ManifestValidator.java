package com.rentavik.lib.util;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Checks once per process that the host app declares the permissions and activities the SDK needs,
 * and logs each missing one on every call.
 */
public final class ManifestValidator {

	private ManifestValidator() {
	}

	private static final LoggerExt LOG = LoggerExt.getInstance();
	private static final String TAG = "ManifestValidator";

	private static final List<String> PERMISSIONS = Arrays.asList(
			android.Manifest.permission.INTERNET,
			android.Manifest.permission.READ_PHONE_STATE,
			android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

	private static final List<String> ACTIVITIES = Arrays
			.asList("com.rentavik.lib.component.networkcomponent.rentavik.RentavikFullscreenActivity");

	private static boolean sIsValidated = false;
	private static List<String> sFailedPermissions;
	private static List<String> sFailedActivities;

	/**
	 * Checks the application manifest for the required permissions and
	 * activities and logs everything that is missing.
	 * 
	 * @param context
	 *            context used to read the package info
	 */
	public static void validate(final Context context) {
		try {
			// The package scan runs only on the first call; later calls reuse the stored failure
			// lists and only log them again.
			if (!sIsValidated) {
				final String packageName = context.getPackageName();
				final PackageManager packageManager = context
						.getPackageManager();
				final PackageInfo packageInfo = packageManager
						.getPackageInfo(packageName,
								PackageManager.GET_PERMISSIONS
										| PackageManager.GET_ACTIVITIES);
				if (packageInfo != null) {
					checkPermissions(packageInfo);
					checkActivities(packageInfo);
				} else {
					LOG.logWarning(TAG,
							"Could not read package info. Package info is null.");
				}
				// Set even when package info was null, so that case is never retried and nothing
				// is reported for it later.
				sIsValidated = true;
			}
			logAllValidationFailures();
		} catch (final PackageManager.NameNotFoundException e) {
			// If the package lookup throws, sIsValidated stays false and the next call scans
			// again.
			LOG.logThrowable(TAG, e);
		}
	}

	private static void checkPermissions(final PackageInfo packageInfo) {
		if (packageInfo.requestedPermissions != null) {
			final List<String> appPermissions = Arrays
					.asList(packageInfo.requestedPermissions);
			sFailedPermissions = validate(PERMISSIONS, appPermissions);
		} else {
			// With no requested permissions at all, every required permission counts as missing.
			sFailedPermissions = PERMISSIONS;
		}
	}

	private static void checkActivities(final PackageInfo packageInfo) {
		if (packageInfo.activities != null) {
			List<String> appActivityNames = selectActivityNames(packageInfo.activities);
			sFailedActivities = validate(ACTIVITIES, appActivityNames);
		} else {
			sFailedActivities = ACTIVITIES;
		}
	}

	/**
	 * Collects the required items that are missing from the package data.
	 * 
	 * @param neccessaryData
	 *            - required items
	 * @param packageData
	 *            - items declared by the package
	 * @return required items not found in the package data
	 */
	private static List<String> validate(final List<String> neccessaryData,
			final List<String> packageData) {
		// Keeps the order of neccessaryData; for example, if only INTERNET is declared, the result
		// is READ_PHONE_STATE then WRITE_EXTERNAL_STORAGE.
		final List<String> failReason = new ArrayList<String>(
				neccessaryData.size());
		for (final String dataItem : neccessaryData) {
			if (!packageData.contains(dataItem)) {
				failReason.add(dataItem);
			}
		}
		return failReason;
	}

	/**
	 * Selects activity names from ActivityInfo[] to List<String>
	 * 
	 * @param activitiesInfo
	 *            - activities declared by the package
	 * @return names of the activities
	 */
	private static List<String> selectActivityNames(
			final ActivityInfo[] activitiesInfo) {
		final List<String> activityNames = new ArrayList<String>(
				activitiesInfo.length);
		for (final ActivityInfo activityInfo : activitiesInfo) {
			activityNames.add(activityInfo.name);
		}
		return activityNames;
	}

	// logging

	/**
	 * Logs all validation failures
	 */
	private static void logAllValidationFailures() {
		logValidationFailures(sFailedPermissions, "permission");
		logValidationFailures(sFailedActivities, "activity");
	}

	/**
	 * Logs validation failures
	 * 
	 * @param failedList
	 *            - list with failed data
	 * @param type
	 *            - data type
	 */
	private static void logValidationFailures(
			final List<String> failedList, String type) {
		// Null means the scan has not completed, so nothing is logged.
		if (failedList != null) {
			for (final String failedData : failedList) {
				LOG.logError(TAG,
						"No {0} in AndroidManifest.xml: {1}" ,
						type,failedData);
			}
		}
	}
}
