/*
 * Hooks Hibernate's pre-delete event so that an entity implementing PreRemoveCallback can react
 * before it is deleted, receiving the CallbackSource fixed at construction. The method always
 * returns false, which tells Hibernate not to veto the delete, so a callback cannot cancel it
 * through the return value.
 */
package com.syratec.datamodel.impl;

import com.syratec.datamodel.CallbackSource;
import com.syratec.datamodel.PreRemoveCallback;

import org.hibernate.event.PreDeleteEvent;
import org.hibernate.event.PreDeleteEventListener;

/**
 * Pre delete event handler.
 */
public class PreDeleteEventListenerImpl
    implements PreDeleteEventListener
{
    /** callback source */
    private final CallbackSource source;


    /**
     * Create
     *
     * @param source
     *      callback source
     */
    public PreDeleteEventListenerImpl( CallbackSource source )
    {
        this.source = source;
    }

    @Override
    public boolean onPreDelete( PreDeleteEvent event )
    {
        Object entity = event.getEntity();
        if( entity instanceof PreRemoveCallback )
        {
            ( ( PreRemoveCallback )entity ).onPreRemove( source );
        }

        // should we cancel operation?
        return false;
    }
}
