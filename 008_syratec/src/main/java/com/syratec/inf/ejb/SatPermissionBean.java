/*
 * Entity bean for a permission that links a user to an action and a target string; the container
 * supplies persistence for the abstract accessors.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.UserMainLocal;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;

abstract public class SatPermissionBean implements EntityBean {

    public static final String ID_NAME = "SatPermission";


    public abstract Long getId();
    public abstract void setId(Long id);

    public abstract String getTarget();
    public abstract void setTarget(String target);

    public abstract String getAction();
    public abstract void setAction(String action);

    public abstract UserMainLocal getUser();
    public abstract void setUser(UserMainLocal user);



    public Long ejbCreate(UserMainLocal user, String action, String target)
        throws CreateException {

        // The id comes from IdFactory under ID_NAME and is returned as the primary key. The user
        // argument is not stored at this step.
        setId(IdFactory.getIdFor(ID_NAME));
        setAction(action);
        setTarget(target);
        return getId();

    }

    public void ejbPostCreate(UserMainLocal user, String action, String target)
        throws CreateException {

        // Relationship fields can only be set once the entity exists, so the user link is made
        // here rather than in ejbCreate.
        setUser(user);

    }

}
