/*
 * Stores a container-managed record that ties a billing group name and an inbound reservation
 * value to one domain host. Callers create it through ejbCreate and then ejbPostCreate, and the
 * home method runs caller-supplied queries through a dynamic select. The scalar fields are written
 * at creation, but the domain host relation is set only in the second step.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.util.FieldAppender;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;

import org.jboss.logging.Logger;

public abstract class DomainHostBillingGroupBean implements EntityBean {

	private static final String RCSID = "$Id$";
	private static final Logger LOG = Logger.getLogger(DomainHostBillingGroupBean.class);

	// Internal CMP Fields

	public abstract Long getId();
	public abstract void setId( Long id );

	public abstract String getBillingGroupName();
	public abstract void setBillingGroupName( String billingGroupName );

	public abstract float getInboundReservation();
	public abstract void setInboundReservation( float inboundReservation );

	public abstract DomainHostLocal getDomainHost();
	public abstract void setDomainHost( DomainHostLocal domainHost );

	public abstract Collection<?> ejbSelectSATSearch( String query, Object[] params ) throws FinderException;
	/**
	 * Passes the query and parameters straight to the container's dynamic select; the element type
	 * depends on the query.
	 */
	public Collection<?> ejbHomeExecuteQL( String query, Object[] params ) throws FinderException {
		return ejbSelectSATSearch( query, params );
	}

	public Long ejbCreate( DomainHostLocal domainHost, String billingGroupName, float inboundReservation ) throws CreateException {
		// The guard builds the FieldAppender text only when debug logging is on.
		if ( LOG.isDebugEnabled() ) {
			LOG.debug("ejbCreate(): " + new FieldAppender()
				.append("domainHost", domainHost)
				.append("billingGroupName", billingGroupName)
				.append("inboundReservation", Float.valueOf(inboundReservation))
			);
		}
		// The ID comes from the "DomainHostBillingGroup" sequence. The domainHost argument is only
		// logged here and is linked in ejbPostCreate.
		setId( IdFactory.getIdFor("DomainHostBillingGroup") );
		setBillingGroupName( billingGroupName );
		setInboundReservation( inboundReservation );
		return getId();
	}

	public void ejbPostCreate( DomainHostLocal domainHost, @SuppressWarnings("unused") String billingGroupName, @SuppressWarnings("unused") float inboundReservation ) throws CreateException {
		// The relation can be set only once the entity exists; the other two arguments were
		// already stored in ejbCreate.
		setDomainHost( domainHost );
	}
}
