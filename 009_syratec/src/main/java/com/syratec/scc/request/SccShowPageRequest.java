package com.syratec.scc.request;

/**
 * Asks SCC to show one of its pages.
 */
public class SccShowPageRequest extends SccRequest<SccShowPageValue> {

    public SccShowPageRequest(SccShowPageValue value) {
        // The type name "showPage"; the value names the page to show.
        super("showPage", value);
    }
}
