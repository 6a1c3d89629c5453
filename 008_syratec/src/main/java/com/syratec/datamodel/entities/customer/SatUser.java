/*
 * Maps the user_cust table onto BaseUser and declares two named queries: one for all users in a
 * domain, and one for users matched by dnisId.
 */
package com.syratec.datamodel.entities.customer;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@Entity @org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table(name = "user_cust")
@NamedQueries(
    {
        @NamedQuery(
        		name=SatUser.FIND_BY_DOMAINID,
        		query="SELECT o FROM SatUser o WHERE o.domainId = :domainId"
        ),
        @NamedQuery(
        		name=SatUser.SELECT_BY_DNIS_ID,
        		query="SELECT o FROM SatUser o WHERE o.dnisId = :dnisId"
        )
    }
)
public class SatUser extends BaseUser {

	public static final String FIND_BY_DOMAINID = "SatUser.findByDomainId";
	// This query selects whole entities as a list, so a caller that expects one user must handle
	// zero or several rows.
	public static final String SELECT_BY_DNIS_ID = "SatUser.selectByDnisId";
}
