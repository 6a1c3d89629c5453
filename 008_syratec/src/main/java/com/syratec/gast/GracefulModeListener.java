package com.syratec.gast;

/**
 * Told when an agent's graceful mode is made, changes or is removed.
 */
public interface GracefulModeListener {

    /**
     * GracefulModeManager calls these outside its lock, with the mode as it now stands.
     */
    void onCreated(GracefulMode gm);

    void onUpdated(GracefulMode gm);

    void onRemoved(GracefulMode gm);
}
