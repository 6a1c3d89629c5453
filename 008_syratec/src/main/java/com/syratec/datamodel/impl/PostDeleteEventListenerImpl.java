/*
 * Hooks Hibernate's post-delete event. After a delete, an entity that implements
 * PostRemoveCallback gets onPostRemove with the CallbackSource fixed at construction; other
 * entities are ignored. The same source is passed for every event this listener handles.
 */
package com.syratec.datamodel.impl;

import com.syratec.datamodel.CallbackSource;
import com.syratec.datamodel.PostRemoveCallback;

import org.hibernate.event.PostDeleteEvent;
import org.hibernate.event.PostDeleteEventListener;

/**
 * Post delete event handler.
 */
public class PostDeleteEventListenerImpl
    implements PostDeleteEventListener
{
    /** callback source */
    private final CallbackSource source;


    /**
     * Create
     *
     * @param source
     *      callback source
     */
    public PostDeleteEventListenerImpl( CallbackSource source )
    {
        this.source = source;
    }

    @Override
    public void onPostDelete( PostDeleteEvent event )
    {
        Object entity = event.getEntity();
        if( entity instanceof PostRemoveCallback )
        {
            ( ( PostRemoveCallback )entity ).onPostRemove( source );
        }
    }
}
