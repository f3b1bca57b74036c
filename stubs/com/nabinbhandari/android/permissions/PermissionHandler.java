/*
 * Stand-in for the permissions library com.nabinbhandari.android.permissions, which no registry
 * here serves: only the members the app calls.
 */
package com.nabinbhandari.android.permissions;

/**
 * Told by Permissions.check when all the permissions it was given are granted.
 */
public abstract class PermissionHandler {

    public abstract void onGranted();
}
