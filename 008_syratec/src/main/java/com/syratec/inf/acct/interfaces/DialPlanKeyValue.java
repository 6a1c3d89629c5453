/*
 * Carries a dial plan's id and name as a serializable value and records, for each field, whether
 * it was ever set. A separate pk field mirrors the id: the data-taking constructors, setId and
 * setPrimaryKey all keep the two equal, so getPrimaryKey and getId agree. equals needs a set id on
 * both sides, then matches the id directly and the name through isIdentical. hashCode mixes the
 * same two fields.
 */
package com.syratec.inf.acct.interfaces;

import com.syratec.inf.interfaces.NamedIdObject;

import java.io.Serializable;

/**
 * This class captures a DialPlan's primary key and all other data
 * that the client is allowed to see
 */

@SuppressWarnings("all")  
public class DialPlanKeyValue
  implements Serializable, NamedIdObject<Long>
{

  public DialPlanKeyValue()
  {
  }

  public DialPlanKeyValue(Long newId, String newName)
  {
    id = newId;
    idHasBeenSet = true;
    name = newName;
    nameHasBeenSet = true;

    pk = getId();
  }

  /**
   * Marks both fields as set even when the source never set them. It reads otherValue directly, so
   * a null source throws NullPointerException.
   */
  public DialPlanKeyValue(DialPlanKeyValue otherValue)
  {
    this.id = otherValue.id;
   idHasBeenSet = true;
    this.name = otherValue.name;
   nameHasBeenSet = true;

   pk = getId();
  }

   private Long pk;

  public Long getPrimaryKey() {
     return pk;
  }

  /**
   * Routes through setId, which assigns pk again and flags the id as set.
   */
  public void setPrimaryKey(Long pk) {
     this.pk = pk;
     setId(pk);
  }

 ///////////////////////////////

  private Long id;
  private boolean idHasBeenSet = false;

  public Long getId()
  {
    return id;
  }

  public void setId(Long mod)
  {
    this.id = mod;
    this.idHasBeenSet = true;

    pk = mod;
    }

  public boolean idHasBeenSet()
  {
      return idHasBeenSet;
  }
 ///////////////////////////////

  private String name;
  private boolean nameHasBeenSet = false;

  public String getName()
  {
    return name;
  }

  public void setName(String mod)
  {
    this.name = mod;
    this.nameHasBeenSet = true;

    }

  public boolean nameHasBeenSet()
  {
      return nameHasBeenSet;
  }
 ///////////////////////////////


  public String toString()
  {
    StringBuffer str = new StringBuffer("{");
    str.append("id=" + getId() + " name=" + getName());
    str.append('}');

    return(str.toString());
  }

  protected boolean hasIdentity()
  {
    return (idHasBeenSet);
  }

  public boolean equals(Object other)
  {
      if (this == other) {
        return true;
      }
      // A value whose id was never set equals only itself, so two default-constructed objects
      // differ although both ids and names are null.
      if (!hasIdentity()) {
          return false;
      }

      if (other instanceof DialPlanKeyValue) {
        DialPlanKeyValue that = (DialPlanKeyValue) other;
        if (!that.hasIdentity()) {
          return false;
        }
        boolean lEquals = true;
        if(this.id == null) {
          lEquals = lEquals && (that.id == null);
        } else {
          lEquals = lEquals && (this.id.equals(that.id));
        }

        lEquals = lEquals && isIdentical(that);

        return lEquals;
      } else {
        return false;
      }
  }

   /**
    * Compares names only and treats two nulls as a match; ids are ignored here, so equals checks
    * them first.
    */
   public boolean isIdentical(Object other)
   {
      if (other instanceof DialPlanKeyValue) {
        DialPlanKeyValue that = (DialPlanKeyValue) other;
        boolean lEquals = true;
        if(this.name == null) {
          lEquals = lEquals && (that.name == null);
        } else {
          lEquals = lEquals && (this.name.equals(that.name));
        }

        return lEquals;
      } else {
            return false;
      }
   }


  public int hashCode()
  {
    // Null fields add 0, so an id and name that are both null give 37 * 17 = 629, then 37 * 629 =
    // 23273.
    int result = 17;
    result = 37 *result + (id != null ?  id.hashCode() : 0);
    result = 37 *result + (name != null ?  name.hashCode() : 0);

    return(result);
  }
}
