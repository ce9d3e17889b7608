/*
 * Declares the native IM entry points and receives the native layer's replies. Native code calls
 * YvImCallback with a module type, a message code and a parser handle. For each handled code the
 * method reads fixed nodes from the handle and builds a line "type,code,packet,field1,...".
 * sendMsg adds the "fenberixChat," prefix and queues the line onto the Cocos2dx GL thread, where
 * JNITools.NativeCallBack delivers it to the game. Codes without a case are dropped.
 */
package com.fenberix.sdk;

import android.util.Log;

import com.welvavex.runningHero.JNITools;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class YvImSdk{
	
	/**
	 * Module codes matching those in FenbeRixImSdk; 8 is not listed.
	 */
	public static final int yv_imsdk_login = 1;
	public static final int yv_imsdk_friend = 2;
	public static final int yv_imsdk_group = 3;
	public static final int yv_imsdk_chat = 4;
	public static final int yv_imsdk_clound = 5;
	public static final int yv_imsdk_channel = 6;
	public static final int yv_imsdk_troops = 7;
	public static final int yv_imsdk_tools = 9;
	
	
	public native boolean YvInitSdk(long AppId, String FileDirPath, boolean Testing);

	/**
	 * packet is an int parser handle filled through YvPacketSdk.
	 */
	public native boolean YvSendCmd(int cmdType, int msgType, int packet);

	public native void YvRelease();
	
	/**
	 * queueEvent runs JNITools.NativeCallBack on the Cocos2dx GL thread instead of the caller's
	 * thread; msg is final so the Runnable can capture it.
	 */
	public static void sendMsg(String cmd)
	{
		final String msg = "fenberixChat,"+cmd;
		
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable()
		{
			@Override
			public void run()
			{
				JNITools.NativeCallBack(msg);
			}
		});
	}
	
	public static int count = 0;
	public static boolean flag = true;
	/**
	 * Each case appends its fields in node order after the fixed prefix; for example a net state
	 * notice with type 1, code c, packet 77 and state 2 reaches the game as
	 * "fenberixChat,1,c,77,2".
	 */
	public void YvImCallback(int type, int code, int packet)
	{
		Log.i("uqeeTest", "YvImCallback: type==" + type+"   cmdid=="+code+
				"parser==" + packet);
		String line = type + "," + code + "," + packet;
		// A new list is made on every call, so no fields carry over between callbacks.
		ArrayList<String> event = new ArrayList<String>();
		// The cases match on the code alone, not the type; any code without a case falls to
		// default and sends nothing.
		switch(code)
		{
			// result, describe, nickname, user id, icon url
			case MessageType.IM_LOGIN_RESP:
			{
				 // Index 0 reads the first value of each node; nodes 3 and 6 are not read.
				 int result = YvPacketSdk.parser_get_integer(packet, (byte)1, 0);
				 String describe = YvPacketSdk.parser_get_string(packet, (byte)2, 0);
				 String nickname = YvPacketSdk.parser_get_string(packet, (byte)4, 0);
				 long yunvaid = YvPacketSdk.parser_get_long(packet, (byte)5, 0);
				 String icon_url = YvPacketSdk.parser_get_string(packet, (byte)7, 0);
				 
				 // Adding "" turns each value into text, and a null string becomes "null".
				 event.add(result+"");            
				 event.add(describe+"");    
				 event.add(nickname+"");       
				 event.add(yunvaid+"");
				 event.add(icon_url+"");
				 
				 for (int i = 0; i < event.size(); i++)
				 	{
						line += "," + event.get(i);
					}
				 	sendMsg(line);  
		     }
			break;
			// result, describe, nickname, user id, icon url
			case MessageType.IM_THIRD_LOGIN_RESP:
			{
				 int result = YvPacketSdk.parser_get_integer(packet, (byte)1, 0);
				 String describe = YvPacketSdk.parser_get_string(packet, (byte)2, 0);
				 String nickname = YvPacketSdk.parser_get_string(packet, (byte)4, 0);
				 long yunvaid = YvPacketSdk.parser_get_long(packet, (byte)5, 0);
				 String icon_url = YvPacketSdk.parser_get_string(packet, (byte)7, 0);
				 
				 event.add(result+"");            
				 event.add(describe+"");    
				 event.add(nickname+"");       
				 event.add(yunvaid+"");
				 event.add(icon_url+"");
				 
				 for (int i = 0; i < event.size(); i++)
				 	{
						line += "," + event.get(i);
					}
				 	sendMsg(line);  
		     }
			break;
			// user id
			case MessageType.IM_RECONNECTION_NOTIFY:
			{
				// The single field is the user id, read as a long from node 1.
				long userId = YvPacketSdk.parser_get_long(packet, (byte)1, 0);
			
				event.add(userId+"");  
				
				for (int i = 0; i < event.size(); i++)
				 	{
						line += "," + event.get(i);
					}
				 	sendMsg(line);  
		     }
			break;
			// state
			case MessageType.IM_NET_STATE_NOTIFY:
			{
				// The byte is appended as a signed decimal, so values above 127 show as negative.
				byte state = YvPacketSdk.parser_get_btye(packet, (byte)1, 0);
			
				event.add(state+"");  
				
				for (int i = 0; i < event.size(); i++)
				 	{
						line += "," + event.get(i);
					}
				 	sendMsg(line);  
		     }
			break;
			// received message
			 case MessageType.IM_CHANNEL_MESSAGE_NOTIFY:
			 {
				 // user_id is read as integer here, while the login replies read the fenberix id as
				 // long from node 5.
				 int user_id = YvPacketSdk.parser_get_integer(packet, (byte)1, 0);
				 // Ten nodes are read in order, from node 1 to node 10, and forwarded in the same
				 // order.
				 String message_body = YvPacketSdk.parser_get_string(packet, (byte)2, 0);
				 String nickName = YvPacketSdk.parser_get_string(packet, (byte)3, 0);
				 String expand = YvPacketSdk.parser_get_string(packet, (byte)4, 0);
				 String ext2 = YvPacketSdk.parser_get_string(packet, (byte)5, 0);
				 String channel = YvPacketSdk.parser_get_string(packet, (byte)6, 0);
				 String wildcard = YvPacketSdk.parser_get_string(packet, (byte)7, 0);
				 String message_type = YvPacketSdk.parser_get_string(packet, (byte)8, 0);
				 // Node 9 holds the voice duration as an int; the other nodes here are strings.
				 int voiceDuration = YvPacketSdk.parser_get_integer(packet, (byte)9, 0);
				 String attch = YvPacketSdk.parser_get_string(packet, (byte)10, 0);
				 event.add(user_id+"");            
				 event.add(message_body+"");    
				 event.add(nickName+"");       
				 event.add(expand+"");    
				 event.add(ext2+"");  
				 event.add(channel+"");
				 event.add(wildcard+"");
				 event.add(message_type+"");
				 event.add(voiceDuration+"");
				 event.add(attch+"");
				 
				 for (int i = 0; i < event.size(); i++)
				 	{
						line += "," + event.get(i);
					}
				 	sendMsg(line);  
		     }
		     break;
			// result, message
			 case MessageType.IM_CHANNEL_LOGIN_RESP:
			 {
				 // Only two fields, the result and the message, are forwarded.
				 int result = YvPacketSdk.parser_get_integer(packet, (byte)1, 0);
				 String message = YvPacketSdk.parser_get_string(packet, (byte)2, 0);
				 
				 event.add(result+"");            
				 event.add(message+"");    
				 
				 for (int i = 0; i < event.size(); i++)
				 	{
						line += "," + event.get(i);
					}
				 	sendMsg(line);  
			 }
			 break;
			// record time, file path, ext
		case MessageType.IM_RECORD_STOP_RESP:
				{				 
				
					 // Forwards three fields: the record time, the file path and the extension.
					 int recordTime = YvPacketSdk.parser_get_integer(packet, (byte)1, 0);
					 String recordFilePath = YvPacketSdk.parser_get_string(packet, (byte)2, 0);
					 String recordExt = YvPacketSdk.parser_get_string(packet, (byte)3, 0);
					 
					 event.add(recordTime+"");            
					 event.add(recordFilePath+"");    
					 event.add(recordExt+"");       
			    
					 for (int i = 0; i < event.size(); i++)
					 	{
							line += "," + event.get(i);
						}
					 	sendMsg(line);  
				 }				 
				break;
			//下载文件返回数据
			 case MessageType.IM_DOWNLOAD_FILE_RESP:
			{				 
				 // This is the reply to FenbeRixImSdk.downloadFileReq; percent is read as a
				 // string, not a number.
				 int result = YvPacketSdk.parser_get_integer(packet, (byte)1, 0);
				 String msg = YvPacketSdk.parser_get_string(packet, (byte)2, 0);
				 String filename = YvPacketSdk.parser_get_string(packet, (byte)3, 0);
				 String fileid = YvPacketSdk.parser_get_string(packet, (byte)4, 0);
				 String percent = YvPacketSdk.parser_get_string(packet, (byte)5, 0);	
				
				 event.add(result+"");            
				 event.add(msg+"");    
				 event.add(filename+"");       
				 event.add(fileid+"");
				 event.add(percent+"");
				 		for (int i = 0; i < event.size(); i++)
				 	{
						line += "," + event.get(i);
					}
				 	sendMsg(line);  
			 }				 
			 break;
			// Codes without a case end here without calling sendMsg.
			default:
			break;
		}
	}
}
