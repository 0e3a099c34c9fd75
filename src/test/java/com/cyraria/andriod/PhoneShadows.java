/*
 * Registers shadows that override almost nothing, so the platform's own activity, group, tab and
 * tab host code runs; only getParent and AbsSpinner.setSelection are replaced. Each shadow extends
 * the one for its superclass, so the Activity override also reaches groups and tab activities.
 */
package com.cyraria.andriod;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.widget.AbsSpinner;
import android.widget.Gallery;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

/**
 * The host's part (src/test/resources/robolectric.properties names these): as on a phone, TabActivity, TabHost
 * and TabSpec run the platform's own code (Robolectric's shadows start no tab content), and a hosted activity's
 * getParent() is the group that hosts it; a gallery reports its selection after layout.
 */
public class PhoneShadows {
	@Implements(Activity.class)
	public static class RealActivity extends ShadowActivity {
		@RealObject
		Activity self;

		@Implementation
		protected Activity getParent() {
			// mParent is read directly from the real object instead of going through Robolectric's
			// own answer.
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

	/** As on a phone, a gallery's setSelection reports the selected view after layout, not at once with none. */
	@Implements(AbsSpinner.class)
	public static class PhoneSpinner extends ShadowAbsSpinner {
		@RealObject
		AbsSpinner real;

		@Implementation
		protected void setSelection(int position) {
			// The @Direct reflector calls the real AbsSpinner.setSelection and bypasses
			// ShadowAbsSpinner's handling.
			Reflector.reflector(SpinnerReflector.class, real).setSelection(position);
		}
	}

	/**
	 * Gallery needs its own shadow entry for the override to apply to it.
	 */
	@Implements(Gallery.class)
	public static class PhoneGallery extends PhoneSpinner {
	}

	/**
	 * Reflector for reaching AbsSpinner's real methods from a shadow.
	 */
	@ForType(AbsSpinner.class)
	interface SpinnerReflector {
		@Direct
		void setSelection(int position);
	}
}
