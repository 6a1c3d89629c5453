package com.syratec.cc.interaction;

import com.syratec.ivr.common.ExternalObject;
import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Input that asks for a skill-based transfer from a visual IVR page, carrying the target skills,
 * key-value pairs and a call priority. The constructor copies the skills and pairs into its own
 * collections and wraps each connector in a new ExternalObject built from it, so the caller's
 * lists and map are not kept. It passes null for the second and last arguments of the parent
 * input. The skills, cavs and connectors arguments must be non-null, as addAll, putAll and stream
 * throw NullPointerException on null.
 */
public class VisualIvrSkillTransferInput extends VisualIvrInput {
    private final List<String> skills = new ArrayList<>();
    private final List<ExternalObject> classicConnectors = new ArrayList<>();
    private final Map<String, String> cavs = new HashMap<>();
    private final int callPriority;

    public VisualIvrSkillTransferInput(ModuleId moduleId, Map<VariableId, String> vars, List<String> skills,
            Map<String, String> cavs, int pageIdx, int callPriority, List<ExternalObject> classicConnectors) {
        super(moduleId, null, vars, pageIdx, null);
        this.skills.addAll(skills);
        this.cavs.putAll(cavs);
        this.callPriority = callPriority;
        this.classicConnectors.addAll(classicConnectors.stream().map(ExternalObject::new).collect(Collectors.toList()));
    }

    public List<String> getSkills() {
        return skills;
    }

    public List<ExternalObject> getConnectors() {
        return classicConnectors;
    }

    public Map<String, String> getCavs() {
        return cavs;
    }

    @Override
    public String toString() {
        // Pairs are printed key "; " value and separated by " : ", so {a=1, b=2} prints as "a; 1 :
        // b; 2", in HashMap iteration order.
        return super.toString() + "\n" + "skills = " + Joiner.on(",").join(skills) + "\n" + "cavs = "
                + Joiner.on(" : ").withKeyValueSeparator("; ").join(cavs) + "\ncallPriority = " + callPriority
                + "\nclassicConnectors = " + Joiner.on(",").join(classicConnectors);
    }

    public int getCallPriority() {
        return callPriority;
    }
}
