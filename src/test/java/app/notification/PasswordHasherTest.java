package app.notification;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PasswordHasherTest {

    @Test
    public void hashOfPinValidatesThatPinOnly() throws Exception {
        String stored = PasswordHasher.createHash("4821");

        assertTrue(PasswordHasher.validatePassword("4821", stored));
        // A PIN just one digit off must not validate against the stored hash.
        assertFalse(PasswordHasher.validatePassword("4822", stored));
        // Each hash has its own salt.
        assertNotEquals(stored, PasswordHasher.createHash("4821"));
    }
}
