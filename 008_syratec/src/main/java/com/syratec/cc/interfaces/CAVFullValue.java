/*
 * Holds the full description of a campaign associated variable as a serializable value object: its
 * ids, name, description, data type, default value and flags, its group reference, its allowed
 * field restrictions and its disposition CCF assignments. getCavId and isTheSame choose between
 * the local id and the system id. The full name and the system and CRM checks are delegated to
 * CAVValueUtils. equals and hashCode cover the same fields, with systemId left out. toString
 * builds its text through appendToString, which limits how many disposition CCFs it lists.
 */
package com.syratec.cc.interfaces;

import com.syratec.cc.cav.CAVValue;
import com.syratec.cc.cav.CAVValueUtils;
import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.NamedValue;
import com.syratec.util.DiffCollection;

import java.io.Serializable;

public final class CAVFullValue extends NamedValue implements Serializable, NamedIdObject<Long>, CAVValue {

	/**
	 * The group this Campaign Associated Variable belongs to.
	 */
	private NamedIdObject<Long> cavGroup;

	/**
	 * The id of the CAV
	 */
	private Long id;
	/**
	 * The name of the CAV
	 */
	private String name;

	/**
	 * The free system id of the CAV
	 */
	private Long systemId;

	/**
	 * The description of the CAV
	 */
	private String description;

	/**
	 * The type of the CAV
	 */
	private CRMFieldDataType type;

	/**
	 * The default value for the CAV
	 */
	private String defaultValue;

	/**
	 * <b>true</b> if the CAV is a custom CRM field
	 */
	private boolean isCCF;

	/**
	 * Applied this CCF to all dispositions if true.
	 */
	private boolean applyToAllDispositions;

    /**
     * <b>true</b> if the CAV is secure
     */
    private boolean secure;

    /**
	 * The list of values allowed for the CAV
	 */
	private DiffCollection<CRMFieldRestrictionValue> fieldRestrictions = new DiffCollection<CRMFieldRestrictionValue>();

    /**
     * The list of CCFs assigned to the CAV
     */
    private DiffCollection<DispositionCCFFullValue> dispositionCCFs =
            new DiffCollection<DispositionCCFFullValue>();

    /**
     * Sets how many disposition CCFs appendToString prints one by one; larger collections are cut
     * off with ",...".
     */
    private static int MAX_CCFs_TO_OUTPUT = 20;

	public CAVFullValue() {
	}

	/**
	 * Passes a null systemId to the full constructor, so getCavId on such an object depends on id
	 * alone.
	 */
	public CAVFullValue(
			Long id,
			String name,
			String description,
			CRMFieldDataType type,
			String defaultValue,
            boolean isCCF,
			NamedIdObject<Long> cavGroup) {
        this(id, name, null, description, type, defaultValue, isCCF, cavGroup);
    }

    public CAVFullValue(
            Long id,
            String name,
            Long systemId,
            String description,
            CRMFieldDataType type,
            String defaultValue,
            boolean isCCF,
            NamedIdObject<Long> cavGroup) {
        // Only the scalar fields and the group come from the arguments; the field restrictions and
        // disposition CCFs keep their freshly created empty collections, and
        // applyToAllDispositions stays false.
        this.id = id;
		this.name = name;
		this.systemId = systemId;
		this.description = description;
		this.type = type;
		this.defaultValue = defaultValue;
		this.isCCF = isCCF;
		// A new object is never secure, whatever the arguments; only setSecure or copyFrom changes
		// this.
		this.secure = false;
		// Stores whatever NamedIdObject.Factory.create returns for the given group, not the
		// argument itself.
		this.cavGroup = NamedIdObject.Factory.create(cavGroup);
    }

    /**
     * Overwrites every field from otherValue. The two DiffCollections and the group are assigned
     * by reference, so both objects then share them, and any later change to those objects is seen
     * through both.
     */
    public void copyFrom(CAVFullValue otherValue) {
        this.id = otherValue.id;
        this.name = otherValue.name;
        this.systemId = otherValue.systemId;
        this.description = otherValue.description;
        this.type = otherValue.type;
        this.defaultValue = otherValue.defaultValue;
        this.fieldRestrictions = otherValue.fieldRestrictions;
        this.cavGroup = otherValue.cavGroup;
        this.isCCF = otherValue.isCCF;
        this.secure = otherValue.secure;
        this.applyToAllDispositions = otherValue.applyToAllDispositions;
        this.dispositionCCFs = otherValue.dispositionCCFs;
    }

	/**
	 * Returns id when it is set, otherwise systemId. For example, id null with systemId 7 gives 7,
	 * while id 3 with systemId 7 gives 3; the result is null only when both are null.
	 */
	public Long getCavId() {
		return getId() != null ? getId() : getSystemId();
	}

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Long getSystemId() {
        return systemId;
    }

    public String getFullName() {
        return CAVValueUtils.getFullName(this);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public CRMFieldDataType getType() {
        return type;
    }

    public void setType(CRMFieldDataType type) {
        this.type = type;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public NamedIdObject<Long> getCavGroup() {
        return cavGroup;
    }

    /**
     * The system and CRM checks are worked out by CAVValueUtils from this object's state rather
     * than kept in a field.
     */
    public boolean isSystem() {
        return CAVValueUtils.isSystem(this);
    }

    public boolean isCRM() {
        return CAVValueUtils.isCRM(this);
    }

    public boolean isCCF() {
        return isCCF;
    }

    public void setIsCCF(boolean isCCF) {
        this.isCCF = isCCF;
    }

    @Override
    public boolean isSecure() {
        return secure;
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public boolean getApplyToAllDispositions() {
        return applyToAllDispositions;
    }

    public void setApplyToAllDispositions(boolean applyToAllDispositions) {
        this.applyToAllDispositions = applyToAllDispositions;
    }

    @Override
    public DiffCollection<CRMFieldRestrictionValue> getFieldRestrictions() {
        return fieldRestrictions;
    }

    /**
     * Get list of CCFs assigned to the CAV
     */
    public DiffCollection<DispositionCCFFullValue> getDispositionCCFs() {
        return dispositionCCFs;
    }

    /**
	* @see com.syratec.inf.interfaces.NamedValue#toString()
	*/
    @Override
	public String toString() {
        StringBuilder out = new StringBuilder(256);
        out.append('{');
        appendToString(out);
        out.append('}');
        
        return out.toString();
    }

    /**
	 * @see com.syratec.inf.interfaces.NamedValue#hashCode()
	 */
	@Override
	public int hashCode() {
		// Mixes in exactly the fields that equals compares, so equal objects get equal hashes;
		// systemId plays no part. Each boolean adds 1231 or 1237, the same values Boolean.hashCode
		// uses.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((cavGroup == null) ? 0 : cavGroup.hashCode());
		result = prime * result
				+ ((defaultValue == null) ? 0 : defaultValue.hashCode());
		result = prime * result
				+ ((description == null) ? 0 : description.hashCode());
		result = prime * result
				+ ((dispositionCCFs == null) ? 0 : dispositionCCFs.hashCode());
		result = prime
				* result
				+ ((fieldRestrictions == null) ? 0 : fieldRestrictions
						.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result + (isCCF ? 1231 : 1237);
		result = prime * result + (applyToAllDispositions ? 1231 : 1237);
		result = prime * result + (secure ? 1231 : 1237);
        result = prime * result + (name == null ? 0 : name.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

    /**
     * When both objects have a systemId, only those ids decide: systemIds 5 and 5 match even if
     * the names differ. Otherwise it falls back to full equals. other must not be null, because
     * other.systemId is read first.
     */
    public boolean isTheSame(CAVFullValue other) {
        if (this.systemId != null && other.systemId != null) {
            return this.systemId.equals(other.systemId);
        } else {
            return this.equals(other);
        }
    }

	/**
	 * @see com.syratec.inf.interfaces.NamedValue#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Fails before any field is checked whenever the inherited NamedValue comparison fails.
		if (!super.equals(obj))
			return false;
		// Requires the exact same runtime class, not just a compatible type.
		if (getClass() != obj.getClass())
			return false;
		CAVFullValue other = (CAVFullValue) obj;
		if (cavGroup == null) {
			if (other.cavGroup != null)
				return false;
		} else if (!cavGroup.equals(other.cavGroup))
			return false;
		if (defaultValue == null) {
			if (other.defaultValue != null)
				return false;
		} else if (!defaultValue.equals(other.defaultValue))
			return false;
		if (description == null) {
			if (other.description != null)
				return false;
		} else if (!description.equals(other.description))
			return false;
		if (dispositionCCFs == null) {
			if (other.dispositionCCFs != null)
				return false;
		} else if (!dispositionCCFs.equals(other.dispositionCCFs))
			return false;
		if (fieldRestrictions == null) {
			if (other.fieldRestrictions != null)
				return false;
		} else if (!fieldRestrictions.equals(other.fieldRestrictions))
			return false;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		if (isCCF != other.isCCF)
			return false;
		if (applyToAllDispositions != other.applyToAllDispositions)
			return false;
		if (secure != other.secure)
			return false;
        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;
		// The last comparison returns its result directly. systemId is never compared, so two
		// values that differ only in systemId are equal.
		if (type == null) {
			return other.type == null;
		} else if (!type.equals(other.type))
			return false;
		return true;
	}

    /**
     * Writes the fields as space-separated key=value pairs without enclosing braces; toString adds
     * the braces around them.
     */
    protected void appendToString(StringBuilder out) {
        out.append("cavGroup=").append(getCavGroup()).append(" ");
        out.append("id=").append(getId()).append(" ");
        out.append("name=").append(getName()).append(" ");
        out.append("systemId=").append(getSystemId()).append(" ");
        out.append("description=").append(getDescription()).append(" ");
        out.append("type=").append(getType()).append(" ");
        out.append("defaultValue=").append(getDefaultValue()).append(" ");
        out.append("isCCF=").append(isCCF()).append(" ");
        out.append("applyToAllDispositions=").append(getApplyToAllDispositions()).append(" ");
        out.append("secure=").append(isSecure()).append(" ");
        out.append("fieldRestrictions=").append(getFieldRestrictions()).append(" ");
        // Always prints the collection size first, then either the shortened list or the whole
        // value collection.
        out.append("dispositionCCFs=[size=").append(getDispositionCCFs().getValues().size()).append(";");
        // With 25 CCFs, the loop prints entries 0 to 19 of getValuesList, joined by ", ", and then
        // ",...". With 20 or fewer, getValues() is appended as a single element.
        if (getDispositionCCFs().getValues().size() > MAX_CCFs_TO_OUTPUT) {
            for (int indexCCF = 0; indexCCF < MAX_CCFs_TO_OUTPUT; indexCCF++) {
                if (indexCCF > 0) {
                    out.append(", ");
                }
                out.append(getDispositionCCFs().getValuesList().get(indexCCF));
            }
            out.append(",...");
        } else {
            out.append(getDispositionCCFs().getValues());
        }
        out.append("] ");
        out.append("attributes=").append(getAttributes());
    }
}
