/*
 * Receives a reply body, or null with a failure message.
 */
package com.dalsarex.api.listener;

public interface StringResultListener
{
	void onResult(String jsonString, String failedMessage);
}
