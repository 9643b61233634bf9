package app.digest;

import static org.junit.Assert.assertEquals;

import org.apache.commons.codec.binary.Hex;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A string is digested as its UTF-8 bytes. */
@RunWith(RobolectricTestRunner.class)
public class DigestUtilsTest {

    @Test
    public void stringsAreDigestedAsUtf8() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Hex.encodeHexString(DigestUtils.md5OfString("abc")));
        assertEquals("4a99557e4033c3539de2eb65472017cad5f9557f7a0625a09f1c3f6e2ba69c4c",
                Hex.encodeHexString(DigestUtils.sha256OfString("\u00e9")));
    }
}
