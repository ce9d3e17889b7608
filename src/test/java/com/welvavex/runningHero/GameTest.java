/*
 * Robolectric tests of the host game. The first checks that the package's launch intent opens
 * runningHero with its Cocos2dx GL view shown. The second checks that DownloadApk deletes an
 * earlier copy and queues the APK with DownloadManager. It starts the installer only when a
 * matching download completes successfully. Completion is simulated by broadcasting
 * ACTION_DOWNLOAD_COMPLETE and draining the main looper.
 */
package com.welvavex.runningHero;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.welvavex.runningHero.download.DownloadApk;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    private Activity startGame() {
        Application app = RuntimeEnvironment.getApplication();
        // Uses the launch intent from the manifest, so the test fails if runningHero is not the
        // launcher activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(runningHero.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(runningHero.class, launch).setup().get();
    }

    @Test
    public void launcherStartsTheGameWithItsGlView() {
        Activity game = startGame();
        assertFalse(game.isFinishing());
        // The activity publishes itself in the static mainActivity field, and the GL view
        // singleton uses it as its context.
        assertSame(game, runningHero.mainActivity);
        Cocos2dxGLSurfaceView view = Cocos2dxGLSurfaceView.getInstance();
        assertSame(game, view.getContext());
        assertTrue(view.isShown());
    }

    @Test
    public void updateDownloadQueuesTheApkAndInstallsItWhenComplete() {
        Activity game = startGame();
        // A file at the download destination, Downloads/.smH5/ plus the URL's last path segment,
        // lets the test see download() delete an existing copy.
        File old = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), ".smH5/app-2.apk");
        old.getParentFile().mkdirs();
        assertTrue(old.exists() || writeFile(old));

        new DownloadApk(game, "https://host/path/app-2.apk").download();
        assertFalse(old.exists());

        DownloadManager manager = (DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadowManager = shadowOf(manager);
        // Exactly one request is queued, with the URL as source and that same file as destination.
        assertEquals(1, shadowManager.getRequestCount());
        DownloadManager.Request request = shadowManager.getRequest(0);
        assertEquals("https://host/path/app-2.apk", shadowOf(request).getUri().toString());
        assertEquals(old.getAbsolutePath(), shadowOf(request).getDestination().getPath());
        assertEquals("Brawling Heroes", shadowOf(request).getTitle());
        assertEquals("正在下载:Brawling Heroes1.0.0", shadowOf(request).getDescription());

        long id = shadowOf(request).getId();
        // A completion broadcast for a different id is ignored.
        complete(game, id + 1);
        // The right id with STATUS_FAILED starts no installer.
        shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
        complete(game, id);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Only a successful download with the matching id starts ACTION_VIEW on the file with the
        // APK MIME type.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        complete(game, id);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(old.getAbsolutePath(), install.getData().getPath());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // A repeated completion for the same id starts nothing further, so the installer is
        // launched at most once.
        complete(game, id);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static void complete(Activity game, long id) {
        // Idling the main looper delivers the broadcast to the registered receiver before this
        // returns.
        game.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * createNewFile returns false when the file already exists. An IOException becomes a test
     * failure.
     */
    private static boolean writeFile(File file) {
        try {
            return file.createNewFile();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
