/*
 * Maps a language code to a lazily created, cached ILanguage: TH gives Thai, and EN or any other
 * code gives English.
 */
package com.lanterix.plugin.lang;

public class Lang {

	private static ILanguage thai, english;

	private static ILanguage getThai() {
		if (thai == null)
			thai = new Thai();
		return thai;
	}

	private static ILanguage getEnglish() {
		if (english == null)
			english = new English();
		return english;
	}

	public static ILanguage Get(String code) {

		// A String switch throws NullPointerException on a null code, and matching is
		// case-sensitive, so "th" falls through to English.
		switch (code) {
		case "TH":
			return getThai();
		case "EN":
			return getEnglish();
		default:
			return getEnglish();
		}

	}

}
