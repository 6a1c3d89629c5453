package com.syratec.ivr.modules.data;

/**
 * Settings of a module that asks the caller something and, in a visual IVR session, shows its
 * own page.
 */
public interface Interactive {

    /**
     * Whether the page of the module may be shown together with the pages of the modules after it.
     */
    boolean isCollapsible();
}
