/*
 * Extends the base dial profile with criteria strings, a field view mode, a CTI flag, a
 * dispositions layout string and a collection of field views. Construction passes the base
 * settings up to DialProfileValue and keeps the rest here; the copy constructor does the same from
 * another full profile. The text form and isIdentical each extend the base versions, and hashCode
 * mixes the base hash with the added fields. Field views are printed but left out of isIdentical
 * and hashCode.
 */
package com.syratec.cc.interfaces;

import com.syratec.util.DiffCollection;

import java.util.Objects;

/**
 * A dial profile with its contact and disposition criteria (XML), field layout and agent UI
 * settings. The field views are a diff collection, so the changes made to them can be saved one
 * by one.
 */
public class DialProfileFullValue extends DialProfileValue {

    private static final long serialVersionUID = 1L;

    private String CRMCriteria;
    private String dispositionCriteria;
    /**
     * The initializer only holds until a constructor runs: both constructors assign this field, so
     * a null argument leaves it null.
     */
    private DialProfileFieldViewMode dialProfileFieldViewMode = DialProfileFieldViewMode.AGENT_CONFIG;
    private boolean ctiForceToViewCavs;
    private String dispositionsUILayout;
    /**
     * Stays empty after the full constructor, which never fills it; views are added through
     * getFieldViews.
     */
    private DiffCollection<FieldViewFullValue> fieldViews = new DiffCollection<FieldViewFullValue>();

    public DialProfileFullValue(Long id, String name, String description, long flags, String ANI, int maxQueueTime,
                                int callPriority, int maxRequeues, int maxCharges, int maxRedials, int startHour,
                                int startMinute, int stopHour, int stopMinute, long startTime1, long stopTime1,
                                long startTime2, long stopTime2, long startTime3, long stopTime3, String CRMCriteria,
                                String dispositionCriteria, int maxDialTime, long maxAsapTime, byte asapMaxDialAttemps,
                                DialProfileAniSettingsForOutboundValue anisForOutbound,
                                DialProfileAniSettingsForTransfConfValue anisForTransConf,
                                DialProfileFieldViewMode dialProfileFieldViewMode, boolean ctiForceToViewCavs,
                                String dispositionsUILayout, String dedicatedQcbAni) {
        // All base profile settings, including both ANI settings objects and dedicatedQcbAni, go
        // to the superclass; only the five fields below are kept here.
        super(id, name, description, flags, ANI, maxQueueTime, callPriority, maxRequeues, maxCharges, maxRedials,
                startHour, startMinute, stopHour, stopMinute, startTime1, stopTime1, startTime2, stopTime2,
                startTime3, stopTime3, maxDialTime, maxAsapTime, asapMaxDialAttemps, anisForOutbound,
                anisForTransConf, dedicatedQcbAni);
        this.CRMCriteria = CRMCriteria;
        this.dispositionCriteria = dispositionCriteria;
        this.dialProfileFieldViewMode = dialProfileFieldViewMode;
        this.ctiForceToViewCavs = ctiForceToViewCavs;
        this.dispositionsUILayout = dispositionsUILayout;
    }

    /**
     * Copies the profile with a new field view collection holding the same views.
     */
    public DialProfileFullValue(DialProfileFullValue other) {
        super(other);
        this.CRMCriteria = other.CRMCriteria;
        this.dispositionCriteria = other.dispositionCriteria;
        this.dialProfileFieldViewMode = other.dialProfileFieldViewMode;
        this.ctiForceToViewCavs = other.ctiForceToViewCavs;
        this.dispositionsUILayout = other.dispositionsUILayout;
        // A fresh collection rather than other's, so the two profiles never share one
        // DiffCollection object; set fills it with the other profile's current values.
        this.fieldViews = new DiffCollection<FieldViewFullValue>();
        this.fieldViews.set(other.fieldViews.getValues());
    }

    public String getCRMCriteria() {
        return CRMCriteria;
    }

    public void setCRMCriteria(String CRMCriteria) {
        this.CRMCriteria = CRMCriteria;
    }

    public String getDispositionCriteria() {
        return dispositionCriteria;
    }

    public void setDispositionCriteria(String dispositionCriteria) {
        this.dispositionCriteria = dispositionCriteria;
    }

    public DialProfileFieldViewMode getDialProfileFieldViewMode() {
        return dialProfileFieldViewMode;
    }

    public void setDialProfileFieldViewMode(DialProfileFieldViewMode dialProfileFieldViewMode) {
        this.dialProfileFieldViewMode = dialProfileFieldViewMode;
    }

    public boolean getCtiForceToViewCavs() {
        return ctiForceToViewCavs;
    }

    public void setCtiForceToViewCavs(boolean ctiForceToViewCavs) {
        this.ctiForceToViewCavs = ctiForceToViewCavs;
    }

    public String getDispositionsUILayout() {
        return dispositionsUILayout;
    }

    public void setDispositionsUILayout(String dispositionsUILayout) {
        this.dispositionsUILayout = dispositionsUILayout;
    }

    public DiffCollection<FieldViewFullValue> getFieldViews() {
        // Returns the live collection, not a copy: changes made through it are changes to this
        // profile.
        return fieldViews;
    }

    @Override
    protected void appendToString(StringBuilder out) {
        super.appendToString(out);
        out.append(" CRMCriteria=").append(CRMCriteria);
        out.append(" dispositionCriteria=").append(dispositionCriteria);
        out.append(" dialProfileFieldViewMode=").append(dialProfileFieldViewMode);
        out.append(" ctiForceToViewCavs=").append(ctiForceToViewCavs);
        out.append(" dispositionsUILayout=").append(dispositionsUILayout);
        // Views are listed through getValues, so the text shows the collection's current values.
        out.append(" fieldViews=").append(fieldViews.getValues());
    }

    /**
     * Adds the full-value fields to the profile comparison.
     */
    @Override
    public boolean isIdentical(Object other) {
        // Rejects anything that is not a full profile before the base comparison, so a full
        // profile never matches a plain DialProfileValue here.
        if (!(other instanceof DialProfileFullValue) || !super.isIdentical(other)) {
            return false;
        }
        DialProfileFullValue that = (DialProfileFullValue) other;
        // Field views are not compared, so two profiles with different views can still be
        // identical.
        return ctiForceToViewCavs == that.ctiForceToViewCavs
                && Objects.equals(CRMCriteria, that.CRMCriteria)
                && Objects.equals(dispositionCriteria, that.dispositionCriteria)
                && dialProfileFieldViewMode == that.dialProfileFieldViewMode
                && Objects.equals(dispositionsUILayout, that.dispositionsUILayout);
    }

    @Override
    public int hashCode() {
        // 37 times the base hash plus a hash of the five fields isIdentical adds; field views stay
        // out here too, so editing views never changes the hash.
        return 37 * super.hashCode() + Objects.hash(CRMCriteria, dispositionCriteria, dialProfileFieldViewMode,
                ctiForceToViewCavs, dispositionsUILayout);
    }
}
