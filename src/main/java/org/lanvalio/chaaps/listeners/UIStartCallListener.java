/*
 * Reports how starting a call went: an error message, or the new call's id.
 */
package org.lanvalio.chaaps.listeners;

public interface UIStartCallListener {
	void onCallStartError(String errorMessage);

	void onCallStartedSuccess(String callId);
}
