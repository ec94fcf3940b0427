package com.brararen;

import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the latest result reported for each permission; a later result for the same permission
 * replaces the earlier one.
 */
class PermissionsManager {

    /**
     * Created lazily by getInstance; synchronized there so two first callers can't each make one.
     */
    private static PermissionsManager instance;

    private final Map<String, Permissions> results = new HashMap<String, Permissions>();

    static synchronized PermissionsManager getInstance() {
        if (instance == null) {
            instance = new PermissionsManager();
        }
        return instance;
    }

    synchronized void notifyPermissionsChange(String[] permissions, int[] grantResults) {
        // Pairs names and results by index and stops at the shorter array, so extras on either
        // side are ignored; any code other than PERMISSION_GRANTED is stored as DENIED.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            results.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED ? Permissions.GRANTED : Permissions.DENIED);
        }
    }

    /**
     * NOT_FOUND when no result mentioned the permission.
     */
    synchronized Permissions getPermission(String permission) {
        Permissions result = results.get(permission);
        return result != null ? result : Permissions.NOT_FOUND;
    }
}
