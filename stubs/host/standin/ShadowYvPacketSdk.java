/*
 * Stand-in for the IM native library's packet calls (YvPacketSdk's natives), as a Robolectric
 * shadow: a handle per packet; each node keeps its values in order; parser_get_* reads the
 * index-th value of a node, and a missing value reads as 0 or "".
 */
package standin;

import com.fenberix.sdk.YvPacketSdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Implements(YvPacketSdk.class)
public class ShadowYvPacketSdk {
    private static final Map<Integer, Map<Byte, List<Object>>> packets = new HashMap<Integer, Map<Byte, List<Object>>>();
    private static int lastHandle = 0;

    @Implementation
    protected static synchronized int yvpacket_get_parser() {
        packets.put(++lastHandle, new HashMap<Byte, List<Object>>());
        return lastHandle;
    }

    /** The values of one node, in the order they were set (for the IM service stand-in). */
    static synchronized List<Object> values(int parser, byte node) {
        Map<Byte, List<Object>> packet = packets.get(parser);
        List<Object> values = packet == null ? null : packet.get(node);
        return values == null ? new ArrayList<Object>() : new ArrayList<Object>(values);
    }

    private static synchronized void set(int parser, byte node, Object value) {
        Map<Byte, List<Object>> packet = packets.get(parser);
        if (packet == null) {
            throw new IllegalArgumentException("no packet " + parser);
        }
        List<Object> values = packet.get(node);
        if (values == null) {
            values = new ArrayList<Object>();
            packet.put(node, values);
        }
        values.add(value);
    }

    private static Object get(int parser, byte node, int index) {
        List<Object> values = values(parser, node);
        return index >= 0 && index < values.size() ? values.get(index) : null;
    }

    @Implementation
    protected static void parser_set_string(int parser, byte cmdId, String value) {
        set(parser, cmdId, value);
    }

    @Implementation
    protected static void parser_set_integer(int parser, byte cmdId, int value) {
        set(parser, cmdId, value);
    }

    @Implementation
    protected static void parser_set_long(int parser, byte cmdId, long value) {
        set(parser, cmdId, value);
    }

    @Implementation
    protected static void parser_set_btye(int parser, byte cmdId, byte value) {
        set(parser, cmdId, value);
    }

    @Implementation
    protected static void parser_set_object(int parser, byte cmdId, int value) {
        set(parser, cmdId, value);
    }

    @Implementation
    protected static String parser_get_string(int parser, byte cmdId, int index) {
        Object value = get(parser, cmdId, index);
        return value == null ? "" : value.toString();
    }

    @Implementation
    protected static int parser_get_integer(int parser, byte cmdId, int index) {
        Object value = get(parser, cmdId, index);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    @Implementation
    protected static long parser_get_long(int parser, byte cmdId, int index) {
        Object value = get(parser, cmdId, index);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    @Implementation
    protected static byte parser_get_btye(int parser, byte cmdId, int index) {
        Object value = get(parser, cmdId, index);
        return value instanceof Number ? ((Number) value).byteValue() : 0;
    }

    @Implementation
    protected static boolean parser_is_empty(int parser, byte cmdId, int index) {
        return get(parser, cmdId, index) == null;
    }
}
