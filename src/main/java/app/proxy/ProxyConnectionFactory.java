/*
 * Hands out HttpURLConnections for the Cloudant HTTP client, going through an HTTP proxy once
 * setProxy has run and directly before that.
 */
package app.proxy;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.util.logging.Logger;

import com.cloudant.http.HttpConnection;

public class ProxyConnectionFactory implements HttpConnection.HttpUrlConnectionFactory {
    private static final Logger log = Logger
            .getLogger(ProxyConnectionFactory.class.getName());

    /**
     * Null until setProxy runs, so openConnection connects directly.
     */
    public Proxy proxy = null;

    @Override
    public HttpURLConnection openConnection(URL url) throws IOException {
        if (proxy != null)
            return (HttpURLConnection) url.openConnection(proxy);
        else
            return (HttpURLConnection) url.openConnection();
    }

    @Override
    public void setProxy(URL proxyUrl) {
        // Only host and port are taken from the URL; a URL without an explicit port gives -1,
        // which InetSocketAddress rejects.
        proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyUrl.getHost(), proxyUrl.getPort()));
    }

    @Override
    public void setProxyAuthentication(PasswordAuthentication passwordAuthentication) {
        // The proxy here takes no credentials.
    }
}
