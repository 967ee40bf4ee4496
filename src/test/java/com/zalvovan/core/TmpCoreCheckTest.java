package com.zalvovan.core;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import static org.junit.Assert.*;
@RunWith(RobolectricTestRunner.class)
public class TmpCoreCheckTest {
    @Test public void t() {
        com.zalvovan.Session.createSession(testsupport.TestPlatform.launch());
        for (org.robolectric.shadows.ShadowLog.LogItem i : org.robolectric.shadows.ShadowLog.getLogsForTag("ChannelManager")) System.out.println("LOG " + i.msg);
        assertNotNull(ChannelManager.getInstance().getChannel("Twitter"));
        assertNotNull(ChannelManager.getInstance().getChannel("GooglePlus"));
    }
}
