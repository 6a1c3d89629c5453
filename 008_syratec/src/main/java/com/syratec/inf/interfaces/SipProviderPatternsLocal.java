/*
 * Local EJB view of one provider dialing pattern: a match pattern, an output template, an order
 * position and the owning provider, plus whole-object get and set through
 * SipProviderPatternsValue.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

public interface SipProviderPatternsLocal extends EJBLocalObject {
	public Long getId();

	public String getEntityVersion();

	public String getPattern();

	public void setPattern(String value);

	public String getOutput();

	public void setOutput(String value);

	/**
	 * The order id is a primitive int, matching the value class, where it is the key compareTo
	 * sorts on.
	 */
	public int getOrderId();

	public void setOrderId(int value);

	public SipProviderLocal getSipProvider();

	public void setSipProvider(SipProviderLocal value);

	public SipProviderPatternsValue getSipProviderPatternsValue();

	public void setSipProviderPatternsValue(SipProviderPatternsValue value);
}
