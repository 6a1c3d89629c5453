package com.syratec.cc.interaction;

/**
 * Features supported by the Interaction platform
 */
public enum InteractionFeature {
    /**
     * Feature flags for the Interaction platform.
     */
    VIVR,
    UNIVERSAL_WORKFLOW
}
