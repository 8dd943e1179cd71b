package app.proxy;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.logging.Logger;

import dhq__.x5.b;

/**
 * Supplies connections for the interface it implements; the only choice made here is whether to
 * route through a proxy.
 */
public class ProxyConnectionFactory implements b.a {
    private static final Logger log = Logger
            .getLogger(ProxyConnectionFactory.class.getName());

    public Proxy proxy = null;

    @Override
    public HttpURLConnection a(URL url) throws IOException {
        // A null proxy means the default system routing, not a direct connection.
        if (proxy != null)
            return (HttpURLConnection) url.openConnection(proxy);
        else
            return (HttpURLConnection) url.openConnection();
    }
}
