/*
 * Looks up entity locals through LocalHomes finders, by name or by id. The domain-host lookup
 * falls back to the current host and rethrows lookup failures unchecked. Every other getter logs a
 * warning on FinderException and returns null, so callers must null-check the result. No state is
 * kept between calls; each call fetches the home again.
 */
package com.syratec.rr.util;

import com.syratec.inf.acct.interfaces.AccountLocal;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.CodecProfileLocal;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.DomainTypeLocal;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.GeoDatasetLocal;
import com.syratec.inf.interfaces.LoggingProjectLocal;
import com.syratec.inf.interfaces.NASLocal;
import com.syratec.inf.interfaces.PartitionLocal;

import javax.ejb.FinderException;
import javax.naming.NamingException;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang.StringUtils;

@Slf4j
public class HomesSupporter {

    /**
     * A null or empty coreHostName selects the domain host of the host this code runs on;
     * otherwise the host is found by name. A naming or finder failure is rethrown as
     * RuntimeException instead of returning null.
     */
    public DomainHostLocal getDomainHost(String coreHostName) {
        try {
            return StringUtils.isEmpty(coreHostName) ?
                    EJBUtils.getThisHost(true).getDomainHost() :
                    LocalHomes.getDomainHostHome(true).findByName(coreHostName);
        } catch (NamingException | FinderException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Domain and partition are fetched with findById; a missing row yields null plus a warning,
     * not an exception.
     */
    public DomainLocal getDomain(long domainId) {
        try {
            return LocalHomes.getDomainHome(true).findById(domainId);
        } catch (FinderException e) {
            log.warn("Domain with id {} not found, exception: {}", domainId, e);
            return null;
        }
    }

    public PartitionLocal getPartition(long partitionId) {
        try {
            return LocalHomes.getPartitionHome(true).findById(partitionId);
        } catch (FinderException e) {
            log.warn("Partition with id {} not found, exception: {}", partitionId, e);
            return null;
        }
    }

    /**
     * From here on each getter uses findByPrimaryKey on a home fetched with false; a
     * FinderException turns into null with a warning.
     */
    public CodecProfileLocal getCodecProfile(long codecProfileId) {
        try {
            return LocalHomes.getCodecProfileHome(false).findByPrimaryKey(codecProfileId);
        } catch (FinderException e) {
            log.warn("Codec Profile with id {} not found, exception: {}", codecProfileId, e);
            return null;
        }
    }

    public DomainTypeLocal getDomainType(Long domainTypeId) {
        try {
            return LocalHomes.getDomainTypeHome(false).findByPrimaryKey(domainTypeId);
        } catch (FinderException e) {
            log.warn("Domain Type with id {} not found, exception: {}", domainTypeId, e);
            return null;
        }
    }

    public GeoDatasetLocal getGeoDataset(Long geoDatasetId) {
        try {
            return LocalHomes.getGeoDatasetHome(false).findByPrimaryKey(geoDatasetId);
        } catch (FinderException e) {
            log.warn("Geo Dataset with id {} not found, exception: {}", geoDatasetId, e);
            return null;
        }
    }

    /**
     * RelocationFileUtils caches these results by id through HashMap.computeIfAbsent, which stores
     * no null, so a missing NAS is looked up again on every call.
     */
    public NASLocal getNas(Long nasId) {
        try {
            return LocalHomes.getNASHome(false).findByPrimaryKey(nasId);
        } catch (FinderException e) {
            log.warn("Nas with id {} not found, exception: {}", nasId, e);
            return null;
        }
    }

    public AccountLocal getAccount(Long accountId) {
        try {
            return LocalHomes.getAccountHome(false).findByPrimaryKey(accountId);
        } catch (FinderException e) {
            log.warn("Account with id {} not found, exception: {}", accountId, e);
            return null;
        }
    }

    /**
     * Unlike the other getters, this warning leaves out the exception.
     */
    public LoggingProjectLocal getLoggingProject(Long loggingProjectId) {
        try {
            return LocalHomes.getLoggingProjectHome(false).findByPrimaryKey(loggingProjectId);
        } catch (FinderException e) {
            log.warn("Logging Project with id {} not found", loggingProjectId);
            return null;
        }
    }
}
