/*
 * Deletes untracked TTS prompts for the domain at most once per interval. findResources hands the
 * base class either one resource or none, and that resource's id is its creation time in
 * milliseconds. cleanup then runs the whole job in one call. An empty list makes the base execute
 * mark the task completed.
 */
package com.syratec.inf.dbtablewasher.tasks;

import com.syratec.inf.dbtablewasher.CleanupTaskType;
import com.syratec.inf.dbtablewasher.DBTableWasherManager;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.TtsVoiceValue;
import com.syratec.ivr.common.media.StaticTtsCleaner;
import com.syratec.tts.elements.TtsVoices;
import com.syratec.util.CollectionDecorator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.ejb.FinderException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

/**
 * Cleanup untracked TTS prompts.
 * 
 */
public class CleanupStaticTtsTask extends AbstractCleanupTask {

    /**
     * Seven days is 604,800,000 ms with MILLIS_PER_DAY at 86,400,000.
     */
    public static final long BETWEEN_CLEAN_INTERVAL_IN_DAYS = 7;

    private static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;

    /**
     * Remembers the last resource handed out, so the interval is measured from its id, which is a
     * timestamp.
     */
    private ResourceState lastStaticTtsResourceState = null;

    public CleanupStaticTtsTask(DBTableWasherManager owner) {
        super(owner, CleanupTaskType.STATIC_TTS_PROMPT);
        owner.gerLogger().debug("Cleanup static TTS task is created");
    }

    /**
     * The resource is always completed after a single pass, so the base class moves on at once.
     * Exceptions from the cleaner or voice lookup reach execute, which logs them and advances.
     */
    @Override
    protected boolean cleanup(ResourceState resourceState) throws Exception {
        owner.gerLogger().info("Starting static TTS cleanup procedure");
        StaticTtsCleaner cleaner = new StaticTtsCleaner(owner.getDomainId(), owner.getPartitionId(),
                getDefaultTtsVoices(owner.gerLogger()));
        int numCleaned = cleaner.clean();
        owner.gerLogger().info("Static TTS cleanup procedure completed. Removed prompts number: " + numCleaned);
        resourceState.completed();
        return true;
    }
    
    /**
     * Synchronized on the task so two callers can't both create a resource from the same state of
     * the last-resource field.
     */
    @Override
    protected synchronized List<ResourceState> findResources() throws Exception {
        ArrayList<ResourceState> result = new ArrayList<AbstractCleanupTask.ResourceState>(1);
        // Example: last created at T, and now is T plus 3 days. T + 604,800,000 is still ahead, so
        // the list is empty and the log shows 345,600,000 ms left.
        if (lastStaticTtsResourceState != null 
                && lastStaticTtsResourceState != null
                && (lastStaticTtsResourceState.getId() + BETWEEN_CLEAN_INTERVAL_IN_DAYS 
                        * MILLIS_PER_DAY) >= System.currentTimeMillis()) {
            if (owner.gerLogger().isDebugEnabled()) {
                owner.gerLogger().debug("New static TTS resource is not created, it will be created in "
                        + (lastStaticTtsResourceState.getId() 
                        + BETWEEN_CLEAN_INTERVAL_IN_DAYS * MILLIS_PER_DAY - System.currentTimeMillis()) 
                        + " ms");
            }
        } else {
            // Each new timestamp id differs from earlier ones, so findNewResources sees it as new
            // and appends it.
            lastStaticTtsResourceState = new ResourceState(System.currentTimeMillis());
            result.add(lastStaticTtsResourceState);
            owner.gerLogger().info("New static TTS resource is created");
        }
        return result;
    }
    
    /**
     * Collects the host's TTS voice values and reduces them to the default voice map that the
     * cleaner needs.
     */
    private static Map<String, TtsVoiceValue> getDefaultTtsVoices(Logger log) {
        try {
            @SuppressWarnings("unchecked")
            Collection<TtsVoiceValue> voices = CollectionDecorator.genericsCast(EJBUtils.getThisHost(false).getProvider()
                    .getTtsVoiceValues());

            TtsVoices ttsVoices = new TtsVoices(voices);
            return ttsVoices.getDefaultVoices();

        } catch (NamingException e) {
            log.warn("Failed to getDefaultTtsVoices: " + e.getMessage());
            // Checked lookup failures become unchecked, so they end the current cleanup pass
            // through the base execute's catch.
            throw new RuntimeException(e);
        } catch (FinderException e) {
            log.warn("Failed to getDefaultTtsVoices: " + e.getMessage());
            throw new RuntimeException(e);
        }
    }

}
