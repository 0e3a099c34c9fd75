/*
 * Checks, under Robolectric, that the message-service and roster helpers find and change only the
 * rows that match their keys. One test saves a card entry and looks it up by user and type. The
 * other saves two friends and replaces the avatar of one of them. Both tests run after setUp
 * clears the static DBHelper.db.
 */
package com.cyraria.andriod.activity.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyraria.andriod.activity.db.helper.DBHelper;
import com.cyraria.andriod.activity.db.helper.MessageServiceDBHelper;
import com.cyraria.andriod.activity.db.helper.RosterDBHelper;
import com.cyraria.andriod.util.DWConstants;
import com.cyraria.openfire.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rows found and changed in the phone's tables. */
@RunWith(RobolectricTestRunner.class)
public class TableRulesTest {

	@Before
	public void setUp() {
		// Clearing the shared static handle before each test keeps one test's database state from
		// carrying into the next.
		DBHelper.db = null;
	}

	/** A saved card number is found for its user and type, and only there. */
	@Test
	public void savedCardIsFound() {
		MessageServiceDBHelper saved = new MessageServiceDBHelper(RuntimeEnvironment.getApplication(), "MessageServiceDBHelper",
				null, DWConstants.SQLite_VERSION);
		saved.sava("alice", "1", "7", "3");
		// The saved row is for user "alice" with type "1", and this lookup uses the same keys.
		assertTrue(saved.loadAll("alice", "1", "7"));
		// Only the type changes here ("2" instead of "1"), so a miss shows that the type is part
		// of the match.
		assertFalse(saved.loadAll("alice", "2", "7"));
		// Only the user changes here, so a miss shows that the user is part of the match.
		assertFalse(saved.loadAll("bob", "1", "7"));
	}

	/** A friend's new avatar is his alone. */
	@Test
	public void avatarGoesToOneFriend() {
		RosterDBHelper rosters = new RosterDBHelper(RuntimeEnvironment.getApplication(), "rosterDBHelper", null,
				DWConstants.SQLite_VERSION);
		for (String name : new String[] { "bob", "carol" }) {
			User user = new User();
			user.setUsername(name);
			user.setImageString("old");
			rosters.save(user);
		}
		// Carol still reads "old" after this call, so the update has to be keyed by username
		// rather than applied to every row.
		rosters.setRosterImgage("bob", "new");
		assertEquals("new", rosters.getRosterImage("bob"));
		assertEquals("old", rosters.getRosterImage("carol"));
	}
}
