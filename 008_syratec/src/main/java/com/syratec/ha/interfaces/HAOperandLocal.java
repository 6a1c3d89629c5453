/*
 * Local EJB view of one operand row, exposing its id, order, type and value, with bulk read and
 * write through HAOperandFullValue.
 */
package com.syratec.ha.interfaces;

import com.syratec.ha.OperandType;

import javax.ejb.EJBLocalObject;

public interface HAOperandLocal extends EJBLocalObject {
    public Long getId();

    public Long getOrder();

    public OperandType getType();

    public String getValue();

    public HAOperandFullValue getHAOperandFullValue();

    public void setHAOperandFullValue( HAOperandFullValue haoValue );
}
