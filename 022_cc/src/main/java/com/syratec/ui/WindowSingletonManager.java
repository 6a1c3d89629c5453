package com.syratec.ui;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * Shows at most one window per key: while the window of a key is open, show() brings it to the
 * front (after setting it up again) instead of creating another. Used on the event thread.
 */
public final class WindowSingletonManager {

    private static final WindowSingletonManager INSTANCE = new WindowSingletonManager();

    private final Map<Object, Window> windows = new HashMap<Object, Window>();

    private WindowSingletonManager() {
    }

    public static WindowSingletonManager getInstance() {
        return INSTANCE;
    }

    public void show(final Object key, final AbstractWindowHandler handler) {
        // Calls from other threads are posted to the event thread, so the map is only used there.
        // Such a call returns before the window is shown.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    show(key, handler);
                }
            });
            return;
        }
        Window window = windows.get(key);
        // A disposed window is no longer displayable and is replaced, even if its windowClosed has
        // not removed it yet.
        if (window == null || !window.isDisplayable()) {
            window = handler.create();
            // The handler may decline to create a window. Then nothing is shown or registered.
            if (window == null) {
                return;
            }
            register(key, window);
        }
        // Setup runs for new and reused windows alike.
        handler.setup(window);
        // A minimized frame is restored first, so toFront() brings up a visible window.
        if (window instanceof Frame && ((Frame) window).getExtendedState() == Frame.ICONIFIED) {
            ((Frame) window).setExtendedState(Frame.NORMAL);
        }
        window.setVisible(true);
        window.toFront();
    }

    /** The open window of the key, null when there is none. */
    public Window getWindow(Object key) {
        Window window = windows.get(key);
        return window != null && window.isDisplayable() ? window : null;
    }

    /** Disposes the window of the key, if one is open. */
    public void close(Object key) {
        // Removed before dispose, so the windowClosed listener finds no entry to remove.
        Window window = windows.remove(key);
        if (window != null) {
            window.dispose();
        }
    }

    private void register(final Object key, final Window window) {
        windows.put(key, window);
        window.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                // Removes the entry only while the key still maps to this window, so a closing old
                // window does not drop the one that replaced it.
                if (windows.get(key) == window) {
                    windows.remove(key);
                }
            }
        });
    }
}
