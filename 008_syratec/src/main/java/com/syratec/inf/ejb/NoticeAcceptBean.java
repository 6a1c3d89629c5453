/*
 * Records, as a container-managed entity, that a user was notified of a notice and at what time.
 * ejbCreate assigns an id and the time, and ejbPostCreate then links the notice and the user. The
 * bean keeps the EntityContext the container hands it so that a home method can run
 * caller-supplied code against that context.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.NoticeLocal;
import com.syratec.inf.interfaces.UserMainLocal;
import com.syratec.util.Executable;
import com.syratec.util.FieldAppender;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;

import org.jboss.logging.Logger;

public abstract class NoticeAcceptBean implements EntityBean {

    private static final String RCSID = "$Id$";
    private static final Logger LOG = Logger.getLogger(NoticeAcceptBean.class);

    public abstract Long getId();

    public abstract void setId(Long newId);

    public abstract long getNotifiedTime();

    public abstract void setNotifiedTime(long time);

    public abstract UserMainLocal getUser();

    public abstract void setUser(UserMainLocal user);

    public abstract NoticeLocal getNotice();

    public abstract void setNotice(NoticeLocal notice);

    /**
     * The notice and user arguments are only logged here; they are linked in ejbPostCreate.
     */
    public Long ejbCreate(NoticeLocal notice, UserMainLocal user, long notifiedTime) throws CreateException {

        if (LOG.isDebugEnabled()) {
            FieldAppender fa = new FieldAppender();
            fa.append("notice", notice);
            fa.append("user", user);
            fa.append("notifiedTime", notifiedTime);
            LOG.debug("ejbCreate(): " + fa);
        }

        // The id is drawn first and returned as the primary key of the new row.
        setId(IdFactory.getIdFor("NoticeAccept"));
        setNotifiedTime(notifiedTime);
        return getId();
    }

    /**
     * Relationship fields may only be set once the entity exists, so the links are made here
     * rather than in ejbCreate.
     */
    public void ejbPostCreate(NoticeLocal notice, UserMainLocal user, long notifiedTime) throws CreateException {
        setNotice(notice);
        setUser(user);
    }

    /**
     * Set by the container through setEntityContext before any create or home call on this
     * instance, and cleared when the instance leaves the pool.
     */
    private EntityContext context;

    // Runs the given action with this bean's entity context
    public <TResult, E extends Exception> TResult ejbHomeExecute(Executable<TResult, EntityContext, E> action) throws Exception {
        // Home methods run on pooled instances that have already received their context. Any
        // exception thrown by the action propagates unchanged to the caller.
        return action.execute(context);
    }

    @Override
    public void setEntityContext(EntityContext context) {
        this.context = context;
    }

    @Override
    public void unsetEntityContext() {
        this.context = null;
    }
}
