/*
 * Serializable description of one IVR step sent to a visual session: the module's id, its variable
 * values keyed by VariableId, and a page index. Lombok's @Data supplies equals, hashCode and
 * accessors alongside the hand-written getters, and a hand-written builder creates plain
 * instances. The base type answers false to isCallback and isEnd.
 */
package com.syratec.cc.interaction;

import lombok.Data;

import java.io.Serializable;
import java.util.Map;

@Data
public class VisualIvrModule implements Serializable {
    public static final String VAR_NAME_ERROR_CODE = "$ERR_CODE";

    private final ModuleId moduleId;
    private final Map<VariableId, String> vars;
    private final int pageIdx;

    @Deprecated
    public VisualIvrModule(String moduleId, Map<VariableId, String> vars) {
        this.moduleId = new ModuleId(moduleId, 0L);
        this.vars = vars;
        pageIdx = 0;
    }

    public VisualIvrModule(ModuleId module, Map<VariableId, String> vars, int pageIdx) {
        moduleId = module;
        this.vars = vars;
        this.pageIdx = pageIdx;
    }

    @Deprecated
    public String getModuleId() {
        return moduleId.getModuleId();
    }

    public ModuleId getModule() {
        return moduleId;
    }

    public Map<VariableId, String> getVars() {
        return vars;
    }

    public int getPageIdx() {
        return pageIdx;
    }

    public boolean isCallback() {
        return false;
    }

    /**
     * Writes only the variable keys, not their values, e.g. "vars={[k1],[k2]}", and prints "null"
     * when there is no map.
     */
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder(256);
        out.append("VisualIvrModule: id=").append(moduleId);
        out.append(", pageIdx = ").append(pageIdx);
        out.append("\nvars=");
        if (vars != null) {
            out.append("{");
            boolean first = true;

            for (Map.Entry<VariableId, String> var : vars.entrySet()) {
                if (!first) {
                    out.append(",");
                } else {
                    first = false;
                }

                out.append("[").append(var.getKey()).append("]");
            }
            out.append("}");
        } else {
            out.append("null");
        }
        return out.toString();
    }

    public boolean isEnd() {
        return false;
    }

    public static VisualIvrModuleBuilder builder() {
        return new VisualIvrModuleBuilder();
    }

    /**
     * Fields that are never set stay null, and pageIdx stays 0, in the built module.
     */
    public static class VisualIvrModuleBuilder {
        private ModuleId moduleId;
        private Map<VariableId, String> vars;
        private int pageIdx;

        VisualIvrModuleBuilder() {
        }

        public VisualIvrModuleBuilder moduleId(ModuleId moduleId) {
            this.moduleId = moduleId;
            return this;
        }

        public VisualIvrModuleBuilder vars(Map<VariableId, String> vars) {
            this.vars = vars;
            return this;
        }

        public VisualIvrModuleBuilder pageIdx(int pageIdx) {
            this.pageIdx = pageIdx;
            return this;
        }

        public VisualIvrModule build() {
            return new VisualIvrModule(moduleId, vars, pageIdx);
        }

        @Override
        public String toString() {
            return "VisualIvrModule.VisualIvrModuleBuilder(moduleId=" + this.moduleId + ", vars=" + this.vars + ", pageIdx=" + this.pageIdx + ")";
        }
    }
}
