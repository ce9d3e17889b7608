/*
 * Sends game requests to a native IM layer and records voice clips. Each request gets an int
 * parser handle from YvPacketSdk, fills numbered nodes in it and passes it to the shared YvImSdk
 * through YvSendCmd, together with a module code and a MessageType code. getInstance creates the
 * wrapper and its YvImSdk together, and YvRelease clears both, so the next getInstance call builds
 * them again. The class also keeps a synchronized first-in, first-out queue of strings. It can
 * record AMR audio through MediaRecorder and keeps the last recorded file until it is deleted.
 */
package com.fenberix.sdk;

import android.media.MediaRecorder;
import android.util.Log;

import com.welvavex.runningHero.JNITools;

import java.io.File;
import java.util.ArrayList;

public class FenbeRixImSdk
{
	/**
	 * Turns on the Log.i line after each YvSendCmd call; it starts as true.
	 */
	public boolean isDebug = true;
	/**
	 * A non-static inner class, so it needs an enclosing FenbeRixImSdk instance; login sets only
	 * its uid.
	 */
	public class UserInfo
	{
		String uid;
		String nickname;
		String iconUrl;
		String vip;
		String level;
		String ext;
		
	};
	
	/**
	 * Module codes passed as the first argument of YvSendCmd; 8 is not listed, and tools is 9, the
	 * same as in YvImSdk.
	 */
	public static final int yv_imsdk_login = 1;
	public static final int yv_imsdk_friend = 2;
	public static final int yv_imsdk_group = 3;
	public static final int yv_imsdk_chat = 4;
	public static final int yv_imsdk_cloud = 5;
	public static final int yv_imsdk_channel = 6;
	public static final int yv_imsdk_troops = 7;
	public static final int yv_imsdk_tools = 9;
	/**
	 * Used as a queue: addMsgToList appends at the end and getFirstMsg takes index 0.
	 */
	public ArrayList<String> msgList = new ArrayList<String>();
	  
    public ArrayList<String> getMsgList(){
		return msgList;
	}
    
    public synchronized void addMsgToList(String msg){
		this.getMsgList().add(msg);
	}

	/**
	 * Removes and returns the oldest message, or "" when the queue is empty, so an empty queue
	 * looks the same as a queued empty string.
	 */
	public synchronized String getFirstMsg(){
		String msg = "";
		if(!msgList.isEmpty()){
			msg = msgList.get(0);
			msgList.remove(0);
		}
		return msg;
	}
	
	/**
	 * The payload reaches the game prefixed with "fenberixChat,", the same prefix YvImSdk.sendMsg
	 * uses, so the game can route both through one handler. Exceptions from the native call are
	 * swallowed.
	 */
	public synchronized void  sendMSg2Native(String msg)
	{
		Log.i("myTest", "sendMSg2Native:=========="+msg);
	    try {
	    	  JNITools.NativeCallBack("fenberixChat,"+msg);
		} catch (Exception e) {
		}
		
	}
	/**
	 * Both statics are created only when myFenbeRixImSdk is null, which is true before the first
	 * call and again after YvRelease.
	 */
	public static FenbeRixImSdk getInstance()
	{
		if (myFenbeRixImSdk == null){
			myFenbeRixImSdk = new FenbeRixImSdk();
			yvImSdkInstance = new YvImSdk();	
		}
		return myFenbeRixImSdk;
	}
	

	/**
	 * Uses the static yvImSdkInstance, so getInstance must have run before this call.
	 */
	public boolean YvInitSdk(long appid, String sqlPath, boolean isTest) {
		return yvImSdkInstance.YvInitSdk(appid, sqlPath, isTest);
	}
	
	/**
	 * Node ids 1 to 5 carry imsi, imei, mac, appVersion and network in that order.
	 */
	public boolean setDeviceInfo(String imsi,String imei,String mac,String appVersion,String network){
		int parser = YvPacketSdk.yvpacket_get_parser();
		YvPacketSdk.parser_set_string(parser, (byte) 1, imsi);
		YvPacketSdk.parser_set_string(parser, (byte) 2, imei);
		YvPacketSdk.parser_set_string(parser, (byte) 3, mac);
		YvPacketSdk.parser_set_string(parser, (byte) 4, appVersion);
		YvPacketSdk.parser_set_string(parser, (byte) 5, network);
		
		// Sent under the login module (1).
		boolean res = yvImSdkInstance.YvSendCmd(yv_imsdk_login, MessageType.IM_DEVICE_SETINFO, parser);
		if (isDebug)
			Log.i("Fenberix","IM_DEVICE_SETINFO:"+ res);
		return res;
	}
	
	
	/**
	 * Every argument arrives as text and is parsed with Integer.parseInt, so non-numeric input
	 * throws NumberFormatException; for example ("long","1234","5","0") reads node 5, index 0 of
	 * parser 1234 as decimal text, "isEmpty" yields "true" or "false", and "object" or an unknown
	 * type yields "".
	 */
	public String decodeParser(String dataType,String pointOfparser, String node_id, String index){
		String res = "";
		int  parser = Integer.parseInt(pointOfparser);
		// The cast keeps only the low 8 bits of the id, so "300" becomes node 44.
		byte node = (byte)(Integer.parseInt(node_id));
		int idx = Integer.parseInt(index);
		
		if (dataType.equals("object")){
			// objects are not decoded
		}else if(dataType.equals("byte")){
			byte value = YvPacketSdk.parser_get_btye(parser, node, idx);
			res += value;
		}else if(dataType.equals("integer")){
			int  value = YvPacketSdk.parser_get_integer(parser, node, idx);
			res += value;
		}else if(dataType.equals("long")){
			long value = YvPacketSdk.parser_get_long(parser, node, idx);
			res += value;
		}else if(dataType.equals("string")){
			String value = YvPacketSdk.parser_get_string(parser, node, idx);	
			res += value;
		}else if(dataType.equals("isEmpty")){
			boolean value = YvPacketSdk.parser_is_empty(parser, node, idx);	
			res += value;
		}
		return res;
	}
	
	public boolean login(String uid, String appid, String tags){
		UserInfo userInfo = new UserInfo();
		userInfo.uid = uid;
		// Node 1 holds a JSON object with only a uid key: uid 42 gives {"uid":"42"}.
		String  req = "{\"uid\":\""+uid+"\"}";
		int parser = YvPacketSdk.yvpacket_get_parser();
		YvPacketSdk.parser_set_string(parser, (byte) 1, req);
		YvPacketSdk.parser_set_string(parser, (byte) 2, appid);
		// Every tag is written to node 3, one write per tag, so "a&b" writes twice; an empty tags
		// string still writes one "" because split returns [""].
		String [] tagArray = tags.split("&");// tags are separated by '&'
		for (int i = 0; i < tagArray.length; ++ i){
			YvPacketSdk.parser_set_string(parser, (byte) 3, tagArray[i]);	
		}
		// Node 4 is always set to the byte 1.
		YvPacketSdk.parser_set_btye(parser, (byte) 4, (byte)1);	
		boolean res = yvImSdkInstance.YvSendCmd(yv_imsdk_login, MessageType.IM_THIRD_LOGIN_REQ, parser);
		if (isDebug)
			Log.i("Fenberix","IM_THIRD_LOGIN_REQ:"+res);
		return res;
	}
	
	
	
	/**
	 * msgInfo is a list of '&'-separated entries of the form "dataType;index;value", and '#' is
	 * first turned into ','; for example "string;1;hi#there&integer;2;5" sets node 1 to "hi,there"
	 * and node 2 to 5. Entries that do not have exactly three ';' fields, and unknown types, are
	 * skipped.
	 */
	public boolean sendMsg(String type, String cmdid, String msgInfo){
		msgInfo = msgInfo.replace("#", ",");
		// type and cmdid are parsed before any parser is taken, so a bad number throws before
		// anything is built.
		int  sType = Integer.parseInt(type);
		int  sCmdid = Integer.parseInt(cmdid);
		
		int parser = YvPacketSdk.yvpacket_get_parser();
		// An empty msgInfo still sends the command, with no nodes set.
		if (! msgInfo.equals(""))
		{
			String[] msgInfoArray = msgInfo.split("&");
			for (int i = 0; i < msgInfoArray.length; ++i)
			{
				String msg_items = msgInfoArray[i];
				String[] items = msg_items.split(";");
				
				if (3 == items.length)
				{
					String dataType = items[0];
					int index = Integer.parseInt(items[1]);
					String values =  items[2];
					
					if (dataType.equals("object")){
						// "object" takes an int and passes it to parser_set_object unchanged.
						int value = Integer.parseInt(values);
						YvPacketSdk.parser_set_object(parser, (byte) index, value);	
					}else if(dataType.equals("byte")){
						int value = Integer.parseInt(values);
						// Only the low byte is kept: "300" is sent as 44, and both the value and
						// the index are narrowed this way.
						YvPacketSdk.parser_set_btye(parser, (byte) index, (byte)value);	
					}else if(dataType.equals("integer")){
						int value = Integer.parseInt(values);
						YvPacketSdk.parser_set_integer(parser, (byte) index, value);	
					}else if(dataType.equals("long")){
						long value = Long.parseLong(values);
						YvPacketSdk.parser_set_long(parser, (byte) index, value);	
					}else if(dataType.equals("string")){
						String value = values;
						YvPacketSdk.parser_set_string(parser, (byte) index, value);	
					}
				}
				
			}
		}
		
		boolean res = yvImSdkInstance.YvSendCmd(sType, sCmdid, parser);
		if (isDebug)
			Log.i("Fenberix",sCmdid+"============"+res);
		return res;
	}
	
	//图片、语音下载
	 public boolean downloadFileReq(String url, String filePath,String fileId){
			// Node 1 holds the url, node 2 the local path and node 3 the file id; the request goes
			// under the tools module (9).
			int parser = YvPacketSdk.yvpacket_get_parser();
			YvPacketSdk.parser_set_string(parser, (byte) 1, url);	
			YvPacketSdk.parser_set_string(parser, (byte) 2, filePath);
			YvPacketSdk.parser_set_string(parser, (byte) 3, fileId);
			
			// The reply arrives in YvImSdk.YvImCallback as IM_DOWNLOAD_FILE_RESP.
			boolean res = yvImSdkInstance.YvSendCmd(yv_imsdk_tools, MessageType.IM_DOWNLOAD_FILE_REQ, parser);
			if (isDebug)
				Log.i("FenberixImSdk","IM_DOWNLOAD_FILE_REQ:"+ res);
			return res;
		}
   
	 
	//开始语音录音
		public  boolean startRecordVoice(String path,String fileName){
			// path and fileName are joined with no separator added, so path needs its own trailing
			// slash, as in "/sdcard/v/" plus "a.amr".
			boolean flag=true;
			 //每次开始录音建立新的文件
			 File tempFileDir=new File(path);
				// Creates any missing parent folders before the recorder opens the output file.
				if(!tempFileDir.exists()){
					tempFileDir.mkdirs();
				}
			 File file=new File(path+fileName);
			 
			 try {
			     stopRecordVoice();   //上一次录音未停止时，先停止并释放它
			     recorder = new MediaRecorder();
			     recorder.setAudioSource(MediaRecorder.AudioSource.MIC);   //设置麦克风
			     recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);  //设置音频格式
			     recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			     // The encoder is set to 8000 bits per second, with AMR narrowband for both format
			     // and encoder.
			     recorder.setAudioEncodingBitRate(8000);
			     recorder.setOutputFile(file.getAbsolutePath());
			     recorder.prepare();   //录音准备
			    /* ④Start：开始录音 */
			     recorder.start();
			     // Cleared only after start() succeeds, so a failure at any earlier step reaches
			     // the catch and sets it back to true.
			     isStopRecord=false;
			     
			     
			 } catch(Exception e) {
			     e.printStackTrace(); 
			     isStopRecord=true;
			     flag=false;
			     if(recorder!=null){  //异常，释放recorder对象
		            recorder.release();
		            recorder = null;
		         }
			 } 	
			 
			 // The new file is kept only on success, so after a failed start getVoiceFile still
			 // returns the previous recording.
			 if(flag){
				 this.file=file;
			 }
			 //出现异常，返回false
			 return flag;       
		   }
			
		//停止语音录音	
		public boolean stopRecordVoice(){
			// Returns false when no recorder is active, and also when stop() throws, as it does
			// when almost no audio was captured.
			boolean flag=true;
			 if(recorder!=null){  //释放recorder对象
		           try {
		        	   recorder.stop();
		           } catch(RuntimeException e) {  //刚开始录音就停止时没有录到数据
		        	   e.printStackTrace();
		        	   flag=false;
		           }
		           // Release runs even after a failed stop, so the recorder field is always null
		           // afterwards and the next start begins from nothing.
		           recorder.release();
		           recorder = null;
		           isStopRecord=true;
		         }else{
		        	 flag=false;
		         }
			
			return flag;
		}
		
		
		/**
		 * Returns the file of the last successful start, or null before any start or after
		 * deleteVoiceFile.
		 */
		public File getVoiceFile(){
			return this.file;
		}

		/**
		 * The reference is cleared even if the file is missing or delete() returns false.
		 */
		public void deleteVoiceFile(){
			if(file!=null){
				if(file.exists()){
					file.delete();
				}
				this.file=null;
			}
		}
	
	
	/**
	 * 系统的Release方法
	 */
	public void YvRelease() {		
		// The singleton is cleared first; later calls on this object that use yvImSdkInstance will
		// throw NullPointerException until getInstance runs again.
		myFenbeRixImSdk = null;
		if (yvImSdkInstance != null)
		{
			yvImSdkInstance.YvRelease();
			yvImSdkInstance = null;
		}
	}
	
	/**
	 * Static, so every instance shares them; getInstance and YvRelease set and clear them
	 * together.
	 */
	public static FenbeRixImSdk myFenbeRixImSdk;
	public static YvImSdk yvImSdkInstance;
	private MediaRecorder recorder=null;//录音器
	private File file=null;//录音文件
	/**
	 * True after a stop or a failed start, false while recording.
	 */
	private boolean isStopRecord;//是否停止录音
}
