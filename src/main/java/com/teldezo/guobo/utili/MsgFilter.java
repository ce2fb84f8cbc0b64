/*
 * Tells whether a message begins with a given prefix; a null message gives false.
 */
package com.teldezo.guobo.utili;

public class MsgFilter {
	private static final String TAG = "MsgFilter";

	public static boolean filter(String msg, String head) {
		if (msg == null)
			return false;
		return msg.startsWith(head);
	}

}
