/*
 * Pairs a module name with a variable name; getFullName joins them with a colon, as "m:v".
 */
package com.syratec.ivr.common.media;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public class ModuleVariable {
    private String moduleName;
    private String variableName;

    public String getFullName() {
        return moduleName + ":" + variableName;
    }
}
