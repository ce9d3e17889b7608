/*
 * Supplies the English labels for the fifteen in-game menu entries that ILanguage requires, each
 * held in a field and returned unchanged by its getter. Lang creates at most one instance per
 * cached field and hands it out for EN and for any unrecognised code.
 */
package com.lanterix.plugin.lang;

public class English implements ILanguage {
	/**
	 * The fields are package-private and not final, so any class in this package can change a
	 * label; because Lang caches one instance, such a change is seen by every later caller.
	 */
	String menuAnnouncement = "Announcement";
	String menuEvent = "Event";
	String menuWebsite = "Website";
	String menuGuide = "Guide";
	String menuProfile = "Profile";
	String menuRefill = "Refill";
	String menuExchange = "Exchange";
	String menuHistory = "History";
	String menuContact = "Support";
	String menuAbout = "About";
	String menuSpecialEvent = "Special Event";
	String menuSerial = "Get Code";
	String menuLogout = "Logout";
	/**
	 * Stop-service exits the game, while close-window only returns to it.
	 */
	String menuStopService = "Exit Game";
	String menuCloseWindow = "Return to Game";
	
	public String getMenuAnnouncement() {
		return menuAnnouncement;
	}

	public String getMenuEvent() {
		return menuEvent;
	}

	public String getMenuWebsite() {
		return menuWebsite;
	}

	public String getMenuGuide() {
		return menuGuide;
	}

	public String getMenuProfile() {
		return menuProfile;
	}

	public String getMenuRefill() {
		return menuRefill;
	}

	public String getMenuExchange() {
		return menuExchange;
	}

	public String getMenuHistory() {
		return menuHistory;
	}

	public String getMenuContact() {
		return menuContact;
	}

	public String getMenuAbout() {
		return menuAbout;
	}

	public String getMenuSpecialEvent() {
		return menuSpecialEvent;
	}

	public String getMenuSerial() {
		return menuSerial;
	}

	public String getMenuLogout() {
		return menuLogout;
	}

	public String getMenuStopService() {
		return menuStopService;
	}
	
	public String getMenuCloseWindow(){
		return menuCloseWindow;
	}
}
