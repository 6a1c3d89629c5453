/*
 * Local object that proxies a connector entity: each getter reads and each setter writes the
 * entity loaded through the generic base. Whole-connector views come back as light, classic or
 * advanced value objects.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.AdvancedConnectorValue;
import com.syratec.cc.interfaces.ConnectorLightValue;
import com.syratec.cc.interfaces.ConnectorLocal;
import com.syratec.cc.interfaces.ConnectorValue;
import com.syratec.datamodel.entities.customer.Connector;
import com.syratec.datamodel.impl.EntityLocalObject;

public class ConnectorLocalImpl
    extends EntityLocalObject<Connector, ConnectorLocal, Long>
    implements ConnectorLocal {

    public Long getId() {
        return this.getEntity().getId();
    }

    public Long getDomainId() {
        return this.getEntity().getDomainId();
    }

    /**
     * Flags are a primitive long passed through unchanged; no bit of it is interpreted here.
     */
    public long getFlags () {
        return this.getEntity().getFlags();
    }

    /**
     * Plain field setters such as this one change the entity directly without the session; only
     * the value-object setters below pass it.
     */
    public void setFlags (long flags) {
        this.getEntity().setFlags(flags);
    }

    public String getName() {
        return this.getEntity().getName();
    }

    public void setName(String name) {
        this.getEntity().setName(name);
    }

    public String getDescription() {
        return this.getEntity().getDescription();
    }

    public void setDescription(String description) {
        this.getEntity().setDescription(description);
    }

    public String getUrl() {
        return this.getEntity().getUrl();
    }

    public void setUrl(String url) {
        this.getEntity().setUrl(url);
    }

    public String getStartingConnectorMessage() {
        return this.getEntity().getStartingConnectorMessage();
    }

    public void setStartingConnectorMessage(String message) {
        this.getEntity().setStartingConnectorMessage(message);
    }

    public String getClassName() {
        return this.getEntity().getClassName();
    }

    public void setClassName(String className) {
        this.getEntity().setClassName(className);
    }

    /**
     * Three views of the same entity, light, classic and advanced, each built by the entity
     * itself.
     */
    public ConnectorLightValue getConnectorLightValue() {
        return this.getEntity().getConnectorLightValue();
    }

    public ConnectorValue getConnectorValue() {
        return this.getEntity().getConnectorValue();
    }

    /**
     * The current session goes with the value, unlike the home's create, which applies values with
     * a null session.
     */
    public void setConnectorValue(ConnectorValue value) {
        this.getEntity().setConnectorValue(this.getCurrentSession(), value);
    }

    public AdvancedConnectorValue getAdvancedConnectorValue() {
        return this.getEntity().getAdvancedConnectorValue();
    }

    /**
     * The advanced setter likewise hands the current session to the entity.
     */
    public void setAdvancedConnectorValue(AdvancedConnectorValue value) {
        this.getEntity().setAdvancedConnectorValue(this.getCurrentSession(), value);
    }
}
