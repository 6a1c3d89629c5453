/*
 * Local entity view of an agent group keyed by Long, exposing its name and full value.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityLocal;

public interface AgentGroupLocal extends EntityLocal<Long> {

    public Long getId();

    public String getName();

    public void setName(String name);

    public AgentGroupFullValue getAgentGroupFullValue();

    public void setAgentGroupFullValue(AgentGroupFullValue value);

}
