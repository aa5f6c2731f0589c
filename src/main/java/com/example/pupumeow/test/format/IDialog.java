package com.example.pupumeow.test.format;

/**
 * Result of a list or input dialog: pos is the chosen item's index (or the button/result code the
 * dialog defines) and choice the item's text or the entered value.
 */
public interface IDialog {
	void onDialogFinish(int pos, String choice);
}
