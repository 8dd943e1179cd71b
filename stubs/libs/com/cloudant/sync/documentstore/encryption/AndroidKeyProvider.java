// Stand-in for cloudant-sync-datastore-android's AndroidKeyProvider, which is not served here (only
// the core is): gives a 256-bit key derived with PBKDF2 from the password, salted with the
// identifier, instead of the library's key kept in SharedPreferences.
package com.cloudant.sync.documentstore.encryption;

import android.content.Context;

import java.nio.charset.StandardCharsets;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class AndroidKeyProvider implements KeyProvider {

    private final String password;
    private final String identifier;

    /**
     * Context is ignored; the key comes from password and identifier only.
     */
    public AndroidKeyProvider(Context context, String password, String identifier) {
        this.password = password;
        this.identifier = identifier;
    }

    @Override
    public EncryptionKey getEncryptionKey() {
        try {
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(),
                    identifier.getBytes(StandardCharsets.UTF_8), 10000, 256);
            return new EncryptionKey(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(spec).getEncoded());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
