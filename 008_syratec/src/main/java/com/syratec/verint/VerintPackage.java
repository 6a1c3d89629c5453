/*
 * Fixed list of packages, each with the numeric id used in the package table, a display name and
 * the tenant feature that enables it.
 */
package com.syratec.verint;

import com.syratec.inf.acct.interfaces.TenantFeature;

/**
 * The Verint packages an account can have (table verint_package), each enabled by its tenant
 * feature.
 */
public enum VerintPackage {
    /**
     * Ids run 1 to 8 in declaration order, so here ordinal() equals the id minus one.
     */
    CALL_RECORDING(1, "Call Recording", TenantFeature.VERINT_CALL_RECORDING),
    SCREEN_RECORDING(2, "Screen Recording", TenantFeature.VERINT_SCREEN_RECORDING),
    QUALITY_MONITORING(3, "Call Recording Quality Management", TenantFeature.VERINT_QUALITY_MONITORING),
    ANALYTICS_DRIVEN_QUALITY(4, "Analytics Driven Quality", TenantFeature.VERINT_ANALYTICS_DRIVEN_QUALITY),
    SPEECH_ANALYTICS(5, "Speech Analytics", TenantFeature.VERINT_SPEECH_ANALYTICS),
    WORKFORCE_MANAGEMENT(6, "Workforce Management (WFM) for Voice", TenantFeature.VERINT_WORKFORCE_MANAGEMENT),
    PERFORMANCE_MANAGEMENT(7, "Performance Management (PM) for Voice", TenantFeature.VERINT_PERFORMANCE_MANAGEMENT),
    ADVANCED_DESKTOP_ANALYTICS(8, "Advanced Desktop Analytics", TenantFeature.VERINT_ADVANCED_DESKTOP_ANALYTICS);

    private final int id;
    private final String name;
    private final TenantFeature tenantFeature;

    VerintPackage(int id, String name, TenantFeature tenantFeature) {
        this.id = id;
        this.name = name;
        this.tenantFeature = tenantFeature;
    }

    public int getId() {
        return id;
    }

    /**
     * The display name, which differs from name(): QUALITY_MONITORING gives "Call Recording
     * Quality Management".
     */
    public String getName() {
        return name;
    }

    public TenantFeature getTenantFeature() {
        return tenantFeature;
    }
}
