package com.syratec.cc.ui.hook;

import com.syratec.cc.interfaces.CCUserSession;
import com.syratec.cc.ui.login.LoginUI;
import com.syratec.util.Logger;

/**
 * Runs, once a session is created, the hook of the installation: a class named by the setting
 * five9.application.hook that implements ApplicationHook.Hook. Without the setting nothing runs.
 */
public final class ApplicationHook {

    private static final Logger LOG = new Logger(ApplicationHook.class);
    static final String HOOK_PROPERTY = "five9.application.hook";

    /** What a hook does with the new session. */
    public interface Hook {
        void process(CCUserSession session, LoginUI ui) throws Exception;
    }

    private ApplicationHook() {
    }

    /**
     * The class is loaded and built anew for each session, so it needs an accessible no-argument
     * constructor.
     */
    public static void process(CCUserSession session, LoginUI ui) {
        String className = System.getProperty(HOOK_PROPERTY);
        if (className == null || className.trim().isEmpty()) {
            return;
        }
        try {
            Hook hook = (Hook) Class.forName(className.trim()).getDeclaredConstructor().newInstance();
            hook.process(session, ui);
        } catch (Exception e) {
            LOG.error("application hook " + className + " failed", e);
        }
    }
}
