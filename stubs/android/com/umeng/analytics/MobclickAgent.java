// Stand-in for the UMeng analytics SDK, which no registry serves: only the members the app calls, doing nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	private MobclickAgent() {
	}

	/** Reports an error message to the analytics service (here: dropped). */
	public static void reportError(Context context, String error) {
	}
}
