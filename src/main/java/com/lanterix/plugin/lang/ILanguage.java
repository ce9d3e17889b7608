/*
 * Declares the fifteen menu-label getters that each language class implements, so Lang.Get can
 * return one type whatever language code is passed.
 */
package com.lanterix.plugin.lang;

public interface ILanguage {	
	public String getMenuAnnouncement();
	public String getMenuEvent();
	public String getMenuWebsite();
	public String getMenuGuide();
	public String getMenuProfile();	
	public String getMenuRefill();	
	public String getMenuExchange();	
	public String getMenuHistory();	
	public String getMenuContact();	
	public String getMenuAbout();
	public String getMenuSpecialEvent();
	public String getMenuSerial();
	public String getMenuLogout();
	public String getMenuStopService();
	public String getMenuCloseWindow();
}
