/*
 * Names the IM SDK jar file from which InvokeFactory loads classes at run time.
 */
package com.fenberix.im.sdk.lib;

public class ImConstants {
	
	/** im所需的jar文件名称 **/
	public static String jarFileName = "im-sdk_20150317.jar";
}
