/*
 * Maps the stored language type to a two-letter language code.
 */
package com.sysabex.model;

public class Settings {
	public static final int LNG_TURKISH = 1;
	public static final int LNG_ENGLISH = 2;

	private int languageType;

	/**
	 * Returns "en" only for LNG_ENGLISH (2); LNG_TURKISH, the unset default 0 and any other value
	 * all give "tr".
	 */
	public String getLanguage() {
		String l = "tr";

		if (languageType == LNG_TURKISH) {
			l = "tr";
		}
		else if (languageType == LNG_ENGLISH) {
			l = "en";
		}

		return l;
	}

	public int getLanguageType() {
		return languageType;
	}

	public void setLanguageType(int languageType) {
		this.languageType = languageType;
	}
}
