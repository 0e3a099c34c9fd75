/*
 * Round-trips one user through CurrentUserDBHelper. saveCurrentUser on one helper writes the user
 * under the database name "currentUserDBHelper", and a second helper opened on that same name
 * reads it back. What is checked therefore comes through a helper other than the one that wrote
 * it.
 */
package com.cyraria.andriod.activity.db;

import static org.junit.Assert.assertEquals;

import com.cyraria.andriod.activity.db.helper.CurrentUserDBHelper;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.openfire.model.User;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The signed-in user as LoginXMPPClient stores it and the screens read it back.
 */
@RunWith(RobolectricTestRunner.class)
public class CurrentUserDBHelperTest {

	@Test
	public void savedUserReadsBackWithDatesAndNumbers() throws Exception {
		User user = new User();
		user.setUid(7);
		user.setUsername("dev1");
		user.setName("guest");
		user.setSex(1);
		// The birthday carries a time of day down to the second, so the equality check below fails
		// if storage keeps only the date or drops the seconds.
		user.setBirthday(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("1990-02-03 04:05:06"));
		user.setLevelPoint(12);
		user.setMedal(2);
		user.setManor(3);

		new CurrentUserDBHelper(RuntimeEnvironment.getApplication(), "currentUserDBHelper", null,
				DWConstants.SQLite_VERSION).saveCurrentUser(user, "pw", "1");
		CurrentUserDBHelper helper = new CurrentUserDBHelper(RuntimeEnvironment.getApplication(),
				"currentUserDBHelper", null, DWConstants.SQLite_VERSION);
		User read = helper.getCurrentUser();

		assertEquals(Integer.valueOf(7), read.getUid());
		assertEquals("dev1", read.getUsername());
		assertEquals(user.getBirthday(), read.getBirthday());
		assertEquals(Integer.valueOf(12), read.getLevelPoint());
		assertEquals(Integer.valueOf(3), read.getManor());
		// getCurrentUid and getCurrentUserPwd read the same saved row: the uid comes from the
		// user, and the password from the second argument of saveCurrentUser.
		assertEquals(7, helper.getCurrentUid());
		assertEquals("pw", helper.getCurrentUserPwd());
	}
}
