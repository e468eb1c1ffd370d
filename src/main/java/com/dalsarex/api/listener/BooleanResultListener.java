/*
 * Receives a yes/no request outcome and a failure message, null on success.
 */
package com.dalsarex.api.listener;

public interface BooleanResultListener
{
	void onResult(boolean result, String failedMessage);
}
