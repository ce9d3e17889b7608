/*
 * Supplies the Thai labels for the same fifteen menu entries as English, each held in a field and
 * returned unchanged by its getter; Lang returns this class for the code TH.
 */
package com.lanterix.plugin.lang;

public class Thai implements ILanguage {
	/**
	 * Like English, the fields are package-private and not final, and the single cached instance
	 * shares any change with every caller.
	 */
	String menuAnnouncement = "ประกาศ";
	String menuEvent = "กิจกรรม";
	String menuWebsite = "เว็บไซต์";
	String menuGuide = "แนวทางการเล่น";
	String menuProfile = "ประวัติผู้ใช้ (Profile)";
	String menuRefill = "เติมเงิน";
	String menuExchange = "แลกเงินเข้าเกมส์";
	String menuHistory = "ประวัติการเติมเงิน";
	String menuContact = "ติดต่อ GM";
	String menuAbout = "เกี่ยวกับ";
	String menuSpecialEvent = "กิจกรรมพิเศษ";
	String menuSerial = "รับไอเท็มโค้ด";
	/**
	 * The only label with no Thai text; the profile and contact labels mix in Latin words.
	 */
	String menuLogout = "Log Out";
	String menuStopService = "ปิดเกม";
	String menuCloseWindow = "กลับเข้าสู่เกม";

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

	public String getMenuCloseWindow() {
		return menuCloseWindow;
	}
}
