package com.syratec.inf.interfaces;

import java.io.Serializable;

/** value object
*/
public class AppAuxEntityValue extends NamedValue implements Serializable, NamedIdObject<Long> {

	
	/**
	 * Null until set; every setter and constructor that sets it also copies it into pk, so the two
	 * stay in step.
	 */
	private Long id;
	/**
	 * Stays false after the no-argument constructor; equals() treats such an object as having no
	 * identity and returns false against anything but itself.
	 */
	private boolean idHasBeenSet = false;

	
	private String name;
	private boolean nameHasBeenSet = false;

	
	private long appAuxEntityTypeId;
	private boolean appAuxEntityTypeIdHasBeenSet = false;

	
	private String data;
	private boolean dataHasBeenSet = false;

	// pk
	private Long pk;
	
	
	 /* AppAuxEntityValue default constructor for an empty value object */
  public AppAuxEntityValue () {
 	
  }
 
	/*	Constructor for the value object with parameters for all fields */
   public AppAuxEntityValue(
			Long id,
			String name,
			long appAuxEntityTypeId,
			String data) {
	   	 
		this.id = id;
		idHasBeenSet = true;	 
		 
		this.name = name;
		nameHasBeenSet = true;	 
		 
		this.appAuxEntityTypeId = appAuxEntityTypeId;
		appAuxEntityTypeIdHasBeenSet = true;	 
		 
		this.data = data;
		dataHasBeenSet = true;	

		// Read after id is assigned, so pk holds the id just passed in.
		pk = getId();
   }

	/*
	*	Copy constructor taking all fields from another value object.
	*/
   public AppAuxEntityValue(AppAuxEntityValue otherValue) {
	   // Every has-been-set flag becomes true here even when the source object never set its
	   // fields.
	   id = otherValue.id;
	   idHasBeenSet = true;		 
	   name = otherValue.name;
	   nameHasBeenSet = true;		 
	   appAuxEntityTypeId = otherValue.appAuxEntityTypeId;
	   appAuxEntityTypeIdHasBeenSet = true;		 
	   data = otherValue.data;
	   dataHasBeenSet = true;		 
	  // pk is taken from the copied id, not from the source's pk field.
	  pk = getId();
   }
   
    public Long getPrimaryKey() {
    	return pk;
    }
    /**
     * Routes through setId so id, pk and idHasBeenSet change together.
     */
    public void setPrimaryKey(Long pk) {
    	this.pk = pk;
    	this.setId(pk);
    }
  /**
	* Get the id value object field.
	* @return value object field. 
	*/
   public Long getId() {
	   return id;
   }
	 
	/**
	* Set the id value object field.
	* @param	Long	value object field. 
	*/
   public void setId(Long id) {
	   this.id = id;
	   idHasBeenSet = true;
	   
	   // A null id also clears pk, yet idHasBeenSet still becomes true.
	   pk = id;
   }
	public boolean idHasBeenSet(){
		return idHasBeenSet;
	}
	
  /**
	* Get the name value object field.
	* @return value object field. 
	*/
   public String getName() {
	   return name;
   }
	 
	/**
	* Set the name value object field.
	* @param	String	value object field. 
	*/
	public void setName(String name) {
	   this.name = name;
	   nameHasBeenSet = true;
	}
	public boolean nameHasBeenSet(){
		return nameHasBeenSet;
	}
	
  /**
	* Get the appAuxEntityTypeId value object field.
	* @return value object field. 
	*/
   public long getAppAuxEntityTypeId() {
	   return appAuxEntityTypeId;
   }
	 
	/**
	* Set the appAuxEntityTypeId value object field.
	* @param	long	value object field. 
	*/
	public void setAppAuxEntityTypeId(long appAuxEntityTypeId) {
	   this.appAuxEntityTypeId = appAuxEntityTypeId;
	   appAuxEntityTypeIdHasBeenSet = true;
	}
	public boolean appAuxEntityTypeIdHasBeenSet(){
		return appAuxEntityTypeIdHasBeenSet;
	}
	
  /**
	* Get the data value object field.
	* @return value object field. 
	*/
   public String getData() {
	   return data;
   }
	 
	/**
	* Set the data value object field.
	* @param	String	value object field. 
	*/
	public void setData(String data) {
	   this.data = data;
	   dataHasBeenSet = true;
	}
	public boolean dataHasBeenSet(){
		return dataHasBeenSet;
	}
	

	/*
	* Returns the object as a formatted string.
	*/
	public String toString() {
	StringBuffer str = new StringBuffer("{");
	str.append("id=" + getId()
				+ " name=" + getName()
				+ " appAuxEntityTypeId=" + getAppAuxEntityTypeId()
				+ " data=" + getData());
	str.append('}');
	return str.toString();
	}

	/*
	* Indicate whether the object has an identity
	*/
	protected boolean hasIdentity() {
	   // Based on the flag, not on id being non-null: an object given a null id still has
	   // identity.
	   return idHasBeenSet;
	}

	/*
	* Equal when both have an identity, the ids match and all fields are identical.
	*/
	public boolean equals(Object other) {
	if ( this == other ) {
	   return true;
	}
	// An object never given an id equals only itself, so a hash set holds each such object
	// separately.
	if ( !hasIdentity() ) {
	   return false;
	}
	if( other instanceof AppAuxEntityValue ) {
		AppAuxEntityValue that = (AppAuxEntityValue) other;
		if ( !that.hasIdentity() ) {
			return false;
		}
		boolean lEquals = true;
		// Two set-but-null ids count as matching.
		if( this.id == null ) {
			lEquals = lEquals && that.id == null;
		} else {
			lEquals = lEquals && this.id.equals( that.id );
		}
		lEquals = lEquals && this.isIdentical(that);
		return lEquals;
	} else {
		return false;
	}

	}

	/*
	* Compare all fields except the id.
	*/
	public boolean isIdentical(Object other) {
	if( other instanceof AppAuxEntityValue ) {
		AppAuxEntityValue that = (AppAuxEntityValue) other;
		boolean lEquals = true;
		if( this.name == null ) {
			lEquals = lEquals && that.name == null;
		} else {
			lEquals = lEquals && this.name.equals( that.name );
		}

		// Compared as a primitive; the default 0 matches another unset value.
		lEquals = lEquals && this.appAuxEntityTypeId == that.appAuxEntityTypeId;
		if( this.data == null ) {
			lEquals = lEquals && that.data == null;
		} else {
			lEquals = lEquals && this.data.equals( that.data );
		}

		return lEquals;
	} else {
		return false;
	}
	}

	/*
	* Compute hash from all fields.
	*/
	public int hashCode() {
	int result = 17;
	result = 37 * result + (this.id != null ? this.id.hashCode() : 0);
	result = 37 * result + (this.name != null ? this.name.hashCode() : 0);
	// Folds the 64-bit id into 32 bits: the high word XOR the low word, as Long.hashCode does.
	result = 37 * result + (int) (this.appAuxEntityTypeId ^ (this.appAuxEntityTypeId >>> 32));
	result = 37 * result + (this.data != null ? this.data.hashCode() : 0);
	return result;
	}

}
