/*
 * Records who owns an IVR script, as a subclass of the shared ownership mapping with its own
 * joined table. Rows of this subclass carry discriminator value 1 in the shared table. The script
 * association supplies the object id part of the composite key through @MapsId. Calling setObject
 * fills both parts of that key, which a new row needs before it is saved.
 */
package com.syratec.datamodel.entities.customer.ownership;

import com.syratec.datamodel.entities.customer.IvrScript;
import com.syratec.datamodel.entities.customer.ObjectEmbeddedId;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.MapsId;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.Table;

import org.hibernate.annotations.ForeignKey;

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table(name = IvrScriptOwnership.TABLE_NAME)
@ForeignKey(name = IvrScriptOwnership.OBJECT_OWNERSHIP_FK_NAME)
@DiscriminatorValue("1")
@NamedQueries({
	// The first query finds the ownership of a single script by its id; the second joins to each
	// script and keeps those whose domain matches.
	@NamedQuery(name = IvrScriptOwnership.FIND_IVR_SCRIPT_OWNERSHIP_BY_SCRIPT_ID, 
			query = "SELECT o FROM IvrScriptOwnership o INNER JOIN o.object u WHERE u.id = :ivrScriptID"),
    @NamedQuery(name = IvrScriptOwnership.FIND_IVR_SCRIPT_OWNERSHIPS_BY_DOMAIN_ID,
    		query = "SELECT o FROM IvrScriptOwnership o INNER JOIN o.object u WHERE u.domainId = :domainId")
})
public class IvrScriptOwnership extends ObjectOwnership<IvrScript> {
	
	public static final String FIND_IVR_SCRIPT_OWNERSHIP_BY_SCRIPT_ID = "IvrScriptOwnership.findScriptOwnershipByIvrScriptId";
	
	public static final String FIND_IVR_SCRIPT_OWNERSHIPS_BY_DOMAIN_ID = "IvrScriptOwnership.findScriptOwnershipsByDomainId";
	
	// These package-level constants feed the table and foreign-key annotations, so renaming one
	// renames the schema objects.
	static final String TABLE_NAME = "ivr_script_ownership";
	
	static final String IVR_SCRIPT_FK_NAME = "fk_ivr_script_ownership_object_id";
	
	static final String OBJECT_OWNERSHIP_FK_NAME = "fk_ivr_script_ownership_object_ownership";
	
	private IvrScript ivrScript;
	
	public IvrScriptOwnership() {
		super();
	}
	
	// Takes an existing composite key instead of the fresh one the base class creates.
	public IvrScriptOwnership(ObjectEmbeddedId pk) {
		super(pk);
	}

	// The key's objectId field is derived from the associated script's id through the object_id
	// join column, and the script is loaded lazily.
	@Override
	@MapsId(value = "objectId")
	@OneToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "object_id")
	@ForeignKey(name = IvrScriptOwnership.IVR_SCRIPT_FK_NAME)
	public IvrScript getObject() {
		return ivrScript;
	}

	@Override
	public void setObject(IvrScript ivrScript) {
		this.ivrScript = ivrScript;
		// Type 1 matches the discriminator value of this class, so the key and the row type agree;
		// the superclass then copies the script's id into the key, which fails on a null script.
		getPk().setObjectType(1);
		super.setObject(ivrScript);
	}
	
}
