/*
 * Reads the platform SDK level as an int and shows long toasts.
 */
package com.teldezo.guobo.utili;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

public class Utili {

	public static int getSdkVersion() {
		return Integer.valueOf(Build.VERSION.SDK);
	}

	public static void showMsg(String msg, Context context) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}
}
