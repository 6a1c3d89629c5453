/*
 * Local entity view of a number category, giving its id and name.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

public interface NumberCategoryLocal extends EJBLocalObject, NamedObject {

    Long getId();

    String getName();
}
