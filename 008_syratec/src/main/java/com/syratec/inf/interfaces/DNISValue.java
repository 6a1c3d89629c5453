/*
 * Serializable snapshot of a DNIS entity's scalar fields, used to move them in one object. Each
 * field has a companion HasBeenSet flag that its setter turns on, so a caller can tell which
 * fields were actually given a value; the default constructor leaves every flag false. pk mirrors
 * id: the full and copy constructors, setId and setPrimaryKey all keep the two equal. equals needs
 * both sides to have an id set and then compares id plus every other field. hashCode mixes the
 * same eight fields, so equal values share a hash.
 */
package com.syratec.inf.interfaces;

public class DNISValue extends NamedValue implements java.io.Serializable
	, NamedIdObject<java.lang.Long>
{
	 private static final long serialVersionUID = -6008120365980123383L;

	// Fields    
    private java.lang.Long id; private boolean idHasBeenSet = false;
    private java.lang.String name; private boolean nameHasBeenSet = false;
    private java.lang.String comments; private boolean commentsHasBeenSet = false;
    private long flags; private boolean flagsHasBeenSet = false;
    private java.lang.String group; private boolean groupHasBeenSet = false;
    private java.lang.String dateAssigned; private boolean dateAssignedHasBeenSet = false;
    private java.lang.String dateAvailable; private boolean dateAvailableHasBeenSet = false;
    private Boolean isSMSEnabled; private boolean isSMSEnabledHasBeenSet = false;
    /**
     * Primary key kept in step with id; it has no HasBeenSet flag of its own and stays null after
     * the default constructor.
     */
    private Long pk;

   // Constructors

   /** default constructor */
    public DNISValue()
    {
    }

    public DNISValue(
		
		java.lang.Long id,
		
		java.lang.String name,
		
		java.lang.String comments,
		
		long flags,
		
		java.lang.String group,
		
		java.lang.String dateAssigned,
		
		java.lang.String dateAvailable,

        Boolean isSMSEnabled
		)
    {

		// Every field is assigned and flagged, so a value built here counts as fully set,
		// including fields passed as null.
		this.id = id;
		idHasBeenSet = true;
	
		this.name = name;
		nameHasBeenSet = true;
	
		this.comments = comments;
		commentsHasBeenSet = true;
	
		this.flags = flags;
		flagsHasBeenSet = true;
	
		this.group = group;
		groupHasBeenSet = true;
	
		this.dateAssigned = dateAssigned;
		dateAssignedHasBeenSet = true;
	
		this.dateAvailable = dateAvailable;
		dateAvailableHasBeenSet = true;
	
		this.isSMSEnabled = isSMSEnabled;
		isSMSEnabledHasBeenSet = true;

        // Reads id through getId so pk equals the id just stored.
        pk = getId();
	}

	/**
    * Copy constructor.
    *
    * @param otherValue the value to copy.
    */
	public DNISValue(
		DNISValue otherValue
		)
    {

		// Fields are read directly from otherValue, and every flag is set true regardless of the
		// flags on otherValue.
		this.id = otherValue.id;
		idHasBeenSet = true;
	
		this.name = otherValue.name;
		nameHasBeenSet = true;
	
		this.comments = otherValue.comments;
		commentsHasBeenSet = true;
	
		this.flags = otherValue.flags;
		flagsHasBeenSet = true;
	
		this.group = otherValue.group;
		groupHasBeenSet = true;
	
		this.dateAssigned = otherValue.dateAssigned;
		dateAssignedHasBeenSet = true;
	
		this.dateAvailable = otherValue.dateAvailable;
		dateAvailableHasBeenSet = true;
	
		this.isSMSEnabled = otherValue.isSMSEnabled;
		isSMSEnabledHasBeenSet = true;

        pk = getId();
    }

    public java.lang.Long getPrimaryKey()
   {
      return pk;
   }
   
   public void setPrimaryKey(java.lang.Long pk)
   {
      this.pk = pk;
      // Routing through setId also sets idHasBeenSet, so a value given a primary key gains
      // identity for equals.
      setId(pk);
   }

	// Methods for getting the fields

	public java.lang.Long getId()
	{
		return id;
	}
	
	public void setId(java.lang.Long id )
	{
		this.id = id;
		idHasBeenSet = true;
        // Keeps pk equal to id; a null id still counts as set.
        pk = id;
	}
	
	public boolean idHasBeenSet()
   	{
      return idHasBeenSet;
   	}
	public java.lang.String getName()
	{
		return name;
	}
	
	public void setName(java.lang.String name )
	{
		this.name = name;
		nameHasBeenSet = true;
	}
	
	public boolean nameHasBeenSet()
   	{
      return nameHasBeenSet;
   	}
	public java.lang.String getComments()
	{
		return comments;
	}
	
	public void setComments(java.lang.String comments )
	{
		this.comments = comments;
		commentsHasBeenSet = true;
	}
	
	public boolean commentsHasBeenSet()
   	{
      return commentsHasBeenSet;
   	}
	public long getFlags()
	{
		return flags;
	}
	
	public void setFlags(long flags )
	{
		this.flags = flags;
		flagsHasBeenSet = true;
	}
	
	public boolean flagsHasBeenSet()
   	{
      return flagsHasBeenSet;
   	}
	public java.lang.String getGroup()
	{
		return group;
	}
	
	public void setGroup(java.lang.String group )
	{
		this.group = group;
		groupHasBeenSet = true;
	}
	
	public boolean groupHasBeenSet()
   	{
      return groupHasBeenSet;
   	}
	public java.lang.String getDateAssigned()
	{
		return dateAssigned;
	}
	
	public void setDateAssigned(java.lang.String dateAssigned )
	{
		this.dateAssigned = dateAssigned;
		dateAssignedHasBeenSet = true;
	}
	
	public boolean dateAssignedHasBeenSet()
   	{
      return dateAssignedHasBeenSet;
   	}
	public java.lang.String getDateAvailable()
	{
		return dateAvailable;
	}
	
	public void setDateAvailable(java.lang.String dateAvailable )
	{
		this.dateAvailable = dateAvailable;
		dateAvailableHasBeenSet = true;
	}

    public boolean isSMSEnabledHasBeenSet() {
        return isSMSEnabledHasBeenSet;
    }

    public Boolean isSMSEnabled() {
        return isSMSEnabled;
    }

    /**
     * Takes a Boolean, so null is a legal value; isSMSEnabled then returns null and toString
     * prints null.
     */
    public void setSMSEnabled(Boolean isSMSEnabled) {
        this.isSMSEnabled = isSMSEnabled;
        isSMSEnabledHasBeenSet = true;
    }

    public boolean dateAvailableHasBeenSet()
   	{
      return dateAvailableHasBeenSet;
   	}

	/**
	 * Uses the getters, so null fields appear as the text null.
	 */
	public String toString()   {
		StringBuffer buffer = new StringBuffer("DNISValue {");
		buffer
		.append( "id=" )
		.append( getId() )
		.append( " name=" )
		.append( getName() )
		.append( " comments=" )
		.append( getComments() )
		.append( " flags=" )
		.append( getFlags() )
		.append( " group=" )
		.append( getGroup() )
		.append( " dateAssigned=" )
		.append( getDateAssigned() )
		.append( " dateAvailable=" )
		.append( getDateAvailable() )
         .append( " isSMSEnabled=" )
         .append( isSMSEnabled() );
		buffer.append('}');
		return buffer.toString();
	}

   protected boolean hasIdentity() {
      return idHasBeenSet;
   }

	public boolean equals(Object other) {
      if ( this == other ) {
         return true;
      }
      // Without an id flag a value equals only itself, so two default-constructed values with
      // identical fields are not equal.
      if ( !hasIdentity() ) {
         return false;
      }
      if (other instanceof DNISValue) {
         DNISValue that = (DNISValue) other;
         if ( !that.hasIdentity() ) {
            return false;
         }
         boolean lEquals = true;
		    // Two null ids compare equal here, provided both sides had setId or a constructor run.
		    if( this.id == null ) {
		       lEquals = lEquals && ( that.id == null );
        	}
           else {
          		lEquals = lEquals && this.id.equals( that.id );
           }
            // After the ids match, the remaining fields must also match, so the same id with a
            // different name is not equal.
            lEquals = lEquals && isIdentical(that);
            return lEquals;
        }
        return false;
    }

    protected boolean canEqual(Object other) {
      return other instanceof DNISValue;
    }

    /**
     * Compares every field except id and pk, and ignores the HasBeenSet flags; any object that is
     * not a DNISValue gives false.
     */
    public boolean isIdentical(Object other) {
        if (other instanceof DNISValue) {
            DNISValue that = (DNISValue) other;
        boolean lEquals = true;
	if( this.name == null ) {
	   lEquals = lEquals && ( that.name == null );
	}
	else {
	   lEquals = lEquals && this.name.equals( that.name );
	}
	if( this.comments == null ) {
	   lEquals = lEquals && ( that.comments == null );
	}
	else {
	   lEquals = lEquals && this.comments.equals( that.comments );
	}
	// flags is a primitive long, so it is compared with == rather than equals.
	lEquals = lEquals && this.flags == that.flags;
	if( this.group == null ) {
	   lEquals = lEquals && ( that.group == null );
	}
	else {
	   lEquals = lEquals && this.group.equals( that.group );
	}
	if( this.dateAssigned == null ) {
	   lEquals = lEquals && ( that.dateAssigned == null );
	}
	else {
	   lEquals = lEquals && this.dateAssigned.equals( that.dateAssigned );
	}
	if( this.dateAvailable == null ) {
	   lEquals = lEquals && ( that.dateAvailable == null );
	}
	else {
	   lEquals = lEquals && this.dateAvailable.equals( that.dateAvailable );
	}

        if( this.isSMSEnabled == null ) {
            lEquals = lEquals && ( that.isSMSEnabled == null );
        }
        else {
            lEquals = lEquals && this.isSMSEnabled.equals( that.isSMSEnabled );
        }

        return lEquals;
        }
        return false;
    }

    /**
     * Starts at 17 and multiplies by 37 before adding each field's hash, with null fields adding
     * 0. It covers id plus the same fields isIdentical checks, matching equals.
     */
    public int hashCode() {
        int result = 17;
        result = 37*result + ( id != null ? id.hashCode() : 0 );
        result = 37*result + ( name != null ? name.hashCode() : 0 );
        result = 37*result + ( comments != null ? comments.hashCode() : 0 );
        // Folds the 64-bit flags into an int by xoring its halves: flags = 1L<<32 gives
        // 0x1_0000_0001 after the xor, which casts to 1.
        result = 37*result + (int)( flags ^ (flags >>> 32) );
        result = 37*result + ( group != null ? group.hashCode() : 0 );
        result = 37*result + ( dateAssigned != null ? dateAssigned.hashCode() : 0 );
        result = 37*result + ( dateAvailable != null ? dateAvailable.hashCode() : 0 );
        result = 37*result + ( isSMSEnabled != null ? isSMSEnabled.hashCode() : 0 );
        return result;
    }
}
