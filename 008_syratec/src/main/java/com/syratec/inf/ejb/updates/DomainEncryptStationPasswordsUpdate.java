/*
 * Encrypts the current domain's station passwords by passing its domain id to
 * EncryptStationPasswordsHandler. setDataSource must be called before run, because run hands the
 * field to the handler as it is.
 */
package com.syratec.inf.ejb.updates;

import javax.sql.DataSource;

public class DomainEncryptStationPasswordsUpdate extends LocalDomainUpdater {

    DataSource dataSource;

    public static DomainEncryptStationPasswordsUpdate get() {
        return new DomainEncryptStationPasswordsUpdate();
    }

    public DomainEncryptStationPasswordsUpdate() {
        super(false, false);
    }

    @Override
    public void run() throws Throwable {
        EncryptStationPasswordsHandler.get()
                .setDataSource(dataSource)
                .encrypt(domain.domainId);
    }

    public DomainEncryptStationPasswordsUpdate setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
        return this;
    }
}
