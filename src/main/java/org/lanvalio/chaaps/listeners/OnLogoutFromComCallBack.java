package org.lanvalio.chaaps.listeners;

/**
 * This callback will use to get logout actions
 */
public interface OnLogoutFromComCallBack {
	/**
	 * Each logout step reports success or an error; every error carries a message.
	 */
	void onUnSubscribeSuccess();

	void onUnSubscribeError(String error);

	void onSessionDeleteError(String error);

	void onSessionDeleteSuccess();

	void onServiceLogoutError(String error);

	void onServiceLogoutSuccess();

	void onGeneralError(String error);
}
