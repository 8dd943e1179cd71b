// Stand-in for Wultra SSL pinning (com.wultra.android:sslpinning), which is not served here: where
// the signed fingerprint list is fetched and the public key that signs it.
package com.wultra.android.sslpinning;

import java.net.URL;

public class CertStoreConfiguration {

    public final URL serviceUrl;
    public final byte[] publicKey;
    public final String identifier;

    private CertStoreConfiguration(URL serviceUrl, byte[] publicKey, String identifier) {
        this.serviceUrl = serviceUrl;
        this.publicKey = publicKey;
        this.identifier = identifier;
    }

    /**
     * The library's builder has more settings than these three.
     */
    public static class Builder {
        private final URL serviceUrl;
        private final byte[] publicKey;
        private String identifier;

        public Builder(URL serviceUrl, byte[] publicKey) {
            this.serviceUrl = serviceUrl;
            this.publicKey = publicKey;
        }

        public Builder identifier(String identifier) {
            this.identifier = identifier;
            return this;
        }

        public CertStoreConfiguration build() {
            return new CertStoreConfiguration(serviceUrl, publicKey, identifier);
        }
    }
}
