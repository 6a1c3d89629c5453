/*
 * Persists a per-domain list of trusted IP ranges with an enabled flag, each range stored as an
 * eagerly loaded child entry holding two packed long addresses. getTrustedIPInfo turns the entries
 * into an IPRange list, setTrustedIPInfo rebuilds the entries from one, and contains tests an
 * address against the ranges. The list owns its entries: cascade ALL with orphan removal saves new
 * entries and deletes removed ones together with the parent.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.cc.interfaces.IPRange;
import com.syratec.cc.interfaces.TrustedIPInfo;
import com.syratec.datamodel.entities.IdEntity;
import com.syratec.util.NetUtils;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.ForeignKey;
import org.hibernate.annotations.Index;

/**
 *			@table trusted_ip_list
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate=true)
@Table(name="trusted_ip_list")
@NamedQueries({
	@NamedQuery(name=TrustedIPList.FIND_BY_DOMAINID, 
        query="SELECT o FROM TrustedIPList o WHERE o.domainId = :domainId")
})
public class TrustedIPList extends IdEntity {

	public static final String	IDENTITY_NAME="TrustedIPList";

	public static final String FIND_BY_DOMAINID = "TrustedIPList.findByDomainId";

	@Override
	@Transient
	public String getIdentityName()	{
		return IDENTITY_NAME;
	}

	@Column(name="enabled", nullable=false, columnDefinition="TINYINT NOT NULL")
	public boolean getEnabled() {
		return enabled;
	}
	public void setEnabled( boolean enabled ) {
		this.enabled = enabled;
	}
	private boolean enabled;


	@Column(name="domain_fk")
	@Index(name="domain_fk")
	public Long getDomainId() {
		return domainId;
	}
	public void setDomainId( Long domainId ) {
		this.domainId = domainId;
	}
	private Long domainId;


	// Orphan removal tracks this set instance, which is why setTrustedIPInfo clears and refills it
	// instead of calling setEntries with a new collection.
	@OneToMany( fetch=FetchType.EAGER, cascade=CascadeType.ALL, orphanRemoval=true )
	@JoinColumn(name="list_fk", nullable=false)
	@ForeignKey(name="fk_trusted_ip_list_entry_trusted_ip_list")
	public Set<TrustedIPListEntry> getEntries() {
		return entries;
	}
	public void setEntries(Set<TrustedIPListEntry> entries) {
		this.entries = entries;
	}
	private Set<TrustedIPListEntry> entries = new HashSet<TrustedIPListEntry>();

	
	@Transient
	public TrustedIPInfo getTrustedIPInfo() {

    	// Converts each entry's packed bounds back to InetAddress with NetUtils. The order follows
    	// the HashSet iteration and is not stable.
    	List<IPRange> data = new ArrayList<IPRange>();

    	for (TrustedIPListEntry entry : getEntries()) {
    		InetAddress fromAddress = NetUtils.toIPAddress(entry.getFromAddress());
    		InetAddress toAddress = NetUtils.toIPAddress(entry.getToAddress());
    		
			data.add(new IPRange(fromAddress, toAddress));    		
    	}

    	TrustedIPInfo trustedIPInfo = new TrustedIPInfo(getEnabled(), data);

    	return trustedIPInfo;

	}

	@Transient
	public void setTrustedIPInfo( TrustedIPInfo info ) {

		// Clearing first makes the call a full replacement: every old entry becomes an orphan and
		// is deleted on flush, and the cascade inserts the new entries.
		getEntries().clear();
		
		for (IPRange range : info.getItems()) {

			TrustedIPListEntry entry = new TrustedIPListEntry();
			
			entry.setFromAddress( NetUtils.toLong(range.getFromAddress()));
			entry.setToAddress( NetUtils.toLong( range.getToAddress() ));
			
			getEntries().add( entry );
		}
		
		setEnabled( info.isAccessControlEnabled());
	}
	
	@Transient
	public boolean contains( InetAddress address ) {

		boolean ret = false;
		
		// A linear scan that stops at the first range containing the address; an empty list yields
		// false. The enabled flag is not consulted here.
		for( TrustedIPListEntry entry : getEntries() ) {
			if( entry.contains(address) ) {
				ret = true;
				break;
			}
		}
		
		return ret;
	}
}
