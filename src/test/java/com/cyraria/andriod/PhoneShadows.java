package com.cyraria.andriod;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part (src/test/resources/robolectric.properties names these): as on a phone, TabActivity, TabHost
 * and TabSpec run the platform's own code (Robolectric's shadows start no tab content), and a hosted activity's
 * getParent() is the group that hosts it.
 */
public class PhoneShadows {
	@Implements(Activity.class)
	public static class RealActivity extends ShadowActivity {
		@RealObject
		Activity self;

		@Implementation
		protected Activity getParent() {
			return ReflectionHelpers.getField(self, "mParent");
		}
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends RealActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
