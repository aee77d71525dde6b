/*
 * Runs DBManager on the application context. Two rows are inserted, then the first is found,
 * renamed, given a new password and deleted before the table is cleared. The second row is checked
 * after changes to the first, showing that updates and deletes touch only the matching uid.
 */
package com.belnevel.smartbell.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.SQLException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local doorbell table (doorbell1.db). */
@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

	@Test
	public void storesFindsChangesAndDeletesADoorbell() {
		DBManager db = new DBManager(RuntimeEnvironment.getApplication());
		db.insert("ABCDEFGHIJKLMNOPQRST", "Front door", "secret1");
		db.insert("BBCDEFGHIJKLMNOPQRST", "Back door", "secret2");

		Doorbell found = db.selectDoorbellByuid("ABCDEFGHIJKLMNOPQRST");
		assertEquals("Front door", found.name);
		assertEquals("secret1", found.password);

		db.xiugainame("ABCDEFGHIJKLMNOPQRST", "Gate");
		db.xiugaimima("ABCDEFGHIJKLMNOPQRST", "secret3");
		found = db.selectDoorbellByuid("ABCDEFGHIJKLMNOPQRST");
		assertEquals("Gate", found.name);
		assertEquals("secret3", found.password);
		assertEquals("Back door", db.selectDoorbellByuid("BBCDEFGHIJKLMNOPQRST").name);

		// A second insert with an existing uid must throw SQLException; reaching the
		// AssertionError means a duplicate was stored.
		try {
			db.insert("ABCDEFGHIJKLMNOPQRST", "Again", "x");
			throw new AssertionError("a second row with the same uid was stored");
		} catch (SQLException expected) {
		}

		db.delete("ABCDEFGHIJKLMNOPQRST");
		assertNull(db.selectDoorbellByuid("ABCDEFGHIJKLMNOPQRST"));
		assertEquals("secret2", db.selectDoorbellByuid("BBCDEFGHIJKLMNOPQRST").password);

		// After clearAll, selectList returns an empty list rather than null.
		db.clearAll();
		assertTrue(db.selectList().isEmpty());
	}
}
