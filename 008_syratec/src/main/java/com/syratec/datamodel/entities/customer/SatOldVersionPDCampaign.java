/*
 * Maps the pd_campaign table onto BasePDCampaign and adds one named query that lists a domain's
 * campaigns.
 */
package com.syratec.datamodel.entities.customer;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@Entity @org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table(name="pd_campaign")
@NamedQueries(
    {
        @NamedQuery(
        		name=SatOldVersionPDCampaign.FIND_CAMPAIGN_BY_DOMAINID,
        		query="SELECT o FROM SatOldVersionPDCampaign o WHERE o.domainId = :domainId"
        )
    }
)
public class SatOldVersionPDCampaign extends BasePDCampaign {
	// The name differs from SatPDCampaign's, which maps the same table, because named query names
	// must be unique in a persistence unit.
	public static final String FIND_CAMPAIGN_BY_DOMAINID = "SatOldVersionPDCampaign.findCampaignByDomainId";

}
