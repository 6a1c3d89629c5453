/*
 * Buffering object whose cache and buffer sizes can be read and whose buffer lifetime is set.
 */
package com.syratec.cc.campaign.interfaces;

public interface ResourceRequestor {

    public void setBuffersLifeTime(long lifetimeSeconds);

    public int getCacheSize();

    public int getMaximumBuffersSize();

    public int getBuffersCount();

}
