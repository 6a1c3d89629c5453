/*
 * Supplies caller-name values for one domain. A campaign-id-to-name map and a domain-wide name are
 * each held in a CachedValue with a five-minute timeout. The map is loaded from the campaign store
 * by domain id, and the domain name comes from the domain object found at construction.
 */
package com.syratec.cc.cm;

import com.syratec.cc.conf.CachedValue;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.util.CustomerLocalHomes;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.ejb.FinderException;

public class CNAMController {

    private static final long CACHE_EXPIRATION_TIMEOUT_MSEC = TimeUnit.MINUTES.toMillis(5);

    private final Long domainId;
    private final Long partitionId;

    private final CachedValue<Map<Long, String>> cnamCampaign;
    private final CachedValue<String> cnamDomain;

    public CNAMController(Long partitionId, Long domainId) throws FinderException {

        this.domainId = domainId;
        this.partitionId = partitionId;

        // The domain is resolved once, through the partition, so the cached loader stays bound to
        // that domain object. A FinderException from the lookup aborts construction.
        DomainLocal domain = findDomain(partitionId);
        this.cnamDomain = new CachedValue<>(CACHE_EXPIRATION_TIMEOUT_MSEC, domain::getCnam);
        this.cnamCampaign = new CachedValue<>(CACHE_EXPIRATION_TIMEOUT_MSEC, this::extractor);
    }

    /**
     * A campaign that is missing from the map, or mapped to null, falls back to the domain-wide
     * name.
     */
    public String get(Long campaignId) {
        String cnam = cnamCampaign.get().get(campaignId);

        return ((cnam == null) ? getForDomain() : cnam);
    }

    public String getForDomain() {
        return cnamDomain.get();
    }

    private DomainLocal findDomain(Long partitionId) throws FinderException {
        PartitionLocal partition = LocalHomes.getPartitionHome(false).findById(partitionId);
        return partition.getDomain();
    }

    private Map<Long, String> extractor() {
        return CustomerLocalHomes.getPDCampaignHome(partitionId).findIdToCNAMByDomainId(domainId);
    }

}
