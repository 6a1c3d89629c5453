// Stand-in for the JxBrowser embedded browser (com.teamdev.jxbrowser): no registry serves it.
// A browser is a host: this plain stand-in lets the desktop's code compile and run; no engine is here, so
// creating a browser fails and the desktop goes on without the embedded browser.
package com.teamdev.jxbrowser;

import com.teamdev.jxbrowser.prompt.SilentPromptService;

public class BrowserServices {

    private static final BrowserServices INSTANCE = new BrowserServices();

    private volatile NewWindowManager newWindowManager;
    private volatile SilentPromptService promptService;

    public static BrowserServices getInstance() {
        return INSTANCE;
    }

    /**
     * Stored but never read here, unlike JxBrowser.
     */
    public void setNewWindowManager(NewWindowManager manager) {
        this.newWindowManager = manager;
    }

    public void setPromptService(SilentPromptService service) {
        this.promptService = service;
    }
}
