/*
 * Static flag that CallStateListener sets and isInCall reads. It is false until the first call
 * state arrives.
 */
package com.tallatix.phone;

import android.content.Context;

/**
 * The call state last reported to CallStateListener.
 */
public class	CallState {
	static boolean	inCall = false;

	public static boolean	isInCall(Context context) {
		return inCall;
	}
}
