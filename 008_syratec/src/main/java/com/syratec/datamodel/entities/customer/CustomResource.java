/*
 * Maps one row of the custom_resource table, a named, flagged resource owned by a domain and
 * identified within it by name plus a numeric type code. The type code is stored as a small
 * integer and turned into a CustomResourceValue.Type whenever the entity is converted to its value
 * object or used to build a URL. getCustomResourceValue and setCustomResourceValue convert between
 * the entity and CustomResourceValue. getDynamicURL joins a caller-supplied prefix, a farm id, the
 * domain id, the type name and the file name into a slash-separated path.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.cc.interfaces.CustomResourceValue;
import com.syratec.datamodel.CallbackSource;
import com.syratec.datamodel.PostRemoveCallback;
import com.syratec.datamodel.entities.FlaggedNamedIdEntity;

import javax.ejb.FinderException;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;

import org.hibernate.annotations.Index;

/**
 * dynamicUpdate makes Hibernate write only changed columns on UPDATE. The unique key on domain_fk,
 * name and type lets one domain hold the same name under different type codes, but not twice under
 * the same code.
 */
@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table(name = "custom_resource", uniqueConstraints = {
        @UniqueConstraint(columnNames = {
                "domain_fk", "name", "type"})
})
@NamedQueries({
        // The FIND_ID_* queries select only o.id, so callers get Long ids rather than entities.
        // Each query filters on domainId and expects a :domainId parameter.
        @NamedQuery(name = CustomResource.FIND_BY_DOMAINID, query = "SELECT o FROM " + CustomResource.IDENTITY_NAME + " o WHERE o.domainId = :domainId"),
        @NamedQuery(name = CustomResource.FIND_BY_ID_DOMAINID, query = "SELECT o FROM " + CustomResource.IDENTITY_NAME + " o WHERE o.id = :id AND o.domainId = :domainId"),
        @NamedQuery(name = CustomResource.FIND_ID_BY_DOMAINID, query = "SELECT o.id FROM " + CustomResource.IDENTITY_NAME + " o WHERE o.domainId = :domainId"),
        @NamedQuery(name = CustomResource.FIND_ID_BY_DOMAINID_TYPE, query = "SELECT o.id FROM " + CustomResource.IDENTITY_NAME + " o WHERE o.domainId = :domainId AND o.type = :type"),
        @NamedQuery(name = CustomResource.FIND_ID_BY_DOMAINID_NAME, query = "SELECT o.id FROM " + CustomResource.IDENTITY_NAME + " o WHERE o.domainId = :domainId AND o.name = :name"),
        @NamedQuery(name = CustomResource.FIND_ID_BY_DOMAINID_NAME_TYPE, query = "SELECT o.id FROM " + CustomResource.IDENTITY_NAME + " o WHERE o.domainId = :domainId AND o.name = :name AND o.type = :type"),
})
public class CustomResource extends FlaggedNamedIdEntity implements PostRemoveCallback {
    public static final String IDENTITY_NAME = "CustomResource";

    public static final String FIND_BY_DOMAINID = IDENTITY_NAME + ".findByDomainId";
    public static final String FIND_BY_ID_DOMAINID = IDENTITY_NAME + ".findByIdDomainId";
    public static final String FIND_ID_BY_DOMAINID = IDENTITY_NAME + ".findIdByIdDomainId";
    public static final String FIND_ID_BY_DOMAINID_TYPE = IDENTITY_NAME + ".findByDomainIdType";
    public static final String FIND_ID_BY_DOMAINID_NAME = IDENTITY_NAME + ".findIdByDomainIdName";
    public static final String FIND_ID_BY_DOMAINID_NAME_TYPE = IDENTITY_NAME + ".findIdByDomainIdNameType";

    private Long domainId;
    private String description;
    // A primitive int mapped to a NOT NULL TINYINT with default 0, so a new entity writes 0 until
    // setType is called. Values are the db ids of CustomResourceValue.Type.
    private int type;
    private String filename;

    public CustomResource() {
        super();
    }

    public CustomResource(long id) {
        super(id);
    }

    @Override
    @Transient
    public String getIdentityName() {
        return IDENTITY_NAME;
    }

    @Override
    @Transient
    public void onPostRemove(CallbackSource callbackSource) {
        //we should not remove any resources
    }

    @Column(name = "domain_fk")
    @Index(name = "domain_fk")
    public Long getDomainId() {
        return domainId;
    }

    public void setDomainId(Long domainId) {
        this.domainId = domainId;
    }

    @Column(name = "description")
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Column(name = "type", columnDefinition = "TINYINT NOT NULL DEFAULT 0" )
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Column(name = "filename")
    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    @Transient
    public CustomResourceValue getCustomResourceValue() {
        // intToType maps the stored code back to the enum. setCustomResourceValue stores getDbId,
        // so a round trip keeps the type as long as both methods agree on the codes.
        CustomResourceValue.Type resourceType = CustomResourceValue.Type.intToType(getType());
        return new CustomResourceValue(getId(), getName(), getDescription(), getFilename(), resourceType, getFlags());
    }

    @Transient
    public void setCustomResourceValue(CustomResourceValue customResourceValue) {
        setId(customResourceValue.getId());
        setName(customResourceValue.getName());
        setDescription(customResourceValue.getDescription());
        setFilename(customResourceValue.getFilename());
        setType(customResourceValue.getType().getDbId());
        setFlags(customResourceValue.getFlags());
    }

    @Transient
    public String getDynamicURL(final long farmId, String resourceDynamicURLPrefix) throws FinderException {
        StringBuilder url = new StringBuilder();
        if (resourceDynamicURLPrefix != null) {
            url.append(resourceDynamicURLPrefix);
        }
        if (url.length() > 0 && url.charAt(url.length() - 1) != '/') {
            url.append('/');
        }
        url.append(farmId).append('/');
        url.append("domains").append('/');
        url.append(getDomainId()).append('/');
        url.append(CustomResourceValue.Type.intToType(getType()).getName()).append('/');
        url.append(getFilename());
        return url.toString();
    }
}
