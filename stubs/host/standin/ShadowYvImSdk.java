/*
 * Stand-in for the IM native library and its service (YvImSdk's natives), as a Robolectric
 * shadow. YvInitSdk keeps the app id, path and test flag; YvSendCmd answers a request as the
 * service does, by calling YvImCallback on the same YvImSdk with a reply packet made from the
 * request:
 *   login 0x00011000 -> 0x00011001, third-party login 0x00011002 -> 0x00011003: result 0, a
 *     describe text, a nickname from the uid (node 1's {"uid":...}), an IM id and an icon url;
 *   channel login 0x00016007 -> 0x00016008: result 0 and a message naming the channel (node 1);
 *   channel text 0x00016002 -> 0x00016004, back to the sender: its IM id, the text (request node
 *     1), its nickname, then the request's nodes 4 to 10 (expand, ext2, channel, wildcard,
 *     message type, voice duration, attachment);
 *   record start 0x00019000 (node 1 file path, node 2 ext), record stop 0x00019001 -> 0x00019002:
 *     the recording's seconds, file path and ext;
 *   file download 0x00019012 -> 0x00019013: the url (node 1) copied to the path (node 2); result,
 *     message, file name, file id (node 3) and percent "100".
 * Other requests are taken with no reply. Before YvInitSdk and after YvRelease it answers false.
 */
package standin;

import com.fenberix.sdk.MessageType;
import com.fenberix.sdk.YvImSdk;
import com.fenberix.sdk.YvPacketSdk;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

@Implements(YvImSdk.class)
public class ShadowYvImSdk {
    @RealObject
    private YvImSdk realSdk;

    private boolean running = false;
    private long appId;
    private String fileDirPath;
    private boolean testing;

    private long imId = 0;
    private String nickname = "";
    private String recordPath = "";
    private String recordExt = "";
    private long recordStart = 0;

    @Implementation
    protected boolean YvInitSdk(long appId, String fileDirPath, boolean testing) {
        this.appId = appId;
        this.fileDirPath = fileDirPath;
        this.testing = testing;
        running = true;
        return true;
    }

    @Implementation
    protected void YvRelease() {
        running = false;
    }

    @Implementation
    protected boolean YvSendCmd(int cmdType, int msgType, int packet) {
        if (!running) {
            return false;
        }
        switch (msgType) {
            case MessageType.IM_LOGIN_REQ:
            case MessageType.IM_THIRD_LOGIN_REQ:
                login(cmdType, msgType + 1, packet);
                break;
            case MessageType.IM_CHANNEL_LOGIN_REQ: {
                int reply = YvPacketSdk.yvpacket_get_parser();
                YvPacketSdk.parser_set_integer(reply, (byte) 1, 0);
                YvPacketSdk.parser_set_string(reply, (byte) 2, "joined " + YvPacketSdk.parser_get_string(packet, (byte) 1, 0));
                realSdk.YvImCallback(cmdType, MessageType.IM_CHANNEL_LOGIN_RESP, reply);
                break;
            }
            case MessageType.IM_CHANNEL_TEXTMSG_REQ: {
                int reply = YvPacketSdk.yvpacket_get_parser();
                YvPacketSdk.parser_set_integer(reply, (byte) 1, (int) imId);
                YvPacketSdk.parser_set_string(reply, (byte) 2, YvPacketSdk.parser_get_string(packet, (byte) 1, 0));
                YvPacketSdk.parser_set_string(reply, (byte) 3, nickname);
                for (byte node = 4; node <= 10; node++) {
                    copy(packet, reply, node);
                }
                realSdk.YvImCallback(cmdType, MessageType.IM_CHANNEL_MESSAGE_NOTIFY, reply);
                break;
            }
            case MessageType.IM_RECORD_STRART_REQ:
                recordPath = YvPacketSdk.parser_get_string(packet, (byte) 1, 0);
                recordExt = YvPacketSdk.parser_get_string(packet, (byte) 2, 0);
                recordStart = System.currentTimeMillis();
                break;
            case MessageType.IM_RECORD_STOP_REQ: {
                int reply = YvPacketSdk.yvpacket_get_parser();
                YvPacketSdk.parser_set_integer(reply, (byte) 1, recordStart == 0 ? 0 : (int) ((System.currentTimeMillis() - recordStart) / 1000));
                YvPacketSdk.parser_set_string(reply, (byte) 2, recordPath);
                YvPacketSdk.parser_set_string(reply, (byte) 3, recordExt);
                recordStart = 0;
                realSdk.YvImCallback(cmdType, MessageType.IM_RECORD_STOP_RESP, reply);
                break;
            }
            case MessageType.IM_DOWNLOAD_FILE_REQ:
                download(cmdType, packet);
                break;
            default:
                break;
        }
        return true;
    }

    private void login(int cmdType, int replyType, int packet) {
        String uid = YvPacketSdk.parser_get_string(packet, (byte) 1, 0);
        try {
            uid = new JSONObject(uid).getString("uid");
        } catch (Exception notJson) {
            // a plain uid
        }
        imId = 100000 + (uid.hashCode() & 0xffff);
        nickname = "player_" + uid;
        int reply = YvPacketSdk.yvpacket_get_parser();
        YvPacketSdk.parser_set_integer(reply, (byte) 1, 0);
        YvPacketSdk.parser_set_string(reply, (byte) 2, "login ok for app " + appId);
        YvPacketSdk.parser_set_string(reply, (byte) 4, nickname);
        YvPacketSdk.parser_set_long(reply, (byte) 5, imId);
        YvPacketSdk.parser_set_string(reply, (byte) 7, "https://im.fenberix.example/icon/" + imId + ".png");
        realSdk.YvImCallback(cmdType, replyType, reply);
    }

    private void download(int cmdType, int packet) {
        String url = YvPacketSdk.parser_get_string(packet, (byte) 1, 0);
        String filePath = YvPacketSdk.parser_get_string(packet, (byte) 2, 0);
        String fileId = YvPacketSdk.parser_get_string(packet, (byte) 3, 0);
        int result = 0;
        String message = "download complete";
        try (InputStream in = new URL(url).openStream()) {
            Files.copy(in, new File(filePath).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            result = 1;
            message = "download failed";
        }
        int reply = YvPacketSdk.yvpacket_get_parser();
        YvPacketSdk.parser_set_integer(reply, (byte) 1, result);
        YvPacketSdk.parser_set_string(reply, (byte) 2, message);
        YvPacketSdk.parser_set_string(reply, (byte) 3, new File(filePath).getName());
        YvPacketSdk.parser_set_string(reply, (byte) 4, fileId);
        YvPacketSdk.parser_set_string(reply, (byte) 5, result == 0 ? "100" : "0");
        realSdk.YvImCallback(cmdType, MessageType.IM_DOWNLOAD_FILE_RESP, reply);
    }

    private static void copy(int from, int to, byte node) {
        List<Object> values = ShadowYvPacketSdk.values(from, node);
        for (Object value : values) {
            if (value instanceof String) {
                YvPacketSdk.parser_set_string(to, node, (String) value);
            } else if (value instanceof Long) {
                YvPacketSdk.parser_set_long(to, node, (Long) value);
            } else if (value instanceof Byte) {
                YvPacketSdk.parser_set_btye(to, node, (Byte) value);
            } else {
                YvPacketSdk.parser_set_integer(to, node, (Integer) value);
            }
        }
    }
}
