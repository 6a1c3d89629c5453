/*
 * EJB local view of a DNISInfo record: read-only id and DNIS, settable E.164 number.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

public interface DNISInfoLocal extends EJBLocalObject {

    public Long getId();

    public String getE164Number();

    public void setE164Number(String E164Number);

    public DNISLocal getDNIS();

}
