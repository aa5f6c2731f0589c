package com.example.pupumeow.test.format;

/**
 * Called when the user confirms a yes/no request.
 */
public interface IReqCallback {
	void onAction();
}
