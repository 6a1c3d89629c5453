/*
 * Serializable key object carrying only a domain's id and name, with one boolean per field that
 * records whether it was assigned. The no-argument constructor leaves both flags false, while the
 * other constructors and setters raise them. setId and setPrimaryKey keep the primary key equal to
 * the id. equals compares two values only when both have an assigned id, checking the id and then
 * the name through isIdentical. hashCode hashes the same two fields.
 */
package com.syratec.inf.interfaces;

import java.io.Serializable;

/**
 * This is a value class for use with the DomainBean
 * entity bean class. It is the return type of the
 * getDomainKeyValue() method on the local interface.
 */
public class DomainKeyValue extends com.syratec.inf.interfaces.NamedValue
implements Serializable, NamedIdObject<Long>
{

    /**
     * Identity field
     */

    private Long id;
    /**
     * Raised by both filling constructors, setId and setPrimaryKey. Nothing in this class resets
     * it, and equals treats it as the identity marker.
     */
    private boolean idHasBeenSet = false;




    private String name;
    private boolean nameHasBeenSet = false;


    public DomainKeyValue()
    {
    }


    public DomainKeyValue(
        Long id,
        String name
    )
    {
        this.id = id;
        this.idHasBeenSet = true;

        this.name = name;
        this.nameHasBeenSet = true;

        // Assigned after id so that the key starts equal to it. This class declares its own id, so
        // getId reads this class's field.
        this.pk = getId();
    }


    /**
     * Sets both flags regardless of the source's flags. A null source throws NullPointerException
     * when otherValue.id is read.
     */
    public DomainKeyValue(
        DomainKeyValue otherValue
    )
    {
        this.id = otherValue.id;
        this.idHasBeenSet = true;

        this.name = otherValue.name;
        this.nameHasBeenSet = true;

        this.pk = getId();
    }

    private Long pk;
    
    
    public Long getPrimaryKey()
    {
        return this.pk;
    }

    
    /**
     * Passes the key on to setId, which writes pk again and marks the id as set.
     */
    public void setPrimaryKey(Long pk)
    {
        this.pk = pk;
        setId(pk);
    }
    


    public Long getId()
    {
        return this.id;
    }

    public void setId(Long id)
    {
        this.id = id;
        this.idHasBeenSet = true;
        this.pk=id;
    }

    public boolean idHasBeenSet()
    {
        return this.idHasBeenSet;
    }


    public String getName()
    {
        return this.name;
    }

    public void setName(String name)
    {
        this.name = name;
        this.nameHasBeenSet = true;

    }

    public boolean nameHasBeenSet()
    {
        return this.nameHasBeenSet;
    }



    /**
     * Produces text such as {id=3 name=acme}, and prints null for unassigned fields.
     */
    public String toString()
    {
        StringBuffer str = new StringBuffer("{");

        str.append( "id=" +  getId() + " name=" +  getName() );
        str.append('}');

        return str.toString();
    }

    protected boolean hasIdentity()
    {
        return this.idHasBeenSet;
    }

    public boolean equals(Object other)
    {
        if ( this == other ) return true;
        // Returns false when this value has no assigned id, so a freshly built empty instance
        // equals nothing except itself.
        if ( !hasIdentity() ) return false;

        if (other instanceof DomainKeyValue)
        {
            DomainKeyValue that = (DomainKeyValue) other;
            if ( !that.hasIdentity()  ) return false;

           boolean lEquals = true;
           if(this.id == null)
           {
              lEquals = lEquals && (that.id == null);
           }
           else
           {
              lEquals = lEquals && this.id.equals( that.id );
           }

            lEquals = lEquals && isIdentical(that);

            return lEquals;
        }
        else
        {
            return false;
        }
    }

    /**
     * Compares only the name, treating two nulls as equal. The id is checked separately in equals.
     */
    public boolean isIdentical( Object other )
    {
        if ( other instanceof DomainKeyValue )
        {
            DomainKeyValue that = (DomainKeyValue) other;
            boolean lEquals = true;
           if( this.name == null )
           {
              lEquals = lEquals && ( that.name == null );
            }
           else
           {
              lEquals = lEquals && this.name.equals( that.name );
            }
            return lEquals;
        }
        else
        {
            return false;
        }
    }

    /**
     * Combines id and name starting from 17 with multiplier 37. For example, with both fields null
     * the result is 17*37*37 = 23273.
     */
    public int hashCode()
    {
        int result = 17;
        result = 37*result+((this.id != null) ? this.id.hashCode() : 0 );
        result = 37*result+((this.name != null) ? this.name.hashCode() : 0 );
        return result;
    }

}
