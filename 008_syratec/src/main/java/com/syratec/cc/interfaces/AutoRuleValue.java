package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.NamedValue;

import java.io.Serializable;

/**
 * Value holder for an auto rule. Equality needs a non-null id on both sides plus identical
 * contents, so two unsaved rules never compare equal.
 */
public class AutoRuleValue extends NamedValue implements Serializable, NamedIdObject<Long> {
	/**
	 * The Id of this Auto Rule.
	 */
	private Long id;

	/**
	 * The name of this Auto Rule.
	 */
	private String name;

	/**
	 * The Description of this Auto Rule.
	 */
	private String description;

	/**
	 * The flags of this Auto Rule.
	 */
	private long flags;

	/**
	 * The conditions of this Auto Rule.
	 */
	private String conditions;

	/**
	 * The actions of this Auto Rule.
	 */
	private String actions;

	public AutoRuleValue() {
	}

	public AutoRuleValue(Long id,
                         String name,
                         String description,
                         long flags,
                         String conditions,
                         String actions) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.flags = flags;
		this.conditions = conditions;
		this.actions = actions;
	}

    /**
     * Copies fields one by one, so both objects share the same String references afterwards.
     */
    public AutoRuleValue(AutoRuleValue otherValue) {
        this.id = otherValue.id;
        this.name = otherValue.name;
        this.description = otherValue.description;
        this.flags = otherValue.flags;
        this.conditions = otherValue.conditions;
        this.actions = otherValue.actions;
    }

    public Long getId() {
		return id;
	}
	
	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public long getFlags() {
		return flags;
	}
	
	public void setFlags(long flags) {
		this.flags = flags;
	}
	
	public String getConditions() {
		return conditions;
	}
	
	public void setConditions(String conditions) {
		this.conditions = conditions;
	}
	
	public String getActions() {
		return actions;
	}
	
	public void setActions(String actions) {
		this.actions = actions;
	}
	
    /**
     * The output is built in field order. Null fields print as "null" and the last field gets no
     * trailing space.
     */
    public String toString() {
        StringBuilder out = new StringBuilder(256);
        out.append('{');
        out.append("id=")
                .append(getId())
                .append(" ");
        out.append("name=")
                .append(getName())
                .append(" ");
        out.append("description=")
                .append(getDescription())
                .append(" ");
        out.append("flags=")
                .append(getFlags())
                .append(" ");
        out.append("conditions=")
                .append(getConditions())
                .append(" ");
        out.append("actions=")
                .append(getActions());
        out.append('}');
        
        return out.toString();
    }

    /**
     * Checks if this object can be identified by its contents within the collection.
     * 
     * @return
     *          <b>true</b> if the object has a valid id, <b>false</b> otherwise.
     */
    protected boolean hasIdentity() {
        // Both equals and hashCode depend on this check, so an object whose id is still null is
        // equal only to itself.
        return id != null;
    }

	/**
	* Compares this AutoRuleValue to the passed object.
	* 
	* @param other
	*            the object to compare to this.
	*            
	* @return <b>true</b> if this AutoRuleValue equals other, <b>false</b> otherwise.
	*/
	public boolean equals(Object other) {
        if (this == other)
            return true;

        // Without an id the object is equal only to itself, which the reference check above has
        // already handled.
        if (!hasIdentity())
            return false;
        
        if (other instanceof AutoRuleValue) {
            final AutoRuleValue that = (AutoRuleValue) other;

            if (!that.hasIdentity())
                return false;

            boolean lEquals = true;
            // This branch cannot be reached, because hasIdentity has already ruled out a null id.
            if (this.id == null) {
                lEquals = lEquals && (that.id == null);
            } else {
                lEquals = lEquals && this.id.equals(that.id);
            }
            
            lEquals = lEquals && isIdentical(that);
            
            return lEquals;
        } else {
            return false;
        }
	}

	/**
	 * Checks if this object's contents is identical to the contents of the passed object.
	 * @param other the object to compare to
	 * 
	 * @return
	 *          <b>true</b> if this object has identical contents to the passed object,
	 *          <b>false</b> otherwise.
	 */
    public boolean isIdentical(Object other) {
        // Leaves out the id, so rules that were saved separately but have the same contents
        // compare as identical.
        if (other instanceof AutoRuleValue) {
            final AutoRuleValue that = (AutoRuleValue) other;

            boolean lEquals = true;
            if (this.name == null) {
                lEquals = lEquals && (that.name == null);
            } else {
                lEquals = lEquals && this.name.equals(that.name);
            }
            if (this.description == null) {
                lEquals = lEquals && (that.description == null);
            } else {
                lEquals = lEquals && this.description.equals(that.description);
            }
            lEquals = lEquals && (this.flags == that.flags);
            if (this.conditions == null) {
                lEquals = lEquals && (that.conditions == null);
            } else {
                lEquals = lEquals && this.conditions.equals(that.conditions);
            }
            if (this.actions == null) {
                lEquals = lEquals && (that.actions == null);
            } else {
                lEquals = lEquals && this.actions.equals(that.actions);
            }
            return lEquals;
        } else {
            return false;
        }
    }

    /**
	* @see com.syratec.inf.interfaces.NamedValue#hashCode()
	*/
	public int hashCode() {
	    int result = 17;
	    result = 37 * result + (this.id != null ? this.id.hashCode() : 0);
	    result = 37 * result + (this.name != null ? this.name.hashCode() : 0);
	    result = 37 * result + (this.description != null ? this.description.hashCode() : 0);
	    // Folds the 64-bit flags into an int by XOR-ing the high half onto the low half. For
	    // example, 1L<<32 becomes 1.
	    result = 37 * result + (int) (this.flags ^ (this.flags >>> 32));
	    result = 37 * result + (this.conditions != null ? this.conditions.hashCode() : 0);
	    result = 37 * result + (this.actions != null ? this.actions.hashCode() : 0);
	    return result;
	}
}
