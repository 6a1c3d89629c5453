/*
 * Stores one range of IP addresses as two packed longs and tests whether an address falls inside
 * it.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.datamodel.entities.IdEntity;
import com.syratec.util.NetUtils;

import java.net.InetAddress;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

/**
 *			@table trusted_ip_list_entry
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate=true)
@Table(name="trusted_ip_list_entry")
public class TrustedIPListEntry extends IdEntity {

    public static final String	IDENTITY_NAME="TrustedIPListEntry";
	@Override
	@Transient
	public String getIdentityName()	{
		return IDENTITY_NAME;
	}

	@Column(name="from_addr", nullable=false)
	public long getFromAddress()	{
		return fromAddress;
	}
	public void setFromAddress( long fromAddress ) {
		this.fromAddress = fromAddress;
	}
	private long fromAddress;


	@Column(name="to_addr", nullable=false)
	public long getToAddress()	{
		return toAddress;
	}
	public void setToAddress( long toAddress ) {
		this.toAddress = toAddress;
	}
	private long toAddress;

	
	@Transient
	public boolean contains( InetAddress address ) {

		// Both bounds are inclusive. With from 10 and to 20, an address that packs to 10, 15 or 20
		// matches and one that packs to 21 does not. A range whose from is above its to matches
		// nothing.
		long packedAddr = NetUtils.toLong(address);
		return (getFromAddress()<= packedAddr) && (packedAddr <= getToAddress() );
	}
}
