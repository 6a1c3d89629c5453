package com.syratec.scc;

/**
 * Told when the SCC page has been loaded again (the page lost what it was told before).
 */
public interface SccBrowserReloadHandler {

    /**
     * Called for every load after the first. On the first load the controller instead posts the
     * requests kept until then.
     */
    void onReload();
}
