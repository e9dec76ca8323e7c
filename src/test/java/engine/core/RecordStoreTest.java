/*
 * Checks that a string written with RecordStore.write under a store name and record number is read
 * back after a fresh MyMidlet is built, and that an unwritten record or an unused store name
 * yields null.
 */
package engine.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import work.mainmy.MyMidlet;

@RunWith(RobolectricTestRunner.class)
public class RecordStoreTest {

	@Test
	public void aRecordIsReadBackAfterReopeningAndAMissingRecordIsNull() {
		MyMidlet.instance = Robolectric.buildActivity(MyMidlet.class).get();
		RecordStore.write("PET_OL_SystemSet_MY", 1, "0|1|0|1");

		// A new activity, as after a restart; the store is opened again from its files.
		MyMidlet.instance = Robolectric.buildActivity(MyMidlet.class).get();
		assertEquals("0|1|0|1", RecordStore.read("PET_OL_SystemSet_MY", 1));
		assertNull(RecordStore.read("PET_OL_SystemSet_MY", 2));
		assertNull(RecordStore.load("PET_OL_AutoAdd_MY", 1));
	}
}
