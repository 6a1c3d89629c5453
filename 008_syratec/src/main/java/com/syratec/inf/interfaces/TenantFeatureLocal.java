/*
 * EJB local view of a tenant feature, giving its id, name and partitions and an isOf test against
 * a TenantFeature.
 */
package com.syratec.inf.interfaces;

import com.syratec.inf.acct.interfaces.TenantFeature;

import java.util.Collection;

import javax.ejb.EJBLocalObject;

public interface TenantFeatureLocal
    extends EJBLocalObject {

    public Long getId();

    public String getName();

    public Collection getPartitions();

    public boolean isOf(TenantFeature tenantFeature);
}
