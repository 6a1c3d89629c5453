/*
 * Maps a cleanup task type to a new task bound to the given manager. STATIC_TTS_PROMPT and
 * DIALING_LIST each get their own task class, and any other type yields null.
 */
package com.syratec.inf.dbtablewasher;

import com.syratec.inf.dbtablewasher.tasks.CleanupDialingListsTask;
import com.syratec.inf.dbtablewasher.tasks.CleanupStaticTtsTask;

public class CleanupTaskFactory {
    
    public static final CleanupTask construct(CleanupTaskType type, 
            DBTableWasherManager owner) {
        switch(type) {
            case STATIC_TTS_PROMPT: {
                return new CleanupStaticTtsTask(owner);
            }
            case DIALING_LIST: {
                return new CleanupDialingListsTask(owner);
            }
            default: return null;
        }
    }
}
