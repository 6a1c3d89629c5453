package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

/**
 * Local EJB view of one inbound pattern that belongs to a sip provider.
 */
public interface SipProviderInboundPatternsLocal extends EJBLocalObject
{
    public Long getId();

    /**
     * Gets the value associated with the column 'entityVersion'
     * @return the value associated with the column 'entityVersion'
     */
    String getEntityVersion();

    /**
     * Gets the value associated with the column 'pattern'
     * @return the value associated with the column 'pattern'
     */
    String getPattern();

    /**
     * Sets the value associated with the column 'pattern'
     */
    public void setPattern(String pattern);


    /**
     * Gets the value associated with the column 'output'
     * @return the value associated with the column 'output'
     */
    String getOutput();

    /**
     * Sets the value associated with the column 'output'
     */
    public void setOutput(String output);


    /**
     * Gets the value associated with the column 'orderId'
     * @return the value associated with the column 'orderId'
     */
    int getOrderId();

    /**
     * Sets the value associated with the column 'orderId'
     */
    public void setOrderId(int orderId);


    com.syratec.inf.interfaces.SipProviderLocal getSipProvider();
    public void setSipProvider(com.syratec.inf.interfaces.SipProviderLocal sipProvider);



    /**
     * Returns a snapshot of the pattern, output and orderId columns.
     */
    SipProviderInboundPatternsValue getSipProviderInboundPatternsValue();

    /**
     * Set the associated value object to the specified value.
     * @param otherValue Value to set
     */
    void setSipProviderInboundPatternsValue(SipProviderInboundPatternsValue otherValue);


}
