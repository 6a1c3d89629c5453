/*
 * Serializable copy of a trunk group's id, name and recorder settings, with no owner link or
 * entity version. Every setter also sets a HasBeenSet flag, and both full constructors mark every
 * field as set. The constructors, setId and setPrimaryKey all copy the id into pk, so
 * getPrimaryKey and getId return the same value. equals requires both sides to have an id set,
 * then compares the id and uses isIdentical for the rest.
 */
package com.syratec.inf.interfaces;

public class SBCEntityTrunkGroupValue extends NamedValue implements java.io.Serializable, NamedIdObject<Long> {

	private java.lang.Long id;
	private boolean idHasBeenSet = false;
	private java.lang.String name;
	private boolean nameHasBeenSet = false;
	private java.lang.String recorderAddress;
	private boolean recorderAddressHasBeenSet = false;
	private int recorderPort;
	private boolean recorderPortHasBeenSet = false;
	private int recorderTransport;
	private boolean recorderTransportHasBeenSet = false;

	// Default constructor
public SBCEntityTrunkGroupValue() { }

	public SBCEntityTrunkGroupValue (java.lang.Long argId,
			java.lang.String argName,
			java.lang.String argRecorderAddress,
			int argRecorderPort,
			int argRecorderTransport) {

		id = argId;
		idHasBeenSet = true;
		name = argName;
		nameHasBeenSet = true;
		recorderAddress = argRecorderAddress;
		recorderAddressHasBeenSet = true;
		recorderPort = argRecorderPort;
		recorderPortHasBeenSet = true;
		recorderTransport = argRecorderTransport;
		recorderTransportHasBeenSet = true;
		// Keeps pk in step with the id just assigned.
		pk = getId();
	}

	/**
	 * Marks every field as set even if otherValue never set it; a null otherValue throws
	 * NullPointerException.
	 */
	public SBCEntityTrunkGroupValue(SBCEntityTrunkGroupValue otherValue) {
		this.id = otherValue.id;
		this.idHasBeenSet = true;
		this.name = otherValue.name;
		this.nameHasBeenSet = true;
		this.recorderAddress = otherValue.recorderAddress;
		this.recorderAddressHasBeenSet = true;
		this.recorderPort = otherValue.recorderPort;
		this.recorderPortHasBeenSet = true;
		this.recorderTransport = otherValue.recorderTransport;
		this.recorderTransportHasBeenSet = true;
		pk = getId();

	}

	private Long pk;

	public Long getPrimaryKey() {
		return this.pk;
	}

    public void setPrimaryKey(Long pk) {
		// The assignment stores pk and passes the same value to setId, which stores pk again and
		// marks the id as set.
		setId(this.pk = pk);
	}

	@Override
    public java.lang.Long getId() {
		return id;
	}

	public void setId(java.lang.Long id) {
		this.id = id;
		idHasBeenSet = true;
		this.pk = id;
	}

	public boolean idHasBeenSet() {
		return idHasBeenSet;
	}

	@Override
    public java.lang.String getName() {
		return name;
	}

	@Override
    public void setName(java.lang.String name) {
		this.name = name;
		nameHasBeenSet = true;
	}

	public boolean nameHasBeenSet() {
		return nameHasBeenSet;
	}

	public java.lang.String getRecorderAddress() {
		return recorderAddress;
	}

	public void setRecorderAddress(java.lang.String recorderAddress) {
		this.recorderAddress = recorderAddress;
		recorderAddressHasBeenSet = true;
	}

	public boolean recorderAddressHasBeenSet() {
		return recorderAddressHasBeenSet;
	}

	public int getRecorderPort() {
		return recorderPort;
	}

	public void setRecorderPort(int recorderPort) {
		this.recorderPort = recorderPort;
		recorderPortHasBeenSet = true;
	}

	public boolean recorderPortHasBeenSet() {
		return recorderPortHasBeenSet;
	}

	public int getRecorderTransport() {
		return recorderTransport;
	}

	public void setRecorderTransport(int recorderTransport) {
		this.recorderTransport = recorderTransport;
		recorderTransportHasBeenSet = true;
	}

	public boolean recorderTransportHasBeenSet() {
		return recorderTransportHasBeenSet;
	}

	/**
	 * For example, an object with id 5 and name tg1 that was created with a null address and zero
	 * port and transport prints {id=5 name=tg1 recorderAddress=null recorderPort=0
	 * recorderTransport=0}.
	 */
	@Override
	public String toString() {
		StringBuffer str = new StringBuffer("{");
		str.append("id=" + getId() +" " +
			"name=" + getName() +" " +
			"recorderAddress=" + getRecorderAddress() +" " +
			"recorderPort=" + getRecorderPort() +" " +
			"recorderTransport=" + getRecorderTransport());
		str.append('}');
		return(str.toString());
	}

	/**
	 * Returns whether the id of this value object has been set.
	 */
	protected boolean hasIdentity() {
		return idHasBeenSet;
	}
	
	/**
	 * Two distinct value objects are equal only if both have an id set,
	 * the ids are equal and all other fields are identical.
	 */
	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		
		// An object without an id is equal only to itself, even if every other field matches.
		if (!hasIdentity()) {
			return false;
		}
		
		if (other instanceof SBCEntityTrunkGroupValue) {
			SBCEntityTrunkGroupValue that = (SBCEntityTrunkGroupValue) other;
			if (!that.hasIdentity()) {
				return false;
			}
		 	boolean lEquals = true;
		 	// Two null ids count as equal when both objects had their id set, for example by
		 	// setId(null).
		 	if (this.id == null) {
		 		lEquals = lEquals && (that.id == null);
		 	} else {
		 		lEquals = lEquals && this.id.equals(that.id);
		 	}
		 	return lEquals && this.isIdentical(that);
		}

		return false;
	}

	/**
	 * Returns if this object is identical to the given value object.
	 */
	public boolean isIdentical(Object other) {
		// Ignores the id and the HasBeenSet flags, and compares only name, recorder address, port
		// and transport.
		if (other instanceof SBCEntityTrunkGroupValue) {
			SBCEntityTrunkGroupValue that = (SBCEntityTrunkGroupValue) other;

			boolean lEquals = true;

        if (this.name == null) {
            lEquals = lEquals && that.name == null;
        } else {
            lEquals = lEquals && this.name.equals(that.name);
        }
        if (this.recorderAddress == null) {
            lEquals = lEquals && that.recorderAddress == null;
        } else {
            lEquals = lEquals && this.recorderAddress.equals(that.recorderAddress);
        }
        lEquals = lEquals && this.recorderPort == that.recorderPort;
        lEquals = lEquals && this.recorderTransport == that.recorderTransport;

			return lEquals;
		}

		return false;
	}
	
	@Override
	public int hashCode() {
		// Uses the same fields as equals, so equal objects hash alike. For example, with a null
		// id, name and address and zero port and transport, the result is 17·37⁵ = 1178847269.
		int result = 17;
		result = 37 * result + (this.id != null ? this.id.hashCode() : 0);
		result = 37 * result + (this.name != null ? this.name.hashCode() : 0);
		result = 37 * result + (this.recorderAddress != null ? this.recorderAddress.hashCode() : 0);
		result = 37 * result + this.recorderPort;
		result = 37 * result + this.recorderTransport;
		return result;
	}

}
