package com.syratec.scc.request;

import com.syratec.scc.data.SccPage;

/**
 * The page SCC is asked to show.
 */
public class SccShowPageValue {

    private final SccPage page;

    public SccShowPageValue(SccPage page) {
        // The page is kept as given; nothing checks it for null.
        this.page = page;
    }

    public SccPage getPage() {
        return page;
    }
}
