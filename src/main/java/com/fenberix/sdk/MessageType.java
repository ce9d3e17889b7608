/*
 * Defines the integer command codes that tag requests, responses and notifications exchanged with
 * the IM service, plus two result codes and four cloud-message business-type strings. Codes are
 * grouped by the hex digit after 0x0001: 1 for login and session, 2 for friends, 3 for groups, 4
 * for chat, 5 for cloud messages, 6 for channels, 7 for the ytk troop protocol and 9 for
 * recording, speech and files. Many requests have a response one or two values above them, and
 * every command code in the class is distinct.
 */
package com.fenberix.sdk;

/**
 * 当前协议
 */
public class MessageType {

	/**
	 * Result values carried in responses, kept apart from the command codes; both are far below
	 * the smallest command code, so they never collide with one.
	 */
	public static final int RESP_CODE_SUCCESS = 0; // 返回结果-成功
	
	public static final int RESP_CODE_FAILURE = 1; // 返回结果-失败
	
	/**
	 * In the login block each request is answered by the next value, e.g. IM_LOGIN_REQ 0x00011000
	 * by IM_LOGIN_RESP 0x00011001.
	 */
	public static final int IM_LOGIN_REQ = 0x00011000;        // 1. 登录请求

	public static final int IM_LOGIN_RESP = 0x00011001;       // 2. 登录响应
	
	public static final int IM_THIRD_LOGIN_REQ = 0x00011002;  // 3.第三方登录
	
	public static final int IM_THIRD_LOGIN_RESP = 0x00011003; // 4.第三方登录
	
	/**
	 * Logout has a request code only; no logout response is defined in this class.
	 */
	public static final int IM_LOGOUT_REQ = 0x00011004;       // 5. 登出请求
	
	/**
	 * Unlike every other field here this one is not final, so it is not a compile-time constant,
	 * any code may reassign it, and a switch cannot use it as a case label.
	 */
	public static int IM_DEVICE_SETINFO = 0x00011012;   // 23. 设备信息设置
	
	public static final int IM_RECONNECTION_NOTIFY=0x00011013; //重连通知
	
	/**
	 * The third-party binding query is answered by the next value, 0x00011015.
	 */
	public static final int IM_GET_THIRDBINDINFO_REQ=0x00011014; 
	public static final int IM_GET_THIRDBINDINFO_RESP=0x00011015;//查询第三方绑定关系

	public static final int IM_NET_STATE_NOTIFY = 0x00011016; // 网络状态通知

	
	/**
	 * Group codes use digits that read like decimal: 0X00013009 is followed by 0X00013010, so the
	 * hex values 0x1300A to 0x1300F are never used.
	 */
	public static final int IM_GROUP_USERLIST_NOTIFY = 0X00013000; // 群聊-用户列表通知
	
	public static final int IM_GROUP_USERMDY_NOTIFY = 0X00013001; // 群聊-用户列表变更通知
	
	public static final int IM_GROUP_CREATE_REQ = 0X00013002; // 创建群聊-请求
	
	public static final int IM_GROUP_CREATE_RESP = 0X00013003; // 创建群聊-响应

	public static final int IM_GROUP_SEARCH_REQ = 0X00013004; // 搜索群聊-请求
	
	public static final int IM_GROUP_SEARCH_RESP = 0X00013005; // 搜索群聊-响应

	public static final int IM_GROUP_JOIN_REQ = 0X00013006; // 加入群聊-请求
	
	public static final int IM_GROUP_JOIN_NOTIFY = 0X00013007; // 加入群聊-通知
	
	public static final int IM_GROUP_JOIN_ACCEPT= 0X00013008; // 加入群聊-同意

	public static final int IM_GROUP_JOIN_RESP= 0X00013009; // 加入群聊-响应

	public static final int IM_GROUP_EXIT_REQ = 0X00013010; // 退出群聊-请求	
	
	public static final int IM_GROUP_EXIT_RESP = 0X00013011; // 退出群聊-响应
	
	public static final int IM_GROUP_EXIT_NOTIFY = 0X00013012; // 退出群聊-通知
	
	public static final int IM_GROUP_MODIFY_REQ = 0X00013013; // 修改群聊信息-请求	
	
	public static final int IM_GROUP_MODIFY_RESP = 0X00013014; // 修改群聊信息-响应
	
	/**
	 * Shift-owner values are out of listing order: in the low byte the request is 0x15, the notify
	 * 0x16 and the response 0x17.
	 */
	public static final int IM_GROUP_SHIFTOWNER_REQ = 0X00013015; // 移交群主-请求	
	
	public static final int IM_GROUP_SHIFTOWNER_RESP = 0X00013017; // 移交群主-响应
	
	public static final int IM_GROUP_SHIFTOWNER_NOTIFY = 0X00013016; // 群主发生变更通知
	
	public static final int IM_GROUP_KICK_REQ = 0X00013018; // 踢人请求-请求	
	
	/**
	 * The prefix is IM_KGROUP, so a search for IM_GROUP_KICK finds only the request and the
	 * response.
	 */
	public static final int IM_KGROUP_KICK_NOTIFY = 0X00013019; // 踢人-通知	
	
	public static final int IM_GROUP_KICK_RESP = 0X00013020; // 踢人请求-响应
	
	public static final int IM_GROUP_INVITE_REQ = 0X00013021; // 邀请入群请求	
	
	public static final int IM_GROUP_INVITE_NOTIFY = 0X00013022;        // 邀请入群通知	
	
	public static final int IM_GROUP_INVITE_ACCEPT = 0X00013023; // 邀请入群-同意	
	
	public static final int IM_GROUP_INVITE_RESP = 0X00013024; // 邀请入群-响应
	
	public static final int IM_GROUP_SETROLE_REQ = 0X00013025; // 群设置身份请求	
	
	public static final int IM_GROUP_SETROLE_RESP = 0X00013026; // 群设置身份-响应	

	public static final int IM_GROUP_SETROLE_NOTIFY = 0X00013027; // 群设置身份-通知
	
	public static final int IM_GROUP_DISSOLVE_REQ = 0X00013028; // 群解散-请求
	
	public static final int IM_GROUP_DISSOLVE_RESP = 0X00013029; // 群解散-响应		
	
	/**
	 * Same layout as shift-owner: the notify 0x31 sits between the request 0x30 and the response
	 * 0x32.
	 */
	public static final int IM_GROUP_SETOTHER_REQ = 0X00013030; // 成员设置其他项-请求
	
	public static final int IM_GROUP_SETOTHER_RESP = 0X00013032; // 成员设置其他项-响应	

	public static final int IM_GROUP_SETOTHER_NOTIFY = 0X00013031; // 成员设置其他项-通知
	
	public static final int IM_GROUP_PROPERTY_NOTIFY = 0X00013033; // 群属性-通知
	
	public static final int IM_GROUP_MEMBER_ONLINE = 0X00013034; // 群成员上线-通知
	
	public static final int IM_GROUP_USERJOIN_NOTIFY = 0X00013035; // 用户加入群通知
	
	/**
	 * Friend chat uses 0X00014000 to 0X00014004, with three request kinds sharing one notify and
	 * one response; group chat repeats the layout from 0X00014006, so 0X00014005 is unused.
	 */
	public static final int IM_CHAT_FRIEND_TEXT_REQ = 0X00014000; // 好友聊天-消息文字-请求
	
	public static final int IM_CHAT_FRIEND_IMAGE_REQ = 0X00014001; // 好友聊天-消息图片-请求

	public static final int IM_CHAT_FRIEND_AUDIO_REQ = 0X00014002; // 好友聊天-消息语音-请求
	
	public static final int IM_CHAT_FRIEND_NOTIFY = 0X00014003; // 好友聊天-消息-通知
	
	/**
	 * The prefix is IM_CHATT, so a search for IM_CHAT_FRIEND misses this response.
	 */
	public static final int IM_CHATT_FRIEND_RESP = 0X00014004; // 好友聊天-消息-响应

	public static final int IM_CHAT_GROUP_TEXT_REQ = 0X00014006; // 群聊天-消息文字-请求

	public static final int IM_CHAT_GROUP_IMAGE_REQ = 0X00014007; // 群聊天-消息图片-请求
	
	/**
	 * The prefix is IM_CHATA, so a search for IM_CHAT_GROUP misses this request.
	 */
	public static final int IM_CHATA_GROUP_AUDIO_REQ = 0X00014008; // 群聊天-消息语音-请求	
	
	public static final int IM_CHAT_GROUP_NOTIFY = 0X00014009; // 群聊天-消息通知
	
	public static final int IM_CHAT_GROUPMSG_RESP = 0X00014010; // 群聊天-消息响应
	
	/**
	 * Friend codes run 0X00012000 to 0X00012021 but are declared out of numeric order; the
	 * user-info pair sits at the top of that range.
	 */
	public static final int IM_USER_GETINFO_REQ = 0X00012020; // 获取好友信息-请求
	
	public static final int IM_USER_GETINFO_RESP = 0X00012021; // 获取好友信息-响应		
	
	public static final int IM_FRIEND_ADD_REQ = 0X00012000; // 加好友-请求
	
	public static final int IM_FRIEND_ADD_RESP = 0X00012001; // 加好友-响应
	
	public static final int IM_FRIEND_ADD_NOTIFY = 0X00012002; // 加好友-请求通知
	
	/**
	 * Accepting a friend request has its own response code, separate from IM_FRIEND_ADD_RESP.
	 */
	public static final int IM_FRIEND_ADD_ACCEPT = 0X00012003; // 加好友-同意
	
	public static final int IM_FRIEND_ACCEPT_RESP = 0X00012004; // 加好友-同意响应		

	public static final int IM_FRIEND_DEL_REQ = 0X00012005; // 删除好友-请求

	public static final int IM_FRIEND_DEL_RESP = 0X00012006; // 删除好友-响应
	
	public static final int IM_FRIEND_DEL_NOTIFY = 0X00012007; // 删除好友-请求通知
	
	public static final int IM_FRIEND_RECOMMAND_REQ = 0X00012008; // 推荐列表-请求
	
	public static final int IM_FRIEND_RECOMMAND_RESP = 0X00012009; // 推荐列表-响应
		
	/**
	 * The two list notifies 0X00012012 and 0X00012013 are declared before the operation pair
	 * 0X00012010/0X00012011, which comes first numerically.
	 */
	public static final int IM_FRIEND_LIST_NOTIFY = 0X00012012; // 好友列表通知
	
	public static final int IM_FRIEND_BLACKLIST_NOTIFY = 0X00012013; // 黑名单列表通知
	
	public static final int IM_FRIEND_OPER_REQ = 0X00012010; // 好友操作-请求
		
	public static final int IM_FRIEND_OPER_RESP = 0X00012011; // 好友操作-响应	
	
	public static final int IM_FRIEND_NEARLIST_NOTIFY = 0X00012014; // 附近好友列表通知	
	
	public static final int IM_FRIEND_STATUS_NOTIFY = 0X00012015; // 好友状态变化通知	
	
	public static final int IM_FRIEND_INFOSET_REQ = 0X00012016; // 好友设置信息请求

	public static final int IM_FRIEND_INFOSET_RESP = 0X00012017; // 好友设置信息响应
	
	public static final int IM_FRIEND_SEARCH_REQ = 0X00012018; // 好友搜索请求

	public static final int IM_FRIEND_SEARCH_RESP = 0X00012019; // 好友搜索响应	
	
	/**
	 * Channel block: the only send response is 0X00016010, and it follows logout 0X00016009 with
	 * 0x1600A to 0x1600F skipped; channel logout has no response code.
	 */
	public static final int IM_CHANNEL_GETINFO_REQ = 0X00016000; // 获取频道信息请求	
	
	public static final int IM_CHANNEL_GETINFO_RESP = 0X00016001; // 获取频道信息响应	
	
	public static final int IM_CHANNEL_TEXTMSG_REQ = 0X00016002; // 发送文本消息请求	
	
	public static final int IM_CHANNEL_VOICEMSG_REQ = 0X00016003; // 发送语音消息请求	
	
	public static final int IM_CHANNEL_MESSAGE_NOTIFY = 0X00016004; // 频道消息通知
	
	public static final int IM_CHANNEL_HISTORY_MSG_REQ = 0X00016005; // 获取历史消息请求	
	
	public static final int IM_CHANNEL_HISTORY_MSG_RESP = 0X00016006; // 获取历史消息响应	
	
	public static final int IM_CHANNEL_LOGIN_REQ = 0X00016007; // 登录频道请求
	
	public static final int IM_CHANNEL_LOGIN_RESP = 0X00016008; // 登录频道响应
	
	public static final int IM_CHANNEL_LOGOUT_REQ = 0X00016009; // 登出频道请求
	
	public static final int IM_CHANNEL_SENDMSG_RESP = 0X00016010; // 发送消息响应	
	
	/**
	 * Speech, file and record codes share the 0x00019 block; the speech stop response 0x00019009
	 * is numbered after the set-language request 0x00019008.
	 */
	public static final int IM_SPEECH_START_REQ = 0x00019006; //语音转文字请求

	public static final int IM_SPEECH_STOP_REQ = 0x00019007; //停止语音转文字请求
	
	public static final int IM_SPEECH_STOP_RESP = 0x00019009;//停止语音转文字响应
	
	public static final int IM_SPEECH_SETLANGUAGE_REQ = 0x00019008;//设置语转文的语言请求
	
	/**
	 * Download is declared first, but upload holds the lower pair 0x00019010/0x00019011.
	 */
	public static final int IM_DOWNLOAD_FILE_REQ = 0x00019012; //下载文件请求
	
	public static final int IM_DOWNLOAD_FILE_RESP = 0x00019013;//下载文件响应
	
	public static final int IM_UPLOAD_FILE_REQ = 0x00019010; //上传文件请求
	
	public static final int IM_UPLOAD_FILE_RESP = 0x00019011; //上传文件响应

	/** 语音请求 **/
	public static final int IM_RECORD_STRART_REQ = 0x00019000;

	/** 语音停止请求 **/
	public static final int IM_RECORD_STOP_REQ = 0x00019001;

	/** 语音停止响应 **/
	public static final int IM_RECORD_STOP_RESP = 0x00019002;

	/** 播放语音请求 **/
	public static final int IM_RECORD_STARTPLAY_REQ = 0x00019003;

	/** 停止语音播放响应 **/
	public static final int IM_RECORD_FINISHPLAY_RESP = 0x00019004;
	
	/** 停止播放 **/
	public static final int IM_RECORD_STOPPLAY_REQ = 0x00019005;
	
	/** 通知音量的大小 */
	public static final int IM_RECORD_VOLUME_NOTIFY = 0x00019015;
	
	/** 音频SDK私有的设置*/
	public static final int IM_RECORD_SETINFO_REQ = 0x00019014;
	
	/** ytk协议 **/
	public static final int CMDNO_TROOPS_LOGIN_REQ = 0x00017003;// ytk登陆请求

	/**
	 * The ytk troop block spans 0x00017001 to 0x00017050 and, like the group block, skips hex
	 * values ending in A to F, e.g. 0x00017029 is followed by 0x00017030.
	 */
	public static final int CMDNO_TROOPS_LOGIN_RESP = 0x00017004;// ytk登陆响应

	public static final int CMDNO_TROOPS_SENDTEXT_REQ = 0x00017010;// 发起文字聊天请求

	public static final int CMDNO_TROOPS_SENDAUDIO_REQ = 0x00017011;// 发起音频聊天请求

	public static final int CMDNO_TROOPS_SENDIMAGE_REQ = 0x00017012;// 发起图片聊天请求

	public static final int CMDNO_TROOPS_SENDCHATMSG_RESP = 0x00017013;// 发起聊天响应

	public static final int CMDNO_TROOPS_CHATMSG_NOTIFY = 0x00017014;// 聊天消息通知

	public static final int CMDNO_TROOPS_CREATE_REQ = 0x00017001;// ytk创建群聊请求

	public static final int CMDNO_TROOPS_CREATE_RESP = 0x00017002;// ytk创建群聊响应

	public static final int CMDNO_TROOPS_APPOINT_REQ = 0x00017015;// ytk任命请求

	public static final int CMDNO_TROOPS_APPOINT_RESP = 0x00017016;// ytk任命响应

	public static final int CMDNO_TROOPS_APPOINT_NOTIFY = 0x00017017;// ytk任命通知

	public static final int CMDNO_TROOPS_GAG_REQ = 0x00017018;// ytk禁言请求

	public static final int CMDNO_TROOPS_GAG_RESP = 0x00017019;// ytk禁言响应

	public static final int CMDNO_TROOPS_GAG_NOTIFY = 0x00017020;// ytk禁言通知

	/**
	 * Rob, put, control, disable, delete, clear and top wheat each pair a request with the
	 * response one value above it.
	 */
	public static final int CMDNO_TROOPS_ROB_WHEAT_REQ = 0x00017021;// ytk 抢麦请求

	public static final int CMDNO_TROOPS_ROB_WHEAT_RESP = 0x00017022;// ytk 抢麦响应

	public static final int CMDNO_TROOPS_PUT_WHEAT_REQ = 0x00017023;// ytk 放麦请求

	public static final int CMDNO_TROOPS_PUT_WHEAT_RESP = 0x00017024;// ytk 放麦响应

	/**
	 * The prefix here is CMDNO_TTROOPS, so a search for CMDNO_TROOPS_ does not find it; no request
	 * code is tied to this notify.
	 */
	public static final int CMDNO_TTROOPS_WHEAT_LIST_NOTIFY = 0x00017025;// 麦序列表通知

	public static final int CMDNO_TROOPS_CONTROL_WHEAT_REQ = 0x00017026;// 控麦请求

	public static final int CMDNO_TROOPS_CONTROL_WHEAT_RESP = 0x00017027;// 控麦响应

	public static final int CMDNO_TROOPS_DISABLE_WHEAT_REQ = 0x00017028;// 禁麦请求

	public static final int CMDNO_TROOPS_DISABLE_WHEAT_RESP = 0x00017029;// 禁麦响应

	public static final int CMDNO_TROOPS_LOGOUT_REQ = 0x00017005;// 下线请求

	public static final int CMDNO_TROOPS_LOGOUT_RESP = 0x00017006;// 下线响应

	public static final int CMDNO_TROOPS_DEL_WHEAT_REQ = 0x00017032;// 倒麦请求

	public static final int CMDNO_TROOPS_DEL_WHEAT_RESP = 0x00017033;// 倒麦响应

	public static final int CMDNO_TROOPS_CLEAR_WHEAT_REQ = 0x00017034;// 清麦请求

	public static final int CMDNO_TROOPS_CLEAR_WHEAT_RESP = 0x00017035;// 清麦响应

	public static final int CMDNO_TROOPS_TOP_WHEAT_REQ = 0x00017036;// 顶麦请求

	public static final int CMDNO_TROOPS_TOP_WHEAT_RESP = 0x00017037;// 顶麦响应

	public static final int CMDNO_TROOPS_OPEN_AUDIO_REQ = 0x00017038;// 开启语音通道

	public static final int CMDNO_TROOPS_OPEN_AUDIO_RESP = 0x00017039;// 开启语音响应

	public static final int CMDNO_TROOPS_USERLOGIN_NOTIFY = 0x00017007;// 用户登陆通知

	public static final int CMDNO_TROOPS_USERLOGOUT_NOTIFY = 0x00017008;// 用户登出通知

	public static final int CMDNO_TROOPS_USERLIST_NOTIFY = 0x00017009;// 用户列表通知

	/**
	 * Set-param runs request 0x00017045, response 0x00017046, notify 0x00017047; change-mode
	 * follows with the same order at 0x00017048 to 0x00017050.
	 */
	public static final int CMDNO_TROOPS_SET_PARAM_REQ = 0x00017045;// 设置参数请求

	public static final int CMDNO_TROOPS_SET_PARAM_RESP = 0x00017046;// 设置参数响应

	public static final int CMDNO_TROOPS_PARAM_NOTIFY = 0x00017047;//  参数通知

	public static final int CMDNO_TROOPS_CHANGE_MODE_REQ = 0x00017048;// 切换模式请求

	public static final int CMDNO_TROOPS_CHANGE_MODE_RESP = 0x00017049;// 切换模式响应

	public static final int CMDNO_TROOPS_CHANGE_MODE_NOTIFY = 0x00017050;// 切换模式通知

	/**
	 * Close-audio has a request but no response code; its value 0x00017041 comes after the
	 * speak-list notify 0x00017040.
	 */
	public static final int CMDNO_TROOPS_CLOSE_AUDIO_REQ = 0x00017041;//  关闭语音请求

	public static final int CMDNO_TROOPS_SPEAK_LIST_NOTIFY = 0x00017040;//  是否在说话列表通知

	/**
	 * The kick codes run request 0x00017042, response 0x00017043, notify 0x00017044.
	 */
	public static final int CMDNO_TROOPS_KICK_REQ = 0x00017042;//  踢人（多个）请求

	public static final int CMDNO_TROOPS_KICK_RESP = 0x00017043;//  踢人响应

	public static final int CMDNO_TROOPS_KICK_NOTIFY = 0x00017044;//  踢人（单个）通知

	/**
	 * The add-wheat-time pair 0x00017030/0x00017031 fills the range between disable-wheat
	 * 0x00017029 and delete-wheat 0x00017032.
	 */
	public static final int CMDNO_TROOPS_ADD_WHEAT_TIME_REQ = 0x00017030;//  增加抢麦时间

	public static final int CMDNO_TROOPS_ADD_WHEAT_TIME_RESP = 0x00017031;//  增加抢麦时间响应

	/**
	 * Cloud-message codes occupy 0x00015002 to 0x00015009, with read status 0X00015007 declared
	 * last among them.
	 */
	public static final int IM_CLOUDMSG_NOTIFY = 0x00015002; // 云消息通知
	
	public static final int IM_CLOUDMSG_LIMIT_REQ = 0x00015003; // 云消息限制请求
	
	public static final int IM_CLOUDMSG_LIMIT_RESP = 0x00015004; // 云消息限制响应
	
	public static final int IM_CLOUDMSG_LIMIT_NOTIFY = 0x00015005; // 通知消息限制

	public static final int IM_MSG_PUSH = 0x00015006; // 消息推送

	/**
	 * Ignore request and response are consecutive, 0X00015008 and 0X00015009.
	 */
	public static final int IM_CLOUDMSG_IGNORE_REQ = 0X00015008; // 消息忽略请求

	public static final int IM_CLOUDMSG_IGNORE_RESP = 0X00015009; // 消息忽略响应

	/**
	 * Written in decimal, not hex like the codes above, so this and the next three values lie
	 * outside the 0x00015xxx block (115002 is 0x1C13A); their last five digits repeat 15002 or
	 * 15005 with a 1 or 2 in front.
	 */
	public static final int IM_CLOUD_P2PMSG_NOTIFY = 115002; // 点对点消息内容通知	

	public static final int IM_CLOUD_GROUPMSG_NOTIFY = 215002; // 群消息内容通知

	public static final int IM_CLOUD_GROUPMSG_LIMIT_NOTIFY = 215005; // 群限制消息通知	


	public static final int IM_CLOUD_P2PMSG_LIMIT_NOTIFY = 115005; // 点对点限制消息通知			
	
	/**
	 * Fills 0X00015007, between push 0x00015006 and ignore 0X00015008.
	 */
	public static final int IM_CLOUDMSG_READ_STATUS = 0X00015007;
	
	/** IM的业务类型*/
	public static final String CLOUDMSG_SYSTEM = "SYSTEM"; // 系统消息
	
	/**
	 * These business types are Strings, not ints, so compare them with equals rather than ==.
	 */
	public static final String CLOUDMSG_PUSH = "PUSH"; // 推拉消息
	
	public static final String CLOUDMSG_FRIEND = "P2P"; // 个人消息
	
	public static final String CLOUDMSG_GROUP = "GROUP"; // 群消息
	
}
