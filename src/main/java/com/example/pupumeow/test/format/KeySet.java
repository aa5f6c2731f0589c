package com.example.pupumeow.test.format;

/**
 * Intent extra keys shared between screens.
 */
public class KeySet {
	/** int extra: the list/search mode (100..107) that QPosff and ManageItem read as "search_mode". */
	public static final String KEY_SEARCH = "search_mode";
	/** boolean extra: true when the screen was opened from the home-screen widget. */
	public static final String WIDGET = "widget";
}
