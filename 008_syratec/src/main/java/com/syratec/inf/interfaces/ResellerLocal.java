/*
 * EJB local view of a reseller, adding no methods to EJBLocalObject.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

public interface ResellerLocal extends EJBLocalObject {

}
