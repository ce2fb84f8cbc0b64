/*
 * Splits a text command such as "play:a: b" with head ":" into the command "play" and the
 * arguments ["a", "b"].
 */
package com.teldezo.guobo.utili;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class Undecode {

	public static String getCommand(String msg, String head) {
		String command;
		int index = msg.indexOf(head);
		if (index == -1) {
			command = msg;
		} else {
			command = msg.substring(0, index);
		}
		return command;
	}

	public static List<String> getArguments(String msg, String head) {
		List<String> arguments;
		// Each character of head acts as a separate delimiter, and the first token is skipped as
		// the command.
		StringTokenizer st = new StringTokenizer(msg, head);
		if (st.hasMoreTokens())
			st.nextToken();
		int tokenCount = st.countTokens();
		arguments = new ArrayList<String>(tokenCount);
		while (st.hasMoreTokens()) {
			arguments.add(st.nextToken().trim());
		}
		Log.d("arguments", arguments.size() + "");
		return arguments;
	}
}
