package dhq__.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import org.junit.Test;

public class ZipDecryptorTest {

    @Test
    public void dataComesBackOnlyWithTheSamePassword() throws Exception {
        byte[] plain = "%PDF-1.4 some file body".getBytes(StandardCharsets.UTF_8);
        ZipDecryptor decryptor = new ZipDecryptor();

        byte[] sealed = decryptor.encryptData(plain, "secret".toCharArray());

        assertFalse(Arrays.equals(plain, Arrays.copyOfRange(sealed, sealed.length - plain.length, sealed.length)));
        assertArrayEquals(plain, decryptor.decryptData(sealed, "secret".toCharArray()));
        try {
            decryptor.decryptData(sealed, "other".toCharArray());
            fail("a wrong password must not decrypt");
        } catch (GeneralSecurityException expected) {
        }
    }
}
