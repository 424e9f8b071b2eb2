/*
 * Static helpers that Unity calls, each working through UnityPlayer.currentActivity. They cover
 * queuing background requests on the core activity, reading display size and app version, and
 * opening URLs or a share chooser. They also check the OBB expansion file and provide a shared
 * null sentinel. The helpers keep no state and do not depend on each other.
 */
package com.jalnorix.tech.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

import com.jalnorix.tech.core.BackgroundRequest;
import com.jalnorix.tech.core.CoreActivity;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileFilter;

public final class Utilities {

	/**
	 * The request is dropped without notice when there is no current activity or it is not a
	 * CoreActivity.
	 */
	public static void addBackgroundRequest(String requestUrl, byte[] postData) {

		Activity context = UnityPlayer.currentActivity;
		if (context != null && CoreActivity.class.isInstance(context)) {
			BackgroundRequest request = new BackgroundRequest();
			request.url = requestUrl;
			request.postData = postData;
			((CoreActivity)context).addBackgroundRequest(request);
		}
	}

	public static float getDisplayDiagonal() {

		DisplayMetrics metrics = new DisplayMetrics();
		UnityPlayer.currentActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Dividing pixels by dpi gives inches. For example, 1080/480 = 2.25 and 1920/480 = 4, so
		// the diagonal is sqrt(5.06 + 16) ≈ 4.59 inches.
		float x = metrics.widthPixels/metrics.xdpi;
		float y = metrics.heightPixels/metrics.ydpi;
		return (float)Math.sqrt(x*x + y*y);
	}

	public static String getVersionString() {

		Context context = UnityPlayer.currentActivity;
		if (context != null) {
			// The storage state is only logged and does not affect the result.
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
		        Log.d("UTIL", "not mounted");
		    } else {
		    	Log.d("UTIL", Environment.getExternalStorageDirectory().getPath());
		    }
			try {
				PackageManager pm = context.getPackageManager();
				if (pm != null) {
					PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
					// The result is null when there is no activity or package manager, when the
					// package info is missing, or when the name is not found.
					return pi != null ? pi.versionName : null;
				}
			}
			catch (PackageManager.NameNotFoundException e) {
				;
			}
		}
		return null;
	}

	public static boolean openUrl(String url) {

		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			UnityPlayer.currentActivity.startActivity(intent);
			return true;
		} catch(Exception e) { return false; }
	}

	public static void share(String imagePath, String text) {

		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		if (text != null) {
			shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		}
		if (imagePath != null) {
			shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
			shareIntent.setType("image/*");
		}
		UnityPlayer.currentActivity.startActivity(Intent.createChooser(shareIntent, null));
	}
    /**
     * Returns null when the main expansion file for the installed version code is present.
     * Otherwise it returns an error message. Along the way it deletes main OBB files of this
     * package that belong to other versions.
     */
    public static String checkObb() {

		String errorMsg = null;
		// check external state
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			errorMsg = "External Storage Not Mounted";
		} else {
			final Context context = UnityPlayer.currentActivity;
			final String packageName = context.getPackageName();
			// If the lookup fails, versionCode stays 0, so the expected file name becomes
			// main.0.<package>.obb.
			int versionCode = 0;
			try {
				versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
			} catch (NullPointerException | PackageManager.NameNotFoundException e) { }
			final File externalStorage = Environment.getExternalStorageDirectory();
			if (externalStorage != null && externalStorage.exists()) {
				final File expansionStorage = new File(externalStorage, "Android/obb/" + packageName);
				if (!expansionStorage.exists() || !expansionStorage.isDirectory()) {
					errorMsg = "Expansion File Not Found";
				} else {
					final String expansionFileSuffix = "." + packageName + ".obb";
					// For example, package com.example.game with versionCode 12 expects
					// Android/obb/com.example.game/main.12.com.example.game.obb.
					final String expansionFileName = "main." + versionCode + "." + packageName + ".obb";
					{
						File[] expansionFiles = expansionStorage.listFiles(new FileFilter() {
							@Override
							public boolean accept(File pathname) {
								String name = pathname.getName();
								// Only main files of this package match, so patch files are never
								// listed or deleted.
								return name.startsWith("main.") && name.endsWith(expansionFileSuffix);
							}
						});
						if (expansionFiles == null) {
							errorMsg = "Expansion File Not Found";
						} else {
							// delete expansion files of other versions
							for (File expansionFile : expansionFiles) {
								if (expansionFile.getName().equals(expansionFileName))
									continue;
								// After a successful delete, a media scanner broadcast for the
								// removed file's URI is sent.
								if (expansionFile.delete()) {
									Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
									final Uri uri = Uri.fromFile(expansionFile);
									intent.setData(uri);
									context.sendBroadcast(intent);
								}
							}
							// The check runs after cleanup. The current version's file was skipped
							// by the delete loop, so it is still there if it existed.
							final File expansionFile = new File(expansionStorage, expansionFileName);
							if (!expansionFile.exists() || !expansionFile.isFile())
								errorMsg = "Expansion File Not Found";
						}
					}
				}
			} else {
				errorMsg = "Expansion File Not Found";
			}
		}
		return errorMsg;
    }

	public static Object getDummyNull() {
		return DummyNull.dummyNull;
	}

	public static boolean isDummyNull(Object obj) {
		// Treats both a real null and the sentinel as null.
		return obj == null || obj == DummyNull.dummyNull;
	}
}
