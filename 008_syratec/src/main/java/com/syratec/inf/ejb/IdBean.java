package com.syratec.inf.ejb;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.RemoveException;

/**
 * This bean acts as a persistent atomic counter
 */
public abstract class IdBean implements EntityBean {

	private static final String RCSID = "$Id: //releases/8.1.2/mainframe/zion/source/java/com/syratec/inf/ejb/IdBean.java#1 $";


	// PRIMARY KEY (counter name)
	
	public abstract String getName();
	public abstract void setName(String name);
	
	// OTHER VALUES

	public abstract Long getId();
	public abstract void setId(Long newValue);
	
	/**
	 * Get the current Id and increment for the next caller
	 */
	public Long getNextId() {
		return getNextId(1, 0);
	}
	
	/**
	 * Get the current Id and increment for the next caller
	 * The next call will return 'current Id + amountOfIds'
	 */
	public Long getNextId(long amountOfIds) {
		return getNextId(amountOfIds, 0);
	}

	/**
	 * Get the current Id and increment for the next caller
	 * The next call will return 'current Id + amountOfIds'
	 * The minimum ID it will retrieve is 'min'
	 */
	public Long getNextId(long amountOfIds, long min) {
		// Returns the stored value, first raised to min if lower, and stores it plus amountOfIds.
		// E.g. stored 5, amount 10, min 100 returns 100 and stores 110. The stored id must not be
		// null.
		Long newId = getId();
		if(newId < min){
			newId = min;
		}
		setId(new Long(newId.longValue() + amountOfIds));
		return newId;
	}

	/**
	 * Creates a new idCounter made up of a name and starting with the value 1
	 */
	public String ejbCreate(String name)  throws CreateException {
		// New counters start at 1.
		return ejbCreate(name, 1);
	}

	public void ejbPostCreate(String name) {
	}

	/**
	 * Creates a idCounter made up of a name and a value
	 */
	public String ejbCreate(String name, long startValue)  throws CreateException {
		setName(name);
		setId(new Long(startValue));
		// The counter name, not the id, is the primary key.
		return getName();
	}
	
	public void ejbRemove() throws RemoveException {
	}

}
