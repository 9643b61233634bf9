package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stores keep values as salt]iv]ciphertext tokens made with a passphrase (algorithm names from the native stand-in). */
@RunWith(RobolectricTestRunner.class)
public class StringEncryptionTest {

    @Test
    public void tokenDecryptsBackToThePlainText() {
        String token = StringEncryption.encrypt("ann@example.com", "device-passphrase");
        assertEquals(3, token.split("]").length);
        assertNotEquals(token, StringEncryption.encrypt("ann@example.com", "device-passphrase"));
        assertEquals("ann@example.com", StringEncryption.decrypt(token, "device-passphrase"));
    }

    @Test
    public void tokenWithoutThreePartsIsRefused() {
        assertThrows(IllegalArgumentException.class, () -> StringEncryption.decrypt("c2FsdA==]aXY=", "device-passphrase"));
    }
}
