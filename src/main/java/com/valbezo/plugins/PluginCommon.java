/*
 * Exposes static helpers that a Unity game calls on Android: native confirm dialogs that report
 * the tapped button back through UnitySendMessage, image sharing to selected apps, install checks,
 * deep-link capture, clipboard access and vibration. Every helper works through
 * UnityPlayer.currentActivity, so each one needs a running Unity activity. The static callback
 * name set by SetCallbackObject is shared state that messageBox's buttons read when tapped, so it
 * must be set before a dialog is shown. Deep links flow two ways: setDeepLink stores the path and
 * pushes it to Unity, and getDeepLinkURI lets Unity read it later and optionally clear it.
 */
package com.valbezo.plugins;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.os.Vibrator;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class PluginCommon {
	private static String TAG = "medalwars";

	/**
	 * Name of the Unity GameObject that receives OnMessageBoxConfirm and OnMessageBoxCancel; it is
	 * read at click time, so changing it while a dialog is open redirects that dialog's reply.
	 */
	private static String callback;

	public static void SetCallbackObject(String name) {
		Log.d(TAG, "SetCallbackObject : " + name);
		callback = name;
	}

	public static int getSDKVersion() {
		return android.os.Build.VERSION.SDK_INT;
	}

	/**
	 * Closing the dialog without a button, which bIsCancelable allows, fires neither listener, so
	 * Unity gets no reply in that case.
	 */
	public static void messageBox(String title, String msg, boolean bIsCancelable, String yes, String no) {
		new AlertDialog.Builder(UnityPlayer.currentActivity)
				.setTitle(title)
				.setMessage(msg)
				.setCancelable(bIsCancelable)
				.setPositiveButton(yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						UnityPlayer.UnitySendMessage(callback, "OnMessageBoxConfirm", "");
					}
				})
				.setNegativeButton(no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
						UnityPlayer.UnitySendMessage(callback, "OnMessageBoxCancel", "");
					}
				}).show();
	}

	/**
	 * Builds a SEND intent for the image and pins it to the first resolving activity whose package
	 * or activity name, lowercased, contains type; returns null when nothing handles image sharing
	 * or nothing matches.
	 */
	private Intent getShareIntent(String type, String imgPath) {
		boolean found = false;
		Intent share = new Intent("android.intent.action.SEND");
		share.setType("image/*");

		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			String providerName = UnityPlayer.currentActivity.getApplicationContext().getPackageName() + ".fileprovider";
			uri = FileProvider.getUriForFile(UnityPlayer.currentActivity,
					providerName,
					new File(imgPath));

			share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.parse("file://" + imgPath);
		}

		share.putExtra(Intent.EXTRA_STREAM, uri);

		List<ResolveInfo> resInfos = UnityPlayer.currentActivity.getPackageManager().queryIntentActivities(share, 0);
		if (resInfos == null || resInfos.size() == 0) {
			return null;
		}
		// Only the first match is kept; for example, a type of "com.twitter" matches a package
		// "com.twitter.android" and ends the loop.
		for (ResolveInfo info : resInfos) {
			if (info.activityInfo.packageName.toLowerCase().contains(type) ||
					info.activityInfo.name.toLowerCase().contains(type)) {
				share.setPackage(info.activityInfo.packageName);
				found = true;
				break;
			}
		}
		if (!found) {
			return null;
		}

		return share;
	}

	/**
	 * Absolute path of the shared public Pictures directory; the directory may not exist yet.
	 */
	public static String getMediaDir()
	{
		File mediaStorageDir = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES);

		return mediaStorageDir.getAbsolutePath();
	}

	/**
	 * Collects up to three pinned share intents in a fixed order. The first one found becomes the
	 * chooser's main target and the rest go in EXTRA_INITIAL_INTENTS; for example, if only the
	 * second and third are found, the second is the main target and the third is the single extra.
	 * Returns false and launches nothing when none is found.
	 */
	public boolean createChooser(String imgPath, String shareTitle) {
		boolean success = true;
		List<Intent> targetedShareIntents = new ArrayList<Intent>();

		Intent share = getShareIntent("com.facebook.katana", imgPath);
		if (share != null) {
			targetedShareIntents.add(share);
		}

		share = getShareIntent("com.instagram", imgPath);
		if (share != null) {
			targetedShareIntents.add(share);
		}

		share = getShareIntent("com.twitter", imgPath);
		if (share != null) {
			targetedShareIntents.add(share);
		}

		if (targetedShareIntents.isEmpty()) {
			success = false;
		} else {
			Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), shareTitle);
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
			UnityPlayer.currentActivity.startActivity(chooserIntent);
		}

		return success;
	}

	private boolean isPackageInstalled(String packagename) {
		boolean rv = false;
		PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			rv = true;
		} catch (PackageManager.NameNotFoundException e) {
			rv = false;
		}
		return rv;
	}

	// packagetype
	// 0 : LINE
	// 1 : Twitter
	public static boolean isAppInstalled(int packagetype) {
		boolean isInstalled = false;

		switch (packagetype) {
			case 0 : {
				isInstalled = appInstalledOrNot("jp.naver.line.android");
			}
			break;
			case 1 : {
				isInstalled = appInstalledOrNot("com.twitter.android");
			}
			break;
		}

		return isInstalled;
	}

	/**
	 * Any exception from the lookup, not only NameNotFoundException, counts as not installed.
	 */
	private static boolean appInstalledOrNot(String packageName) {
		PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
		boolean app_installed = false;

		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (Exception e) {
			app_installed = false;
		}

		return app_installed;
	}


	/**
	 * Marker searched for in the incoming URI; only the text after its first occurrence is kept.
	 */
	private final static String deeplinkHost = "/application/";

	/**
	 * Last captured deep-link path, shared between setDeepLink and getDeepLinkURI; null means no
	 * link is pending.
	 */
	private static String deeplink = null;
	/**
	 * An intent with no data, or data without the marker, leaves any stored link untouched and
	 * sends nothing to Unity. For data "x/application/stage/3", indexOf returns 1, adding the
	 * 13-character marker gives 14, and substring(14) stores "stage/3".
	 */
	public static void setDeepLink(Intent intent){
		if(intent == null) return;

		String rawUrl = intent.getDataString();
		if(rawUrl == null)
			return;

		if (rawUrl.contains(deeplinkHost)) {
			int startIndex = rawUrl.indexOf(deeplinkHost);
			deeplink = rawUrl.substring(startIndex + deeplinkHost.length());

			Log.d(TAG, "DeepLink is saved: " + deeplink);
		}
		else {
			Log.d(TAG, "Deeplink is not saved : " + rawUrl);
			return;
		}

		UnityPlayer.UnitySendMessage("MonsterYKDeepLinkManager", "OnEventIntentDeeplink", deeplink);
	}

	/**
	 * With consume true the stored link is cleared, so the next call returns null; with false
	 * Unity can read the same link repeatedly.
	 */
	public static String getDeepLinkURI(boolean consume){
		if(deeplink == null)
			return null;
		String result = deeplink;
		if(consume){
			deeplink = null;
		}

		return result;
	}

	/**
	 * The write is posted to the UI thread, so the method returns before the clip is set; the text
	 * is also used as the clip's label.
	 */
	public static void setClipboardText(final String text) {
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				ClipboardManager cm = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText(text, text);
				cm.setPrimaryClip(clip);
			}
		});
	}

	/**
	 * Reads the clipboard on the UI thread and blocks the caller until that task finishes; when
	 * called on the UI thread itself, runOnUiThread runs the task at once, so get does not wait.
	 */
	public static String getClipboardText() {
		final Activity activity = UnityPlayer.currentActivity;
		FutureTask<String> futureResult = new FutureTask<String>(new Callable<String>() {
			@Override
			public String call() throws Exception {
				ClipboardManager cm = (ClipboardManager) activity.getSystemService(activity.CLIPBOARD_SERVICE);
				ClipData clip = cm.getPrimaryClip();
				// Only the first item is read; if it holds no text, getText returns null, toString
				// throws, and get surfaces that as an exception that yields "".
				if(clip != null)
					return clip.getItemAt(0).getText().toString();
				return "";
			}
		});

		activity.runOnUiThread(futureResult);

		String result = "";
		try {
			result = futureResult.get();
		}
		catch(Exception e) {
		}
		return result;
	}

	/**
	 * Cancelling first makes a new call replace any vibration still running instead of overlapping
	 * it; millise is a duration in milliseconds.
	 */
	public static void callVibrate(int millise){
		Vibrator vibrator = (Vibrator)UnityPlayer.currentActivity.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.cancel();
		vibrator.vibrate(millise);
	}
}
