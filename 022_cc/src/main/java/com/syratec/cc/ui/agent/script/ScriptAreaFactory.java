/*
 * Chooses and builds the script area: the browser-backed one when BrowserUtils enables it and it
 * can be created, otherwise the JEditorPane-based one.
 */
package com.syratec.cc.ui.agent.script;

import com.syratec.cc.ui.agent.browser.Browser;
import com.syratec.cc.ui.agent.browser.BrowserUtils;
import com.syratec.cc.ui.agent.browser.JExplorerBrowserImpl;
import com.syratec.cc.ui.agent.browser.JxBrowserImpl;
import com.syratec.cc.ui.agent.control.BrowserKeyStrokeListener;
import com.syratec.cc.ui.i18n.agent.Messages;
import com.syratec.util.Logger;

public class ScriptAreaFactory {

    private static final Logger LOG = new Logger(ScriptAreaFactory.class);
    
    private ScriptAreaFactory() {
        // prevent direct access
    }
    
    public static interface ErrorMessageListener {
        void onMessage(String message);
    }
    
    public static ScriptArea createStandardScriptArea() {
        LOG.entering("createStandardScriptArea");
        return new JEditorPaneBasedScriptArea();
    }
    
    public static ScriptArea createBrowserBasedScriptArea(BrowserKeyStrokeListener listener) throws Throwable {
        LOG.entering("createBrowserBasedScriptArea", listener);
        return new BrowserBasedScriptArea(listener);
    }
    
    /**
     * Tries to create more robust and powerful implementation or return a default one if fails.
     */
    public static ScriptArea createScriptArea(BrowserKeyStrokeListener listener, ErrorMessageListener eml) {
        LOG.entering("createScriptArea");
        // Any Throwable from building the browser area, errors included, is logged and reported
        // once through eml, and then the editor-pane area is returned. eml is called only on this
        // failure path.
        if (BrowserUtils.isUseBrowserForScriptArea()) {
            try {
                return createBrowserBasedScriptArea(listener);
            } catch (Throwable e) {
                LOG.warn("", e);
                eml.onMessage(Messages.WARN_BROWSER_FAILED_TO_INITIALIZE);
            }
        }
        return createStandardScriptArea();
    }

    public static Browser createBrowser() throws Throwable {
        // BrowserUtils decides which of the two Browser implementations to construct; exceptions
        // from either constructor propagate to the caller.
        if (BrowserUtils.isUseJxBrowser()) {
            return new JxBrowserImpl();
        } else {
            return new JExplorerBrowserImpl();
        } 
    }
}
