package com.syratec.ivr.common;

import com.syratec.ivr.modules.IvaTransfer;
import com.syratec.ivr.modules.Query;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Questions about what a whole script uses.
 */
public final class IvrScriptUtils {

    private IvrScriptUtils() {
    }

    /**
     * The ids of the auth profiles the Query and IVA Transfer modules of the script name directly
     * (a profile chosen through a variable is only known at run time), each once.
     */
    public static Collection<Long> getAuthProfileIdsUsedIn(IVRScript script) {
        // A set so that a profile used by several modules is listed once, in order of first use.
        Set<Long> result = new LinkedHashSet<Long>();
        for (Module module : script.getAllModules()) {
            ExternalObjectHolder holder = null;
            if (module instanceof Query) {
                holder = ((Query) module).getData().authProfileHolder;
            } else if (module instanceof IvaTransfer) {
                holder = ((IvaTransfer) module).getData().getAuthProfileHolder();
            }
            // A variable choice names its profile only at run time, and a holder with no object
            // has no id; both are skipped.
            if (holder != null && !holder.isVarSelected() && holder.getId() != null) {
                result.add(holder.getId());
            }
        }
        return result;
    }
}
