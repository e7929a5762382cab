package com.solranex.ehighway.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class SystemUtils {

    /**
     * 清单文件里的 versionName
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Whether version is newer than current: their dot-separated parts are compared as numbers in
     * turn, a missing part counting as 0 and only a part's leading digits read ("1.10" is newer
     * than "1.9", "2.0" than "1.0.0", "1.0.1-beta" than "1.0.0").
     */
    public static boolean isNewerVersion(String version, String current) {
        String[] parts = version.split("\\.");
        String[] currentParts = current.split("\\.");
        for (int i = 0; i < Math.max(parts.length, currentParts.length); i++) {
            int diff = versionPart(parts, i) - versionPart(currentParts, i);
            if (diff != 0) {
                return diff > 0;
            }
        }
        return false;
    }

    private static int versionPart(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceFirst("\\D.*", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
