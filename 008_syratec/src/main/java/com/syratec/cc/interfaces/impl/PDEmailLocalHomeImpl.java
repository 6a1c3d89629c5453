/*
 * Home for email records. Its one member wraps a primary key in a local email object bound to this
 * home's partition, as the disposition home does.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.PDEmailLocal;
import com.syratec.cc.interfaces.PDEmailLocalHome;
import com.syratec.datamodel.entities.customer.PDEmail;
import com.syratec.datamodel.impl.EntityHomeObject;
import com.syratec.datamodel.impl.EntityLocalObject;

public class PDEmailLocalHomeImpl
        extends EntityHomeObject<PDEmail, PDEmailLocal, PDEmailLocalImpl, Long>
        implements PDEmailLocalHome {
    
    @SuppressWarnings("unused")
    private PDEmailLocal createLocalObject(final Long primaryKey) {
        return EntityLocalObject.createLocalObject(PDEmailLocalImpl.class,
                getPartitionId(), primaryKey);
    }
    
}
