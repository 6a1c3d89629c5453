/*
 * Handle for one stored set of file-transfer credentials, where each getter and setter reads or
 * writes the entity that getEntity returns for this handle's key. setCredentials is the only
 * method here that needs the current session, which it passes on so the entity can take a whole
 * FTCredentials object at once.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.FileTransferCredentialsLocal;
import com.syratec.datamodel.entities.customer.FileTransferCredentials;
import com.syratec.datamodel.entities.customer.SecurityKey;
import com.syratec.datamodel.impl.EntityLocalObject;
import com.syratec.inf.fileTransfer.common.FTCredentials;

import java.util.Set;

public class FileTransferCredentialsLocalImpl
        extends EntityLocalObject<FileTransferCredentials, FileTransferCredentialsLocal, Long>
        implements FileTransferCredentialsLocal {

    @Override
    public FTCredentials getCredentials() {
        return getEntity().getCredentials();
    }

    @Override
    public void setCredentials(FTCredentials ftCredentials) {
        // Unlike the single-field setters below, this replaces the credentials as a whole and
        // gives the entity the current session.
        getEntity().setCredentials(ftCredentials, getCurrentSession());
    }

    @Override
    public Long getDomainId() {
        return getEntity().getDomainId();
    }

    @Override
    public Long getFlags() {
        return getEntity().getFlags();
    }

    @Override
    public String getHost() {
        return getEntity().getHost();
    }

    @Override
    public String getIdentityName() {
        return getEntity().getIdentityName();
    }

    @Override
    public String getPassword() {
        // The password is returned as the entity holds it; no secret store is read here.
        return getEntity().getPassword();
    }

    @Override
    public Integer getPort() {
        return getEntity().getPort();
    }

    @Override
    public FTCredentials.Protocol getProtocol() {
        return getEntity().getProtocol();
    }

    @Override
    public Set<SecurityKey> getSecurityKeys() {
        return getEntity().getSecurityKeys();
    }

    @Override
    public boolean getUseIdentities() {
        return getEntity().getUseIdentities();
    }

    @Override
    public String getUser() {
        return getEntity().getUser();
    }

    @Override
    public void setDomainId(Long value) {
        getEntity().setDomainId(value);
    }

    @Override
    public void setFlags(Long value) {
        getEntity().setFlags(value);
    }

    @Override
    public void setHost(String value) {
        getEntity().setHost(value);
    }

    @Override
    public void setPassword(String value) {
        getEntity().setPassword(value);
    }

    @Override
    public void setPort(Integer value) {
        getEntity().setPort(value);
    }

    @Override
    public void setProtocol(FTCredentials.Protocol value) {
        getEntity().setProtocol(value);
    }

    @Override
    public void setSecurityKeys(Set<SecurityKey> value) {
        // Sets the given key set on the entity; unlike create in the home, no secret is written to
        // the store for these keys here.
        getEntity().setSecurityKeys(value);
    }

    @Override
    public void setUseIdentities(boolean value) {
        getEntity().setUseIdentities(value);
    }

    @Override
    public void setUser(String value) {
        getEntity().setUser(value);
    }

}
