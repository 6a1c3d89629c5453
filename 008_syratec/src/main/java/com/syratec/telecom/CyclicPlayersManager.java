/*
 * Shares one looping file player per hold file among all hold requestors that use that file.
 * Registering a requestor with a filename either creates a player with one reference or adds a
 * reference to the existing one. Calls are then bridged to the requestor's player, and removing
 * the last requestor of a file drops its player from the table. Locking requestorFilenameMap
 * guards both maps. When a player dies, onPlayerDied swaps in a new one with the same reference
 * count.
 */
package com.syratec.telecom;

import com.syratec.cc.app.AppTCall;
import com.syratec.telecom.interfaces.ChannelsService;
import com.syratec.telecom.interfaces.TelecomException;
import com.syratec.util.StrUtils;
import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CyclicPlayersManager implements HoldService {

    private final Logger log;

    {
        log = LoggerFactory.getLogger(CyclicPlayersManager.class);
    }

    private final ChannelsService cs;
    private final ScheduledExecutorService scheduler;

    /**
     * Five seconds, in milliseconds.
     */
    public static final long ERROR_PLAY_DELAY_MS = 5 * 1000L;    // 5 sec

    /**
     * The delay is in milliseconds and runs on the injected scheduler; each player is given this
     * manager.
     */
    public void schedule(Runnable command, long delay) {
        scheduler.schedule(command, delay, TimeUnit.MILLISECONDS);
    }

    public CyclicPlayersManager(ChannelsService cs, ScheduledExecutorService executor) {
        this.cs = cs;
        this.scheduler = executor;
    }

    /**
     * Maps each requestor to its hold filename; its monitor also guards filenameCyclicPlayerMap.
     */
    private Map<Object, String> requestorFilenameMap = new HashMap<>();
    /**
     * Maps each hold filename to its one shared player; each player's reference count tracks the
     * requestors mapped to its filename.
     */
    private Map<String, FileCyclicPlayer> filenameCyclicPlayerMap = new HashMap<>();

    /**
     * A null requestor or blank filename fails the precondition checks before any lock is taken. A
     * requestor that is already registered gets a TelecomException and nothing changes.
     */
    @Override
    public void addHoldRequestor(Object requestor, String filename)
            throws TelecomException {

        Preconditions.checkNotNull(requestor, "Requestor cannot be null.");
        Preconditions.checkArgument(!StrUtils.isBlank(filename),
                "Filename must be specified.");

        synchronized (requestorFilenameMap) {
            if (requestorFilenameMap.containsKey(requestor)) {
                throw new TelecomException(
                        "Already registered for hold.");
            }
            FileCyclicPlayer fcp = filenameCyclicPlayerMap.get(filename);
            if (fcp == null) {
                fcp = createCyclicPlayer(filename);
                filenameCyclicPlayerMap.put(filename, fcp);
            } else {
                fcp.addRef();
            }

            // do for all:
            requestorFilenameMap.put(requestor, filename);
        }
    }

    /**
     * A new player starts with one reference, for the requestor that caused it to be created.
     */
    private FileCyclicPlayer createCyclicPlayer(String filename) {
        FileCyclicPlayer fcp = null;
        fcp = new FileCyclicPlayer(filename, this, cs);
        fcp.addRef();
        return fcp;
    }
 
    /**
     * Looks the player up under the lock but calls addBridgeCount outside it, retrying up to 10
     * times 100 ms apart. Each retry looks the player up again, so a player replaced by
     * onPlayerDied is picked up. Returns null when the requestor or its player is not registered;
     * after ten refused tries it returns the last player looked up.
     */
    @Override
    public FileCyclicPlayer bridgeChannelToHoldRequestor(Object requestor, AppTCall tCall) {
        FileCyclicPlayer fcp = null;
        for (int i = 0; i < 10; i++) {
            synchronized (requestorFilenameMap) {
                fcp = getCyclicPlayerForHoldRequestor(requestor);
                if (fcp == null) {
                    return null;
                }
            }
            if ( fcp.addBridgeCount(tCall) ) {
                return fcp;
            }
            try { 
                Thread.sleep(100);
            } catch (InterruptedException ie) { }
        }
        return fcp;    
    }
    
    /**
     * A null player is ignored.
     */
    @Override
    public void breakBridgeToHoldRequestor(FileCyclicPlayer fcp, AppTCall tCall) {
        if ( fcp != null )
            fcp.removeBridgeCount(tCall);
    }

    /**
     * The replacement takes over the old player's reference count before the old one is told to
     * die, so registered requestors stay counted. An unknown filename does nothing.
     */
    public void onPlayerDied(String filename) {
        synchronized (requestorFilenameMap) {
            FileCyclicPlayer fcp = filenameCyclicPlayerMap.get(filename);
            if (fcp != null) {
                FileCyclicPlayer newFcp = new FileCyclicPlayer(filename, this, cs);
                newFcp.addRef(fcp.getRefNumber());
                fcp.die();
                filenameCyclicPlayerMap.put(filename, newFcp);
            } 
        }
    }
    

    /**
     * Synchronizes on the same monitor its callers already hold, which works because Java monitors
     * are reentrant.
     */
    private FileCyclicPlayer getCyclicPlayerForHoldRequestor(Object requestor) {
        FileCyclicPlayer fcp = null;
        synchronized (requestorFilenameMap) {
            String filename = requestorFilenameMap.get(requestor);
            if (filename == null) {
                // request for hold thread meant initiating Hold until
                // someone is
                // unheld. i.e. logged in time to receive this message,
                // returning without an error...
                log.info("no music-on-hold filename found for " + requestor);
                return null;
            }

            fcp = filenameCyclicPlayerMap.get(filename);
            if (fcp == null) {
                log.info("no hold file player found for " + requestor);
                return null;
            }
            return fcp;
        }
    }

    /**
     * Returns quietly for a null or unregistered requestor. The mapping is removed first, then one
     * reference is released. The player leaves the table only when delRef reaches 0, so other
     * requestors on the same file keep it.
     */
    @Override
    public void removeHoldRequestor(Object requestor) {
        if (requestor == null)
            return;

        synchronized (requestorFilenameMap) {
            FileCyclicPlayer fcp = null;
            String filename = requestorFilenameMap.get(requestor);
            if (filename == null) {
                if (log.isDebugEnabled())
                    log.debug("hold requestor not registered: " + requestor);
                return;
            }

            if ((fcp = filenameCyclicPlayerMap.get(filename)) == null) {
                log.debug("hold thread not registered: " + requestor);
                return;
            }

            // next:
            requestorFilenameMap.remove(requestor);

            // then:
            if (fcp.delRef() != 0) {
                log.debug("Removed reference for hold thread " + fcp);
                return;
            }

            log.debug("Stop hold thread " + fcp);

            filenameCyclicPlayerMap.remove(filename);

        }
    }

    /**
     * Asks every registered player to reset its voice channel while holding the lock.
     */
    @Override
    public void resetHoldThreads() {
        synchronized (requestorFilenameMap) {
            Iterator filenameCyclicPlayerMapi = filenameCyclicPlayerMap.values().iterator();
            while (filenameCyclicPlayerMapi.hasNext()) {
                FileCyclicPlayer fcp = (FileCyclicPlayer) filenameCyclicPlayerMapi.next();
                fcp.resetVoiceChannel();
            }
        }
    }

    /**
     * Builds a text dump of both tables with their sizes, one line per entry.
     */
    @Override
    public String showHoldRequestors() {

        StringBuilder sb = new StringBuilder();

        sb.append("Hold requestor table contains "
                + requestorFilenameMap.size() + " entries.\n\n");

        Iterator requestorFilenameMapi = requestorFilenameMap.keySet().iterator();
        while (requestorFilenameMapi.hasNext()) {
            Object requestor = requestorFilenameMapi.next();
            String filename = requestorFilenameMap.get(requestor);

            sb.append("Requestor: " + requestor + " -=> "
                    + filename + "\n");
        }

        sb.append("\n\nHold filename table contains "
                + filenameCyclicPlayerMap.size() + " entries.\n\n");

        Iterator filenameCyclicPlayerMapi = filenameCyclicPlayerMap.keySet().iterator();
        while (filenameCyclicPlayerMapi.hasNext()) {
            String filename = (String) filenameCyclicPlayerMapi.next();
            FileCyclicPlayer cp = filenameCyclicPlayerMap.get(filename);
            sb.append("Filename: " + filename + " -=> " + cp
                    + "\n");
        }

        return sb.toString();
    }

    /**
     * Preconditions are checked before removal, so bad arguments leave the old registration in
     * place. Holding the lock across both steps keeps other threads from seeing the requestor
     * unregistered in between.
     */
    @Override
    public void swapHoldRequestor(Object requestor, String fileName) throws TelecomException {

        Preconditions.checkNotNull(requestor, "Requestor cannot be null.");
        Preconditions.checkArgument(!StrUtils.isBlank(fileName),
                "Filename must be specified.");

        synchronized (requestorFilenameMap) {
            removeHoldRequestor(requestor);
            addHoldRequestor(requestor, fileName);
        }
    }

}
