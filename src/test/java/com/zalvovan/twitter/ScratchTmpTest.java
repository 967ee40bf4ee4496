package com.zalvovan.twitter;
import android.app.Activity;
import android.view.LayoutInflater;
import com.zalvovan.util.Utils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
@RunWith(RobolectricTestRunner.class)
public class ScratchTmpTest {
    @Test public void t() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        System.err.println("A");
        LayoutInflater.from(a).inflate(Utils.getLayoutId(a, "nm_twitter_webview_dimmed"), null);
        System.err.println("B");
        new android.webkit.WebView(a);
        System.err.println("C");
        new android.app.Dialog(a, android.R.style.Theme_Translucent_NoTitleBar).show();
        System.err.println("D");
        String s = a.getBaseContext().createConfigurationContext(a.getResources().getConfiguration()).getString(Utils.getStringId(a, "nm_uiview_network_error"));
        System.err.println("E " + s + " " + Utils.getMetaDataString(a, "twitter.consumer.key"));
    }
}
