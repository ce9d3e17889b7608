package com.fenberix.sdk;

/**
 * The IM library's packet calls: a packet is a handle, and each node of it keeps its values in
 * order; the getters read the index-th value of a node.
 */
public class YvPacketSdk {

	public static native int yvpacket_get_parser();

	public static native void parser_set_string(int parser, byte cmdId, String value);

	public static native void parser_set_integer(int parser, byte cmdId, int value);

	public static native void parser_set_long(int parser, byte cmdId, long value);

	public static native void parser_set_btye(int parser, byte cmdId, byte value);

	public static native void parser_set_object(int parser, byte cmdId, int value);

	public static native String parser_get_string(int parser, byte cmdId, int index);

	public static native int parser_get_integer(int parser, byte cmdId, int index);

	public static native long parser_get_long(int parser, byte cmdId, int index);

	public static native byte parser_get_btye(int parser, byte cmdId, int index);

	public static native boolean parser_is_empty(int parser, byte cmdId, int index);
}
