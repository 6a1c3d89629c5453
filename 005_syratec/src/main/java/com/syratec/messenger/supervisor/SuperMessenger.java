package com.syratec.messenger.supervisor;

import com.syratec.messenger.objects.ObjectMessenger;

/**
 * This interface is a marker.
 */
public interface SuperMessenger
        extends ObjectMessenger
{

}
