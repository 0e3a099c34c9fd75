// Stand-in for the Umeng analytics SDK (analytics service): accepts the calls and sends nothing.
package com.umeng.analytics;

import android.content.Context;

/**
 * Empty bodies: unlike Umeng's SDK, nothing is recorded.
 */
public class MobclickAgent {
	public static void onEvent(Context context, String eventId, String label) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onError(Context context, String appKey) {
	}
}
