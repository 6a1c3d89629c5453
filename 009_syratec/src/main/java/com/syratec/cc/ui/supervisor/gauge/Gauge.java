/*
 * Describes one supervisor gauge, identified only by its id string: equality, hash code, ordering
 * and toString all come from the id, while the group, value type, total gauge and flags are
 * descriptive. Only the id is serialized, since every other field is transient. readResolve
 * replaces the read copy with whatever GaugesManager returns for that id, so a deserialized gauge
 * gets its group and settings back only through that lookup. Gauges can only be built from inside
 * this package.
 */
package com.syratec.cc.ui.supervisor.gauge;

import com.syratec.cc.ui.common.TotalValueType;
import com.syratec.cc.ui.common.ValueType;

import java.io.Serializable;

public final class Gauge implements Serializable, Comparable<Gauge> {

    private static final long serialVersionUID = 6925693022846578471L;

    private final String id;
    private final transient GaugeGroup gaugeGroup;
    private final transient ValueType valueType;
    private final transient Gauge totalGauge;
    private final transient TotalValueType totalValueType;
    private final transient boolean percentable;
    private transient boolean alertable;
    private transient boolean hidden;

    Gauge(String id, GaugeGroup gaugeGroup, ValueType valueType, Gauge totalGauge,
        TotalValueType totalValueType, boolean percentable, boolean alertable, boolean hidden) {
        // A percentable gauge must name a total gauge; the check runs before any field is
        // assigned.
        if (totalGauge == null && percentable) {
            throw new IllegalArgumentException("total gauge cannot be null for a percentable gauge");
        }
        // String.valueOf turns a null id into the text "null", so a constructed gauge never has a
        // null id and the null branches in calcHashCode and equals do not fire for it.
        this.id = String.valueOf(id);
        this.gaugeGroup = gaugeGroup;
        this.valueType = valueType;
        this.totalGauge = totalGauge;
        this.totalValueType = totalValueType;
        this.percentable = percentable;
        this.alertable = alertable;
        this.hidden = hidden;
        // Caching the hash stays valid because alertable and hidden, the only mutable fields, take
        // no part in hashing or equality.
        this.hashCode = calcHashCode();
    }

    public String toString() {
        return getID();
    }

    public int compareTo(Gauge o) {
        return this.id.compareTo(o.id);
    }

    public String getID() {
        return id;
    }

    public GaugeGroup getGaugeGroup() {
        return gaugeGroup;
    }

    public ValueType getValueType() {
        return valueType;
    }

    public boolean isAlertable() {
        return alertable;
    }

    public void setAlertable(boolean alertable) {
        this.alertable = alertable;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isPercentable() {
        return percentable;
    }

    public boolean isDisposition() {
        return id.startsWith("disposition/");
    }

    public Gauge getTotalGauge() {
        return totalGauge;
    }

    public TotalValueType getTotalValueType() {
        return totalValueType;
    }

    public int hashCode() {
        return hashCode;
    }
    
    private final int hashCode;
    
    public int calcHashCode() {
        final int PRIME = 31;
        int result = 1;
        // For id "x" this gives 31 * 1 + 120 = 151.
        result = PRIME * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Gauge other = (Gauge) obj;
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!id.equals(other.id)) {
            return false;
        }
        return true;
    }
    
    Object readResolve() {
        return GaugesManager.getInstance().getGauge(id);
    }
}
