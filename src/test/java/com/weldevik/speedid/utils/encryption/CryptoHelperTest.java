/*
 * Checks CryptoHelper. Encrypting and then decrypting must return the input, with the default key
 * and with an explicit one. The one-argument decrypt must throw on text that is not a cipher text
 * of the default key.
 */
package com.weldevik.speedid.utils.encryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoHelperTest {

    @Test
    public void roundTrip() throws Exception {
        String payload = "{\"siteId\":\"7\",\"tanggal\":\"2024-12-06\"}";
        String sealed = CryptoHelper.encrypt(CryptoHelper.KEY_QR, payload);
        assertNotEquals(payload, sealed);
        // Two encryptions of the same payload must differ, so the output is not a fixed function
        // of key and text.
        assertNotEquals(sealed, CryptoHelper.encrypt(CryptoHelper.KEY_QR, payload));
        // The one-argument decrypt must open text sealed with KEY_QR.
        assertEquals(payload, CryptoHelper.decrypt(sealed));
        assertEquals("budi@mail.example", CryptoHelper.decrypt("YOUR_EMAIL_ENCRYPTION_KEY",
                CryptoHelper.encrypt("YOUR_EMAIL_ENCRYPTION_KEY", "budi@mail.example")));
    }

    @Test
    public void textThatIsNotItsCipherTextFails() throws Exception {
        String sealed = CryptoHelper.encrypt("YOUR_ENCRYPTION_KEY", "12");
        for (String text : new String[]{"https://example.org/office/7", "QUJDREVGR0hJSktMTU5PUFFSU1RVVldYWVo=", sealed}) {
            try {
                CryptoHelper.decrypt(text);
                // fail throws AssertionError, which is an Error, not an Exception, so the catch
                // below does not swallow a decrypt that wrongly succeeds.
                fail("decrypted " + text);
            } catch (Exception expected) {
                // not a cipher text of KEY_QR
            }
        }
    }
}
