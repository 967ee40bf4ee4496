/*
 * Robolectric tests of PluginCommon's static entry points against an activity started by
 * TestPlatform.launch: message box buttons reporting to the Unity callback object, a share chooser
 * built from installed packages, app-installed checks by index, SDK, media directory and vibration
 * queries, and clipboard text. Outcomes are read through Robolectric shadows and through
 * TestPlatform.unityMessages, whose entries the tests compare as receiver, method and argument
 * joined by "|".
 */
package com.valbezo.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.os.Vibrator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.List;

import testsupport.TestPlatform;

@RunWith(RobolectricTestRunner.class)
public class PluginCommonTest {
    private android.app.Activity activity;

    @Before
    public void setUp() {
        activity = TestPlatform.launch();
    }

    /** Installs a package whose activity takes image SEND intents. */
    private void installShareApp(String packageName, String activityName) {
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        ComponentName component = new ComponentName(packageName, activityName);
        pm.addActivityIfNotPresent(component);
        // The filter is what an image share is matched against: SEND, an image MIME type, and
        // DEFAULT, the category implicit activity intents are resolved with.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        pm.addIntentFilterForActivity(component, filter);
    }

    @Test
    public void messageBoxButtonsReachTheCallbackObject() {
        PluginCommon.SetCallbackObject("PopupReceiver");
        // Passing false as the third argument gives a dialog that can't be cancelled, as asserted
        // just below.
        PluginCommon.messageBox("Title", "Body", false, "Yes", "No");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("Body", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle runs whatever the click posted to the main looper before the messages are read.
        shadowOf(Looper.getMainLooper()).idle();

        PluginCommon.messageBox("Title", "Body", true, "Yes", "No");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The positive button gives OnMessageBoxConfirm and the negative one gives
        // OnMessageBoxCancel, both with an empty argument, in click order.
        assertEquals(List.of("PopupReceiver|OnMessageBoxConfirm|", "PopupReceiver|OnMessageBoxCancel|"),
                TestPlatform.unityMessages());
    }

    @Test
    public void createChooserTargetsTheInstalledShareAppsWithAContentUri() {
        File image = new File(activity.getFilesDir(), "shot.png");
        // With no share app installed, createChooser returns false and starts nothing, even though
        // the file does not exist.
        assertFalse(new PluginCommon().createChooser(image.getPath(), "Share"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        installShareApp("com.facebook.katana", "com.facebook.katana.ShareActivity");
        installShareApp("com.twitter.android", "com.twitter.composer.ComposerActivity");
        // The gallery package also accepts image SEND intents, yet it appears in neither the first
        // intent nor the initial intents, so only the other two packages are targeted.
        installShareApp("org.example.gallery", "org.example.gallery.Send");
        assertTrue(new PluginCommon().createChooser(image.getPath(), "Share"));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent first = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("com.facebook.katana", first.getPackage());
        // The image is passed as a content URI under the app's FileProvider authority and files
        // root, not as a file path; the file is never written, so its existence is not required.
        assertEquals(Uri.parse("content://com.zalvovan.medalwarsobt.fileprovider/files/shot.png"),
                first.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
        // The read grant lets the target app open the content URI.
        assertTrue((first.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Parcelable[] rest = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(1, rest.length);
        assertEquals("com.twitter.android", ((Intent) rest[0]).getPackage());
    }

    @Test
    public void isAppInstalledKnowsLineAndTwitterOnly() {
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        shadowOf(activity.getPackageManager()).installPackage(line);

        assertTrue(PluginCommon.isAppInstalled(0));
        assertFalse(PluginCommon.isAppInstalled(1));
        assertFalse(PluginCommon.isAppInstalled(2));
    }

    @Test
    public void deviceQueries() {
        // getSDKVersion reports the SDK level Robolectric runs this test at.
        assertEquals(Build.VERSION_CODES.VANILLA_ICE_CREAM, PluginCommon.getSDKVersion());
        assertTrue(PluginCommon.getMediaDir().endsWith("/" + Environment.DIRECTORY_PICTURES));

        PluginCommon.callVibrate(250);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        // The shadow records the vibration length in milliseconds as passed, 250.
        assertEquals(250, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void clipboardTextRoundTripsAndNonTextReadsAsEmpty() {
        // An empty clipboard reads as "", not null.
        assertEquals("", PluginCommon.getClipboardText());

        PluginCommon.setClipboardText("friend code 1234");
        assertEquals("friend code 1234", PluginCommon.getClipboardText());

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // A clip holding an intent has no text, so it also reads as "".
        clipboard.setPrimaryClip(ClipData.newIntent("intent", new Intent("x")));
        assertEquals("", PluginCommon.getClipboardText());
    }
}
