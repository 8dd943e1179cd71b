package app.plugin.base;

import dhq__.host.Host;

public class DefaultBinding extends BaseBinding {

    /**
     * Passes null as the first host and the given host as the second.
     */
    public DefaultBinding(Host host) {
        super(null, host);
    }
}
