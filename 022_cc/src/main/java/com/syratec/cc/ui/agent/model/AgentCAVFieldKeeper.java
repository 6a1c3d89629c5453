/*
 * create gathers the call variables known to the agent's cache and the values the current call
 * carries. The constructor indexes the variables by id and hands both to a CAVFieldKeeper, which
 * resolves the values. All three StringFieldKeeper methods key on the variable id: getIds lists
 * the ids, getFieldHolder gives the quoted text to search for, and getValue gives the value.
 */
package com.syratec.cc.ui.agent.model;

import com.syratec.cc.cav.CAVFieldKeeper;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.interfaces.agent.AgentCAVValue;
import com.syratec.cc.ui.agent.AgentObjectsCache;
import com.syratec.inf.SecureValue;
import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.util.StringFieldKeeper;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The call variables of the agent's call as fields of a text (a script): each stands in the text
 * as "@group.name@" and has the value the call (or its contact record) has.
 */
public final class AgentCAVFieldKeeper implements StringFieldKeeper {

    /**
     * Insertion order keeps the ids in the cache's order. If two variables share an id, the later
     * one replaces the earlier one but keeps the first one's place.
     */
    private final Map<Long, AgentCAVValue> cavs = new LinkedHashMap<Long, AgentCAVValue>();
    private final CAVFieldKeeper keeper;

    private AgentCAVFieldKeeper(Collection<AgentCAVValue> values, Map<Long, SecureValue> data, CallTask task,
                                final PhoneUtils.NumberFormat nf) {
        for (AgentCAVValue cav : values) {
            cavs.put(cav.getId(), cav);
        }
        keeper = new CAVFieldKeeper(values, data, task == null ? null : task.getCRMRecord(), new CAVFieldKeeper.CAVFieldFormatter() {
            public String format(String dbValue, com.syratec.cc.cav.CAVValue cav) {
                // Phone-type fields go through PhoneUtils.e164ToLocalizedTry with the given number
                // format. Other types, or a null format, keep the stored text unchanged.
                return cav.getType() == CRMFieldDataType.PHONE && nf != null ? PhoneUtils.e164ToLocalizedTry(dbValue, nf) : dbValue;
            }
        });
    }

    public static StringFieldKeeper create(AgentObjectsCache cache, CallTask task, PhoneUtils.NumberFormat nf) {
        // With no task, no task info, or no variables on the call, the data becomes an empty map
        // rather than null.
        Map<Long, SecureValue> data = task == null || task.getTaskInfo() == null ? null
                : task.getTaskInfo().getCallInfo().getCallAttachedVariables();
        return new AgentCAVFieldKeeper(cache.getCavs().getValues(), data == null ? Collections.<Long, SecureValue>emptyMap() : data,
                task, nf);
    }

    private static String fullName(AgentCAVValue cav) {
        return cav.getCavGroup() == null ? cav.getName() : cav.getCavGroup().getName() + "." + cav.getName();
    }

    public Collection<?> getIds() {
        return cavs.keySet();
    }

    public String getFieldHolder(Object id) {
        AgentCAVValue cav = cavs.get(id);
        // Pattern.quote makes the holder match literally when used as a regular expression. For
        // example, for a variable Phone in group Customer the full name is Customer.Phone, and
        // without quoting its dot would match any character.
        return cav == null ? null : Pattern.quote(CAVFieldKeeper.getCAVFieldHolder(fullName(cav)));
    }

    public Object getValue(Object id) {
        AgentCAVValue cav = cavs.get(id);
        return cav == null ? null : keeper.getValue(cav);
    }
}
