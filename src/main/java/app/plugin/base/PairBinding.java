package app.plugin.base;

import dhq__.host.Host;

/**
 * Forwards both hosts to BaseBinding in the same order.
 */
public class PairBinding extends BaseBinding {

    public PairBinding(Host host1, Host host2) {
        super(host1, host2);
    }
}
