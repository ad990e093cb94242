/*
 * Round-trips values through SsoEncryptHelper, then checks that tampered text, non-token text and
 * empty text all fail to decrypt instead of yielding a value.
 */
package com.meltavan.sso.server.encrypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.meltavan.sso.server.model.SsoToken;

public class SsoEncryptHelperTest {

	@Test
	public void cookieTokenCarriesWhatTheFilterCompares() throws Exception {
		SsoToken token = new SsoToken();
		token.setUid("u1");
		token.setClientIP("127.0.0.1");
		token.setCreateMsec(1700000000000L);
		token.setLastMsec(1700000000001L);
		String cookie = SsoEncryptHelper.encryptSsoToken(token);
		// The character class is the URL-safe Base64 alphabet without '=', so the cookie holds no
		// '+', '/' or padding.
		assertTrue(cookie, cookie.matches("[A-Za-z0-9_-]+"));
		SsoToken back = SsoEncryptHelper.decryptCookieToken(cookie);
		assertEquals("u1", back.getUid());
		assertEquals("127.0.0.1", back.getClientIP());
		// clientUA was never set, so null must survive encryption and parsing rather than come
		// back as some other value.
		assertNull(back.getClientUA());
		assertEquals(1700000000000L, back.getCreateMsec());
		assertEquals(1700000000001L, back.getLastMsec());
	}

	@Test
	public void alteredOrGarbageInputThrows() throws Exception {
		String resfuc = SsoEncryptHelper.encrypt("u1");
		assertEquals("u1", SsoEncryptHelper.decryptResfuc(resfuc));
		// Character 10 lies within the first 16 Base64 characters, which encode the 12-byte IV.
		// Changing it alters the IV, so the GCM tag check must reject the text.
		String altered = resfuc.substring(0, 10) + (resfuc.charAt(10) == 'A' ? 'B' : 'A') + resfuc.substring(11);
		for (String bad : new String[] { altered, "garbage", "" }) {
			try {
				SsoEncryptHelper.decryptResfuc(bad);
				// fail throws an AssertionError, which is not an Exception, so the empty catch
				// below does not hide a successful decrypt.
				fail("decrypted " + bad);
			} catch (Exception expected) {
			}
		}
	}
}
