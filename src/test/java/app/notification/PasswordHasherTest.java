/*
 * Checks the PIN hasher through its public calls only. A hash accepts just the PIN it was made
 * from, gets a new salt each time and starts with its iteration count. A hash built by hand with
 * 1000 iterations still validates.
 */
package app.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PasswordHasherTest {

    @Test
    public void hashOfPinValidatesThatPinOnly() throws Exception {
        String stored = PasswordHasher.createHash("4821");

        assertTrue(PasswordHasher.validatePassword("4821", stored));
        assertFalse(PasswordHasher.validatePassword("4822", stored));
        // Each hash has its own salt.
        assertNotEquals(stored, PasswordHasher.createHash("4821"));
    }

    @Test
    public void newHashesTakeAHundredThousandIterationsAndOldOnesStillValidate() throws Exception {
        assertEquals("100000", PasswordHasher.createHash("4821").split(":")[0]);

        byte[] salt = new byte[24];
        // Builds a hash in the stored layout by hand: iteration count, hex salt and hex 24-byte
        // PBKDF2 output, joined by colons.
        String old = "1000:" + PasswordHasher.toHex(salt) + ":" + PasswordHasher.toHex(PasswordHasher.pbkdf2("4821".toCharArray(), salt, 1000, 24));
        assertTrue(PasswordHasher.validatePassword("4821", old));
        assertFalse(PasswordHasher.validatePassword("4822", old));
    }
}
