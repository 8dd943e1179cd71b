// Stand-in for Wultra SSL pinning (com.wultra.android:sslpinning), which is not served here. It
// fetches the signed fingerprint list ({"fingerprints":[{name, fingerprint, expires, signature}]})
// from the configured URL, keeps the entries whose ECDSA P-256 signature over
// "name&fingerprint&expires" checks out against the configured public key, and matches a server
// certificate by its common name and SHA-256 fingerprint. The list is held in memory only.
package com.wultra.android.sslpinning;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CertStore {

    private static final class Fingerprint {
        final String name;
        final byte[] sha256;
        final long expires;

        Fingerprint(String name, byte[] sha256, long expires) {
            this.name = name;
            this.sha256 = sha256;
            this.expires = expires;
        }
    }

    private final CertStoreConfiguration configuration;
    private volatile List<Fingerprint> fingerprints = new ArrayList<>();

    public CertStore(CertStoreConfiguration configuration, Context context) {
        this.configuration = configuration;
    }

    public static CertStore createDefault(CertStoreConfiguration configuration, Context context) {
        return new CertStore(configuration, context);
    }

    public void update(final UpdateMode mode, final UpdateObserver observer) {
        // Only DIRECT or SILENT is picked here, so every call starts a fetch. The library instead
        // reports NO_UPDATE and skips the request while its stored list is still fresh.
        final UpdateType type = (mode == UpdateMode.FORCED || validFingerprints().isEmpty())
                ? UpdateType.DIRECT : UpdateType.SILENT;
        observer.onUpdateStarted(type);
        new Thread(new Runnable() {
            @Override
            public void run() {
                observer.onUpdateFinished(type, fetch());
            }
        }, "CertStore-update").start();
    }

    public ValidationResult validateCertificate(X509Certificate certificate) {
        List<Fingerprint> valid = validFingerprints();
        if (valid.isEmpty()) {
            return ValidationResult.EMPTY;
        }
        try {
            String commonName = null;
            for (String part : certificate.getSubjectX500Principal().getName().split(",")) {
                if (part.trim().startsWith("CN=")) {
                    commonName = part.trim().substring(3);
                }
            }
            byte[] sha256 = MessageDigest.getInstance("SHA-256").digest(certificate.getEncoded());
            for (Fingerprint fingerprint : valid) {
                if (fingerprint.name.equals(commonName) && Arrays.equals(fingerprint.sha256, sha256)) {
                    return ValidationResult.TRUSTED;
                }
            }
        } catch (Exception e) {
            return ValidationResult.UNTRUSTED;
        }
        return ValidationResult.UNTRUSTED;
    }

    private List<Fingerprint> validFingerprints() {
        long now = System.currentTimeMillis() / 1000;
        List<Fingerprint> valid = new ArrayList<>();
        for (Fingerprint fingerprint : fingerprints) {
            if (fingerprint.expires > now) {
                valid.add(fingerprint);
            }
        }
        return valid;
    }

    private UpdateResult fetch() {
        String body;
        try {
            HttpURLConnection connection = (HttpURLConnection) configuration.serviceUrl.openConnection();
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                body = new String(out.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return UpdateResult.NETWORK_ERROR;
        }
        try {
            PublicKey key = publicKey(configuration.publicKey);
            JSONArray entries = new JSONObject(body).getJSONArray("fingerprints");
            List<Fingerprint> loaded = new ArrayList<>();
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                String name = entry.getString("name");
                String fingerprint = entry.getString("fingerprint");
                long expires = entry.getLong("expires");
                Signature signature = Signature.getInstance("SHA256withECDSA");
                signature.initVerify(key);
                signature.update((name + "&" + fingerprint + "&" + expires).getBytes(StandardCharsets.UTF_8));
                if (!signature.verify(Base64.decode(entry.getString("signature"), Base64.NO_WRAP))) {
                    return UpdateResult.INVALID_SIGNATURE;
                }
                loaded.add(new Fingerprint(name, Base64.decode(fingerprint, Base64.NO_WRAP), expires));
            }
            fingerprints = loaded;
        } catch (Exception e) {
            return UpdateResult.INVALID_DATA;
        }
        return validFingerprints().isEmpty() ? UpdateResult.STORE_IS_EMPTY : UpdateResult.OK;
    }

    /** The key is an uncompressed P-256 point: 0x04, then X and Y of 32 bytes each. */
    private static PublicKey publicKey(byte[] point) throws Exception {
        AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
        parameters.init(new ECGenParameterSpec("secp256r1"));
        ECPoint w = new ECPoint(new BigInteger(1, Arrays.copyOfRange(point, 1, 33)),
                new BigInteger(1, Arrays.copyOfRange(point, 33, 65)));
        return KeyFactory.getInstance("EC").generatePublic(
                new ECPublicKeySpec(w, parameters.getParameterSpec(ECParameterSpec.class)));
    }
}
