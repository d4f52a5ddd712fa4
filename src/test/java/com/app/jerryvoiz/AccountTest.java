/*
 * Writes an account through the content provider, reads it back by row id, then updates it. The
 * checks cover whether fields survive the round trip and whether a field cleared in an update
 * stays cleared.
 */
package com.app.jerryvoiz;

import static com.app.jerryvoiz.AppRun.app;
import static org.junit.Assert.*;

import android.content.ContentUris;

import com.app.jerryvoiz.api.SipProfile;
import com.app.jerryvoiz.db.DBProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Test
	public void accountWrittenThroughTheProviderReadsBackEqual() {
		// With no row stored yet, getProfileFromDbId returns a profile whose id is -1.
		assertEquals(-1, SipProfile.getProfileFromDbId(app(), 1, DBProvider.ACCOUNT_FULL_PROJECTION).id);

		SipProfile account = new SipProfile();
		// The chained assignment sets display_name and username to the same "1001".
		account.display_name = account.username = "1001";
		account.data = "pw";
		account.acc_id = "555<sip:1001@10.0.0.1>";
		account.reg_uri = "sip:10.0.0.1";
		account.proxies = new String[] { "sip:proxy.one", "sip:proxy.two" };
		account.rtp_port = 4100;
		// The first insert into the empty table gets row id 1, which the later reads and the
		// update address.
		assertEquals(1, ContentUris.parseId(app().getContentResolver().insert(SipProfile.ACCOUNT_URI, account.getDbContentValues())));

		SipProfile read = SipProfile.getProfileFromDbId(app(), 1, DBProvider.ACCOUNT_FULL_PROJECTION);
		assertEquals("555<sip:1001@10.0.0.1>", read.acc_id);
		// The proxies array comes back with the same entries in the same order.
		assertArrayEquals(account.proxies, read.proxies);
		assertEquals(4100, read.rtp_port);

		// Clearing proxies and changing data on the read copy, then updating row 1, must store
		// null proxies and the new data, while username keeps "1001".
		read.proxies = null;
		read.data = "new";
		assertEquals(1, app().getContentResolver().update(ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE, 1),
				read.getDbContentValues(), null, null));
		SipProfile updated = SipProfile.getProfileFromDbId(app(), 1, DBProvider.ACCOUNT_FULL_PROJECTION);
		assertNull(updated.proxies);
		assertEquals("new", updated.data);
		assertEquals("1001", updated.username);
		// Only one row was written, so id 2 is absent.
		assertEquals(-1, SipProfile.getProfileFromDbId(app(), 2, DBProvider.ACCOUNT_FULL_PROJECTION).id);
	}
}
