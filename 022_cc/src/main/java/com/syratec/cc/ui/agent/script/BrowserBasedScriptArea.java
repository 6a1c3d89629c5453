/*
 * Wraps a BrowserBasedScriptAreaImpl so that every ScriptArea call that touches the page runs on
 * one dedicated background thread, in the order it was made, instead of on the caller's thread.
 * Each such call is packaged as a Runnable and queued through invokeLater. Queries hand their
 * result to the caller's Callback from that worker thread, after all earlier queued work has
 * finished. getUI and the listener methods skip the queue and go straight to the wrapped object.
 * close queues the browser shutdown as the last task and then stops the executor.
 */
package com.syratec.cc.ui.agent.script;

import com.syratec.cc.ui.agent.control.BrowserKeyStrokeListener;
import com.syratec.util.Logger;
import com.syratec.util.NamedThreadFactory;
import com.syratec.util.StringFieldKeeper;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;

class BrowserBasedScriptArea implements ScriptArea {

    private static final Logger LOG = new Logger(BrowserBasedScriptArea.class);
    
    /**
     * Seconds that close blocks the calling thread while it waits for queued tasks, including the
     * browser close, to finish.
     */
    private static final long MAX_TIME_TO_WAIT_FOR_TERMINATION = 60;
    
    private final BrowserBasedScriptAreaImpl impl; 
    /**
     * A single worker thread is what keeps calls in order: tasks run one at a time in submission
     * order, so a getContent queued after a navigate starts only once navigate has returned.
     */
    private final ExecutorService executor = 
      Executors.newSingleThreadExecutor(new NamedThreadFactory("BrowserBasedScriptArea"));
    
    public BrowserBasedScriptArea(BrowserKeyStrokeListener listener) throws Throwable {
        // Any Throwable from creating or wiring the browser propagates, and
        // ScriptAreaFactory.createScriptArea then falls back to the editor-pane area.
        impl = new BrowserBasedScriptAreaImpl(listener, ScriptAreaFactory.createBrowser());
    }
    
    @Override
    public JComponent getUI() {
        return impl.getUI();
    }

    @Override
    public void addLocationListener(ScriptAreaLocationListener l) {
        impl.addLocationListener(l);
    }
    
    @Override
    public void removeLocationListener(ScriptAreaLocationListener l) {
        impl.removeLocationListener(l);
    }
    
    private void invokeLater(Runnable r) {
        // After shutdownExecutor has run, the executor rejects new tasks with a
        // RejectedExecutionException, so calls made after close throw.
        executor.execute(r);
    }
    
    @Override
    public void clearScript() {
        LOG.entering("clearScript");
        invokeLater(new Runnable() {
            @Override
            public void run() {
                LOG.entering("clearScript.execute");
                impl.clearScript();
                LOG.exiting("clearScript.execute");
            }
        });
        LOG.exiting("clearScript");
    }

    @Override
    public void reloadScript() {
        LOG.entering("reloadScript");
        invokeLater(new Runnable() {
            @Override
            public void run() {
                LOG.entering("reloadScript.execute");
                impl.reloadScript();
                LOG.exiting("reloadScript.execute");
            }
        });
        LOG.exiting("reloadScript");
    }
    
    @Override
    public void getContent(final Callback<String> callback) {
        LOG.entering("getContent", callback);
        // With a null callback nothing is queued and the content is never read; getLocationURL and
        // isEmpty behave the same way.
        if (callback != null) {
            invokeLater(new Runnable() {
                @Override
                public void run() {
                    LOG.entering("getContent.execute", callback);
                    String result = impl.getContent();
                    LOG.exiting("getContent.execute", result);
                    // The callback runs on the worker thread, so any Swing updates it makes must
                    // be moved to the event dispatch thread.
                    callback.done(result);
                }
            });
        }
    }
    
    @Override
    public void getLocationURL(final Callback<String> callback) {
        LOG.entering("getLocationURL", callback);
        if (callback != null) {
            invokeLater(new Runnable() {
                @Override
                public void run() {
                    LOG.entering("getLocationURL.execute", callback);
                    String result = impl.getLocationURL();
                    LOG.exiting("getLocationURL.execute", result);
                    callback.done(result);
                }
            });
        }
    }
        
    @Override
    public void isEmpty(final Callback<Boolean> callback) {
        LOG.entering("isEmpty", callback);
        if (callback != null) {
            invokeLater(new Runnable() {
                @Override
                public void run() {
                    LOG.entering("isEmpty.execute", callback);
                    Boolean result = impl.isEmpty();
                    LOG.exiting("isEmpty.execute", result);
                    callback.done(result);
                }
            });
        }
    }
            
    @Override
    public void navigate(final String url) {
        LOG.entering("navigate", url);
        invokeLater(new Runnable() {
            @Override
            public void run() {
                LOG.entering("navigate.execute", url);
                impl.navigate(url);
                LOG.exiting("navigate.execute");
            }
        });
    }
    
    @Override
    public void updateScript(final Map<String, String> map, final StringFieldKeeper fieldKeeper) {
        LOG.entering("updateScript", map, fieldKeeper);
        invokeLater(new Runnable() {
            @Override
            public void run() {
                LOG.entering("updateScript.execute", map, fieldKeeper);
                impl.updateScript(map, fieldKeeper);
                LOG.exiting("updateScript.execute");
            }
        });
    }

    @Override
    public void close() {
        LOG.entering("close");
        invokeLater(new Runnable() {
            @Override
            public void run() {
                LOG.entering("close.execute");
                impl.close();
                LOG.exiting("close.execute");
            }
        });
        // impl.close is queued before shutdown, so it runs after every earlier pending task;
        // shutdown lets queued tasks finish but accepts no new ones.
        shutdownExecutor();
    }
    
    private void shutdownExecutor() {
        executor.shutdown();
        try {
            if (executor.awaitTermination(MAX_TIME_TO_WAIT_FOR_TERMINATION, TimeUnit.SECONDS)) {
                LOG.debug("Executor is shut down");
            } else {
                LOG.error("Timeout while shutting down executor");
                // After the timeout, shutdownNow interrupts the worker and drops any tasks that
                // have not started.
                executor.shutdownNow();
            }
        } catch (InterruptedException ex) {
            LOG.error("shutdownExecutor interrupted");
        }
    }
    
}
