/*
 * Entity bean holding an E.164 number for a single DNIS, with an id, the number string and a
 * relation back to the DNIS. Its create step draws an id and stores the number, and the DNIS link
 * is set afterwards in ejbPostCreate.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.DNISLocal;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.sat.AdvancedSearch;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;

public abstract class DNISInfoBean implements EntityBean {

    @AdvancedSearch.Ignore
    public abstract Long getId();
    public abstract void setId(Long id);

    @AdvancedSearch.Name("E164 Number")
    public abstract String getE164Number();
    public abstract void setE164Number(String e64Number);


    @AdvancedSearch.Ignore
    public abstract DNISLocal getDNIS();
    public abstract void setDNIS(DNISLocal dnisLocal);

    
    /**
     * Id comes from the "DNISInfo" sequence; the dnis argument is unused here because the relation
     * may be set only in ejbPostCreate.
     */
    public Long ejbCreate(DNISLocal dnis, String e164Number) throws CreateException {
        setId(IdFactory.getIdFor("DNISInfo"));
        setE164Number(e164Number);
        return getId();
    }

    public void ejbPostCreate(DNISLocal dnis, String e164Number) throws CreateException {
        setDNIS(dnis);
    }
   
}
