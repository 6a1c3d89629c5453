package com.syratec.cc.campaign.interfaces;

/**
 * Manages buffer sizes of registered resource requestors.
 */
public interface ResourceController {
    /**
     * Size a requestor gets before it asks for a specific amount.
     */
    int getDefaultBufferSize(ResourceRequestor objectRequestingSize);
    /**
     *
     * @param objectRequestingSize link to the object requesting a size
     * @param sizeRequested the amount of records/phone numbers to buffer
     * @return  actual amount of records able to buffer
     */
    public int requestBufferSize(ResourceRequestor objectRequestingSize, int sizeRequested);
    public void register(ResourceRequestor objectRequestingSize);
    public void unregister(ResourceRequestor objectRequestingSize);
    public void onReadRecordsToBuffer(ResourceRequestor objectRequestingSize);
}
