package com.miritor.howtodrawprincessqueens;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Checks and asks for the storage permission that saving needs. The answer comes back to the
 * activity's onRequestPermissionsResult with the request code given here.
 */
public class Mpermission {

	private Activity activity;

	public Mpermission(Activity activity) {
		this.activity = activity;
	}

	public boolean checkPermissionForExternalStorage() {
		return activity.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	public void requestPermissionForExternalStorage(int requestCode) {
		activity.requestPermissions(new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, requestCode);
	}
}
