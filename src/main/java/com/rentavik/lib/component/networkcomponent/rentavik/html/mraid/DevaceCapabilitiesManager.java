/*
 * Reports which optional device features an MRAID ad may use, as a map from feature name to
 * "true". Each check either asks the PackageManager whether some activity can handle a matching
 * intent, or looks at the API level and hardware acceleration. A feature that fails its check gets
 * no entry at all, rather than "false". The map's toString renders it as JSON through
 * Utils.toJson.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.mraid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.rentavik.lib.util.Utils;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
class DevaceCapabilitiesManager {

    private static final String INLINE_VIDEO = "inlineVideo";
    private static final String STORE_PICTURE = "storePicture";
    private static final String CALENDAR = "calendar";
    private static final String EMAIL = "email";
    private static final String TEL = "tel";
    private static final String SMS = "sms";

    private static class JsonMap extends HashMap<String, String> {

        private static final long serialVersionUID = 3239003272496231742L;

        JsonMap(int capacity) {
            super(capacity);
        }

        @Override
        public String toString() {
            return Utils.toJson(this);
        }

    }

    private DevaceCapabilitiesManager() {}

    static Map<String, String> getCapabilities(Context context) {
        // Capacity 7 leaves room for all six possible keys without resizing.
        Map<String, String> capabilitiesMap = new JsonMap(7);
        if (supportsTelephony(context)) {
            capabilitiesMap.put(TEL, "true");
        }

        if (supportsSms(context)) {
            capabilitiesMap.put(SMS, "true");
        }

        if (supportsEmail(context)) {
            capabilitiesMap.put(EMAIL, "true");
        }

        if (supportsCalendar(context)) {
            capabilitiesMap.put(CALENDAR, "true");
        }

        if (supportsStorePicture(context)) {
            capabilitiesMap.put(STORE_PICTURE, "true");
        }

        if (supportsInlineVideo(context)) {
            capabilitiesMap.put(INLINE_VIDEO, "true");
        }
        return capabilitiesMap;
    }

    private static boolean supportsCalendar(Context context) {
        // from API level 14 calendar is always treated as supported
        if (Build.VERSION.SDK_INT < 14) {
            // Below API 14, calendar support means some default activity accepts ACTION_EDIT on
            // the calendar-event item type.
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setType("vnd.android.cursor.item/event");
            ResolveInfo resolveInfo = context.getPackageManager()
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            return resolveInfo != null;
        }
        return true;
    }

    private static boolean supportsEmail(Context context) {
        return checkCanHandle(context, "mailto:");
    }

    private static boolean supportsTelephony(Context context) {
        return checkCanHandle(context, "tel:");
    }

    private static boolean supportsSms(Context context) {
        return checkCanHandle(context, "sms:");
    }

    /**
     * Builds an intent with no action and only the data URI. The scheme counts as supported when
     * resolveActivity finds a match among activities in the DEFAULT category.
     */
    private static boolean checkCanHandle(Context context, String dataStr) {
        Intent intent = new Intent();
        intent.setData(Uri.parse(dataStr));
        ResolveInfo resolveInfo = context.getPackageManager().
            resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo != null;
    }

    /**
     * True only on API 12 and above with a hardware-accelerated decor view. On API 11 the view is
     * read but the result is still false, and below 11 it is false. From API 11 on, the context
     * must be an Activity because of the cast.
     */
    private static boolean supportsInlineVideo(Context context) {
        if (Build.VERSION.SDK_INT >= 11) {
            View view = ((Activity) context).getWindow().getDecorView();
            return Build.VERSION.SDK_INT >= 12 && view.isHardwareAccelerated();
        } else {
            return Build.VERSION.SDK_INT >= 12;
        }
    }

    /**
     * Reported as supported on every device; the context is not consulted.
     */
    private static boolean supportsStorePicture(Context context) {
        return true;
    }
}
