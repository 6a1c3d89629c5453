package com.syratec.telecom;

import java.net.InetSocketAddress;

/**
 * A channel with network addresses of its own.
 */
public interface InetChannel {

    /**
     * A separate interface: a Channel reference gives no addresses without a cast.
     */
    InetSocketAddress getLocalAddress();

    InetSocketAddress getRemoteAddress();
}
