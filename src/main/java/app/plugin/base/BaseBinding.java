package app.plugin.base;

import dhq__.host.Host;

/**
 * Takes two hosts but keeps neither; the constructor body is empty.
 */
public class BaseBinding implements Bindable {

    public BaseBinding(Host host1, Host host2) {

    }
}
