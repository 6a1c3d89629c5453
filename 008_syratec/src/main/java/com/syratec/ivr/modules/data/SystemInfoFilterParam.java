package com.syratec.ivr.modules.data;

import com.syratec.ivr.common.util.systeminfo.ComparisonOperator;
import com.syratec.ivr.variables.ValueHolder;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A criterion of a System Info lookup: a field, how it is compared and the value, a constant or a
 * variable.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class SystemInfoFilterParam implements Serializable {

    /**
     * Bump this when the saved form changes; serialized copies with another value no longer load.
     */
    private static final long serialVersionUID = 1L;

    public SystemInfoModuleData.SystemInfoAttr field;

    /**
     * Compares for equality unless another operator is chosen.
     */
    public ComparisonOperator operator = ComparisonOperator.EQUALS;

    /**
     * A constant or a variable; when a variable, the module counts it in getVariablesInUse.
     */
    public ValueHolder valueHolder;

    public SystemInfoFilterParam() {
    }

    public SystemInfoFilterParam(SystemInfoModuleData.SystemInfoAttr field, ComparisonOperator operator,
            ValueHolder valueHolder) {
        this.field = field;
        this.operator = operator;
        this.valueHolder = valueHolder;
    }

    @Override
    public String toString() {
        return field + " " + operator + " " + valueHolder;
    }
}
