/*
 * Serializable value object for a register group that carries id, name, core host id and AC
 * channel configurations. It also keeps a primary key that mirrors the id. Each attribute has a
 * flag that turns true when it is assigned. Equality requires both sides to have their id flag
 * set, then compares id plus the other three attributes. hashCode uses the same four attributes.
 */
package com.syratec.inf.interfaces;

import java.io.Serializable;
import java.util.Collection;

public class RegisterGroupValue
    extends NamedValue
        implements Serializable, NamedIdObject<Long>
{
    private Long id;
    
    /**
     * A flag turns true on any setter call, even one that stores null, and never turns false
     * again.
     */
    private boolean idHasBeenSet=false;

    
    private String name;
    
    private boolean nameHasBeenSet=false;

    
    private Long coreHostId;
    
    private boolean coreHostIdHasBeenSet=false;

    
    private Collection ACChannelCfgs;
    
    private boolean ACChannelCfgsHasBeenSet=false;

    
    	/**
	 * 
	 * The persistent object identity.
	 */
	private Long pk;
	
	    /**
     * 
     * Constructs an empty value object.
     */
    public RegisterGroupValue()
    {
    	// All has-been-set flags stay false and pk stays null, so an instance made this way is
    	// never equal to any other object.
    	super();
    }
    
    /**
     * 
     * Creates a value object with all attributes set.
     */
    public RegisterGroupValue( Long id, String name, Long coreHostId, Collection ACChannelCfgs )
    {
        this.id=id;
        this.idHasBeenSet=true;
        this.name=name;
        this.nameHasBeenSet=true;
        this.coreHostId=coreHostId;
        this.coreHostIdHasBeenSet=true;
        this.ACChannelCfgs=ACChannelCfgs;
        this.ACChannelCfgsHasBeenSet=true;
        // Read through getId() after id was assigned, so pk equals the id passed in.
        this.pk = getId();
	}
    
    /**
     * 
     * Creates a value object from an existing one.
     */
    public RegisterGroupValue( RegisterGroupValue otherValue )
    {
        this.id=otherValue.id;
        this.idHasBeenSet=true;
        this.name=otherValue.name;
        this.nameHasBeenSet=true;
        this.coreHostId=otherValue.coreHostId;
        this.coreHostIdHasBeenSet=true;
        // Copies the collection reference, so both value objects share one collection and changes
        // through either are seen by both.
        this.ACChannelCfgs=otherValue.ACChannelCfgs;
        // All flags become true whatever the source's flags were, so a copy of an empty object
        // gains identity even with a null id.
        this.ACChannelCfgsHasBeenSet=true;
        this.pk = getId();
	}
    
   /**
    * Get the persistent object identity.
    */
    public Long getPrimaryKey()
    {
    	return this.pk;
    }
    
    /**
     * 
     * Set the persistent object identity.
     */
     public void setPrimaryKey( Long pk )
     {
    	 this.pk = pk;
    	 // setId assigns pk again with the same value and also marks the id as set.
    	 setId( pk );
     }
    
    public Long getId()
    {
        return this.id;
    }
    
    public void setId( Long id)
    {
        this.id=id;
        this.idHasBeenSet=true;
        this.pk = id;
    }
    
    public boolean idHasBeenSet()
    {
        return this.idHasBeenSet;
    }
    
    public String getName()
    {
        return this.name;
    }
    
    public void setName( String name)
    {
        this.name=name;
        this.nameHasBeenSet=true;
    }
    
    public boolean nameHasBeenSet()
    {
        return this.nameHasBeenSet;
    }
    
    public Long getCoreHostId()
    {
        return this.coreHostId;
    }
    
    public void setCoreHostId( Long coreHostId)
    {
        this.coreHostId=coreHostId;
        this.coreHostIdHasBeenSet=true;
    }
    
    public boolean coreHostIdHasBeenSet()
    {
        return this.coreHostIdHasBeenSet;
    }
    
    public Collection getACChannelCfgs()
    {
        return this.ACChannelCfgs;
    }
    
    public void setACChannelCfgs( Collection ACChannelCfgs)
    {
        this.ACChannelCfgs=ACChannelCfgs;
        this.ACChannelCfgsHasBeenSet=true;
    }
    
    public boolean ACChannelCfgsHasBeenSet()
    {
        return this.ACChannelCfgsHasBeenSet;
    }
    
    /**
     * Example output with only id 5 and name "A" set: {id=5 name=A coreHostId=null
     * ACChannelCfgs=null}.
     */
    public String toString()
    {
        StringBuffer compSb = new StringBuffer();
        compSb.append( '{' );
        compSb.append( "id=" +  getId() );
        compSb.append( " " );
        compSb.append( "name=" +  getName() );
        compSb.append( " " );
        compSb.append( "coreHostId=" +  getCoreHostId() );
        compSb.append( " " );
        compSb.append( "ACChannelCfgs=" +  getACChannelCfgs() );
        compSb.append( '}' );
        return compSb.toString();
    }
    
    /**
     * equals depends on this; it is true once an id has been assigned, even if that id is null.
     */
    protected boolean hasIdentity()
    {
        return this.idHasBeenSet;
    }
    
    /**
     * Same reference returns true first. Otherwise both sides must have an id flagged as set, both
     * ids must match (null matches only null), and isIdentical must hold. Two value objects with
     * matching data but an unset id on either side compare unequal.
     */
    public boolean equals( Object other )
    {
        if ( this == other )
        {
            return true;
        }
        // Check to see if this object has identity.
        if ( ! hasIdentity() )
        {
            return false;
        }
        else if( other instanceof RegisterGroupValue  )
        {
            RegisterGroupValue ths = this;
            RegisterGroupValue that = (RegisterGroupValue)other;
            // We know that this RegisterGroupValue has identity
            // so we need to check if the object has
            // identity also.
            if ( that.hasIdentity() )
            {
                boolean lEquals = true;
                if ( ths.id == null )
    			{
                    lEquals = lEquals && ( that.id == null );
                }
                else
                {
                    lEquals = lEquals && ( ths.id.equals( that.id ) );
                }
                // Reached only after both sides are confirmed to be RegisterGroupValue instances
                // with identity.
                lEquals = lEquals && isIdentical( that );
                return lEquals;
            }
            else
            {
                //
                // the other value object does not have key property(s) set
                //
                return false;
            }
        }
        return false;
    }
    
    /**
     * Compares name, core host id and the AC channel configurations, but ignores id and all flags.
     * Two objects that differ only in id are identical here. For each field, null matches only
     * null.
     */
    public boolean isIdentical( Object other )
    {
        if( other instanceof RegisterGroupValue )
        {
            RegisterGroupValue ths = this;
            RegisterGroupValue that = (RegisterGroupValue) other;
            boolean lEquals = true;
            if ( ths.name == null )
            {
                lEquals = lEquals && ( that.name == null );
            }
            else
            {
                lEquals = lEquals && ( ths.name.equals( that.name ) );
            }
            if ( ths.coreHostId == null )
            {
                lEquals = lEquals && ( that.coreHostId == null );
            }
            else
            {
                lEquals = lEquals && ( ths.coreHostId.equals( that.coreHostId ) );
            }
            if ( ths.ACChannelCfgs == null )
            {
                lEquals = lEquals && ( that.ACChannelCfgs == null );
            }
            else
            {
                // Delegates to the collection's own equals, so the result depends on how that
                // collection type defines equality.
                lEquals = lEquals && ( ths.ACChannelCfgs.equals( that.ACChannelCfgs ) );
            }
            return lEquals;
        }
        
        return false;
    }
    
    /**
     * Hashes the same four fields that equals compares, so equal objects get equal codes. With
     * every field null the result is 17 times 37 to the fourth power, which is 31860737.
     */
    public int hashCode()
    {
        int result = 17;
        result = 37 * result + (id != null ? id.hashCode() : 0);
        result = 37 * result + (name != null ? name.hashCode() : 0);
        result = 37 * result + (coreHostId != null ? coreHostId.hashCode() : 0);
        result = 37 * result + (ACChannelCfgs != null ? ACChannelCfgs.hashCode() : 0);
        return result;
    }
}
