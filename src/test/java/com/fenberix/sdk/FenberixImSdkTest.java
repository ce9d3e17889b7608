/*
 * Tests initVoiceService, which reads a settings text of the form appId|id|flag. A valid one sets
 * the jar path to the test or release folder by the flag, creates an ImChat with the application
 * and isVerTest, and starts VioceService with appId and fenberixId extras. Too few fields or a
 * non-numeric id start nothing.
 */
package com.fenberix.sdk;

import android.app.Application;
import android.content.Intent;

import com.fenberix.im.sdk.ImChat;
import com.fenberix.im.sdk.lib.config.SystemConfigFactory;
import com.fenberix.im.sdk.lib.service.VioceService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ShadowFenberixImSdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FenberixImSdkTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // lastCreated is static and survives tests, so it is cleared; otherwise the null check
        // after bad settings would see an earlier test's chat.
        ImChat.lastCreated = null;
    }

    @Test
    public void initLoadsTheChatAndStartsTheVoiceService() {
        ShadowFenberixImSdk.settings = "app1|12345|1";
        FenberixImSdk.initVoiceService(app);
        assertTrue(SystemConfigFactory.getInstance().getJarPath().endsWith("fenberix/im/test"));
        assertSame(app, ImChat.lastCreated.context);
        assertTrue(ImChat.lastCreated.isVerTest);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(VioceService.class.getName(), service.getComponent().getClassName());
        assertEquals("app1", service.getStringExtra("appId"));
        assertEquals(12345L, service.getLongExtra("fenberixId", 0));

        // Flag 1 selects the test path and flag 0 the release path.
        ShadowFenberixImSdk.settings = "app1|12345|0";
        FenberixImSdk.initVoiceService(app);
        assertTrue(SystemConfigFactory.getInstance().getJarPath().endsWith("fenberix/im/release"));
        assertFalse(ImChat.lastCreated.isVerTest);
    }

    @Test
    public void wrongSettingsStartNothing() {
        ShadowFenberixImSdk.settings = "app1";
        FenberixImSdk.initVoiceService(app);
        // The id field must parse as a number, or nothing starts.
        ShadowFenberixImSdk.settings = "app1|not-a-number|1";
        FenberixImSdk.initVoiceService(app);
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(ImChat.lastCreated);
    }
}
