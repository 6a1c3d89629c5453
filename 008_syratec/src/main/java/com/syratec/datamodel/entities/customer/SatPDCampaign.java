/*
 * Maps the pd_campaign table onto BackwardCompatiblePDCampaign, with one named query that lists
 * campaigns by domain id.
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
        		name=SatPDCampaign.FIND_CAMPAIGN_BY_DOMAINID,
        		query="SELECT o FROM SatPDCampaign o WHERE o.domainId = :domainId"
        )
    }
)
public class SatPDCampaign extends BackwardCompatiblePDCampaign {
	// The name is kept distinct from SatOldVersionPDCampaign's query name, because both entities
	// map the same table.
	public static final String FIND_CAMPAIGN_BY_DOMAINID = "SatPDCampaign.findCampaignByDomainId";

}
