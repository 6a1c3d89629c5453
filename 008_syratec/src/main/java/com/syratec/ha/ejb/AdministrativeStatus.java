package com.syratec.ha.ejb;

/**
 * Groups the administrative lock flags instead of a bunch of boolean variables.
 */
class AdministrativeStatus {

    /**
     * All three flags start unlocked, so a new instance reports nothing locked until a caller
     * clears one.
     */
    public boolean dataCenterUnlocked = true;
    public boolean providerUnlocked = true;
    public boolean hostUnlocked = true;
}
