/*
 * Robolectric tests for FenbeRixImSdk: every test starts the game activity, initialises the
 * singleton with id 1001 and a temporary folder, and releases it afterwards. What the game would
 * receive is read from ShadowJNITools.received, which received(prefix) polls because replies
 * arrive asynchronously. The tests cover login lines, command strings turned into packets and back
 * into lines, decodeParser, a file download, voice recording, the message queue and release.
 */
package com.fenberix.sdk;

import android.media.MediaRecorder;

import com.welvavex.runningHero.runningHero;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.ShadowJNITools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class FenbeRixImSdkTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FenbeRixImSdk sdk;

    @Before
    public void startGameAndIm() throws Exception {
        // The list is static and outlives a test, so it is emptied first; otherwise a line left by
        // an earlier test could satisfy received(prefix).
        ShadowJNITools.received.clear();
        Robolectric.buildActivity(runningHero.class).setup();
        sdk = FenbeRixImSdk.getInstance();
        assertTrue(sdk.YvInitSdk(1001L, folder.getRoot().getPath(), true));
    }

    @After
    public void release() {
        // After YvRelease, getInstance hands out a new instance (see the last test), so no SDK
        // state carries into the next test.
        sdk.YvRelease();
    }

    /** The next line the game receives that starts with the prefix. */
    private static String received(String prefix) throws Exception {
        // Polls every 10 ms for up to 10 seconds and returns the first matching line in arrival
        // order, not the newest; on timeout fail throws, listing everything received so far.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            for (String line : ShadowJNITools.received) {
                if (line.startsWith(prefix)) return line;
            }
            Thread.sleep(10);
        }
        fail("the game received no " + prefix + " in " + ShadowJNITools.received);
        return null;
    }

    @Test
    public void initAndDeviceInfo() {
        assertTrue(sdk.setDeviceInfo("imsi", "imei", "00:11", "1.0.0", "wifi"));
    }

    @Test
    public void loginReachesTheGame() throws Exception {
        assertTrue(sdk.login("u1", "1001", "a&b"));
        // A login line splits into 9 comma fields: field 3 is the packet, field 4 is 0, field 6 is
        // player_ plus the user id, field 7 a positive number and field 8 an https link.
        String line = received("fenberixChat,1,69635,");
        String[] fields = line.split(",");
        assertEquals(9, fields.length);
        assertEquals("0", fields[4]);
        assertEquals("player_u1", fields[6]);
        assertTrue(Long.parseLong(fields[7]) > 0);
        assertTrue(fields[8].startsWith("https://"));
    }

    @Test
    public void commandsBecomePacketsAndRepliesBecomeLines() throws Exception {
        // Fields are joined by '&' and each reads type;index;value, so string;1;room1 puts room1
        // at index 1; the reply is expected to end with 0 and joined room1.
        assertTrue(sdk.sendMsg("6", "90119", "string;1;room1"));
        assertTrue(received("fenberixChat,6,90120,").endsWith(",0,joined room1"));

        sdk.login("u2", "1001", "");
        String login = received("fenberixChat,1,69635,");
        // Mixes well-formed and malformed fields: in the expected tail bad;field, long;x and the
        // float's 1.5 leave no trace, hi#all shows as hi,all, and player_u2 and the integer 4
        // appear.
        assertTrue(sdk.sendMsg("6", "90114", "string;1;hi#all&string;6;room1&integer;9;4&bad;field&long;x&float;8;1.5"));
        String text = received("fenberixChat,6,90116,");
        // The prefix is 21 characters, so the first comma from index 21 ends the packet field; the
        // compared tail starts at field 4, which repeats the login line's field 7.
        assertEquals(login.split(",")[7] + ",hi,all,player_u2,,,room1,,,4,", text.substring(text.indexOf(',', 21) + 1));
    }

    @Test
    public void decodeParserReadsAReceivedPacket() throws Exception {
        sdk.login("u3", "1001", "t");
        String[] line = received("fenberixChat,1,69635,").split(",");
        // Field 3 of a line is the raw packet; decodeParser reads it by type and index, matching
        // the line's string at index 2 and long at index 5, while unknown types give an empty
        // string.
        String packet = line[3];
        assertEquals(line[5], sdk.decodeParser("string", packet, "2", "0"));
        assertEquals("0", sdk.decodeParser("integer", packet, "1", "0"));
        assertEquals(line[7], sdk.decodeParser("long", packet, "5", "0"));
        assertEquals("0", sdk.decodeParser("byte", packet, "1", "0"));
        assertEquals("true", sdk.decodeParser("isEmpty", packet, "3", "0"));
        assertEquals("false", sdk.decodeParser("isEmpty", packet, "2", "0"));
        assertEquals("", sdk.decodeParser("object", packet, "1", "0"));
        assertEquals("", sdk.decodeParser("double", packet, "1", "0"));
    }

    @Test
    public void downloadCopiesTheFileAndTellsTheGame() throws Exception {
        File source = folder.newFile("voice.amr");
        Files.write(source.toPath(), new byte[] { 1, 2, 3 });
        File target = new File(folder.getRoot(), "copy.amr");
        assertTrue(sdk.downloadFileReq(source.toURI().toString(), target.getPath(), "f1"));
        assertTrue(received("fenberixChat,9,102419,").endsWith(",0,download complete,copy.amr,f1,100"));
        assertEquals(3, Files.readAllBytes(target.toPath()).length);
    }

    /** A device's recorder, each one kept; stop throws when nothing was recorded yet. */
    @Implements(MediaRecorder.class)
    public static class DeviceRecorder extends ShadowMediaRecorder {
        /**
         * Each recorder is added when its audio source is set, so made holds them in creation
         * order; both statics are reset by the test that uses them.
         */
        static final List<DeviceRecorder> made = new ArrayList<>();
        static boolean nothingRecorded;

        @Implementation
        @Override
        protected void setAudioSource(int source) {
            made.add(this);
            super.setAudioSource(source);
        }

        @Implementation
        @Override
        protected void stop() {
            if (nothingRecorded) throw new RuntimeException("stop failed");
            super.stop();
        }
    }

    @Test
    @Config(shadows = DeviceRecorder.class)
    public void voiceRecordingStopsOnceAndItsFileIsDeleted() throws Exception {
        String dir = folder.getRoot().getPath() + "/voice";
        DeviceRecorder.made.clear();
        DeviceRecorder.nothingRecorded = false;
        // A second start while recording is expected to release the first recorder and switch the
        // voice file to v1; stopping then succeeds once and returns false after that.
        assertTrue(sdk.startRecordVoice(dir + "/", "v0.amr"));
        assertTrue(sdk.startRecordVoice(dir + "/", "v1.amr"));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, DeviceRecorder.made.get(0).getState());
        assertEquals(new File(dir, "v1.amr"), sdk.getVoiceFile());
        assertTrue(sdk.stopRecordVoice());
        assertFalse(sdk.stopRecordVoice());

        // With stop throwing, stopRecordVoice returns false yet still releases the recorder, and a
        // further stop stays false.
        DeviceRecorder.nothingRecorded = true;
        assertTrue(sdk.startRecordVoice(dir + "/", "v2.amr"));
        assertFalse(sdk.stopRecordVoice());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, DeviceRecorder.made.get(2).getState());
        assertFalse(sdk.stopRecordVoice());
        // Writing a byte makes sure the file exists, so the exists check afterwards proves the
        // deletion.
        Files.write(sdk.getVoiceFile().toPath(), new byte[] { 1 });
        File recorded = sdk.getVoiceFile();
        sdk.deleteVoiceFile();
        assertFalse(recorded.exists());
        assertNull(sdk.getVoiceFile());
    }

    @Test
    public void queueIsOldestFirstAndSendsToTheGame() {
        // The queue is oldest first and an empty one returns an empty string, not null;
        // sendMSg2Native prefixes fenberixChat, to the line.
        sdk.addMsgToList("a");
        sdk.addMsgToList("b");
        assertEquals("a", sdk.getFirstMsg());
        assertEquals("b", sdk.getFirstMsg());
        assertEquals("", sdk.getFirstMsg());
        sdk.sendMSg2Native("3,hello");
        assertTrue(ShadowJNITools.received.contains("fenberixChat,3,hello"));
    }

    @Test
    public void releaseMakesANewInstanceThatNeedsInit() {
        // Sending before YvInitSdk fails on the new instance; sdk is switched to it so the @After
        // release goes to the new instance instead of the released one again.
        sdk.YvRelease();
        FenbeRixImSdk next = FenbeRixImSdk.getInstance();
        assertNotSame(sdk, next);
        assertFalse(next.sendMsg("6", "90119", "string;1;room1"));
        sdk = next;
    }
}
