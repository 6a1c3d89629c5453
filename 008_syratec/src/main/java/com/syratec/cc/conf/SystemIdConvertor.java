/*
 * Translates disposition ids between the database ids of system call-result dispositions and their
 * system result codes, in both directions, and rewrites those ids in place on disposition value
 * objects. It is built for one partition by createByPartitionId, which fills three lookup maps
 * through addSystemDisposition; after that the maps are only read. The Object overloads dispatch
 * on runtime type to the typed overloads, which all reduce to the two Long conversions. Each
 * boolean overload reports whether it changed anything, and collections report true if any element
 * changed.
 */
package com.syratec.cc.conf;

import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.interfaces.DispositionCCFFullValue;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.PDDispositionFullValue;
import com.syratec.cc.interfaces.PDDispositionUtil;
import com.syratec.cc.interfaces.PDDispositionValue;
import com.syratec.util.DiffCollection;

import java.util.Collection;
import java.util.HashMap;

public class SystemIdConvertor {
    /**
     * Only the key set is read, by isSystemDispositionName.
     */
    private final HashMap<String, Long> systemDispositionNameToSystemResult = new HashMap();
    /**
     * Database id to system result, read by dbIdToSystem(Long); the next map is its inverse and
     * read by systemToDBId(Long).
     */
    private final HashMap<Long, Long> systemDispositionIdToSystemResult = new HashMap();
    private final HashMap<Long, Long> systemDispositionSystemResultToId = new HashMap();

    /**
     * The anonymous visitors below can only capture effectively final locals, so they record
     * "something changed" in this mutable field instead of a local boolean.
     */
    private class BooleanHolder {
        private boolean value;
        private BooleanHolder(boolean value) {
            this.value = value;
        }
    }

    /**
     * Registers every system call-result disposition of the partition, so the convertor is a
     * snapshot of them taken at creation time.
     */
    public static SystemIdConvertor createByPartitionId(Long partitionId) {
        SystemIdConvertor res = new SystemIdConvertor();
        Collection<PDDispositionFullValue> systemDispositions = PDDispositionUtil.getLocalHome(partitionId).findSystemCallResultsValuesByPartitionId(partitionId);
        for(PDDispositionFullValue systemDispositionValue : systemDispositions) {
            res.addSystemDisposition(systemDispositionValue);
        }
        return res;
    }

    /**
     * Plain puts, so a repeated name, id or system result replaces the earlier entry; when two
     * dispositions share a system result, the reverse map keeps only the last id added.
     */
    public void addSystemDisposition(PDDispositionFullValue systemDispositionValue) {
        this.systemDispositionNameToSystemResult.put(systemDispositionValue.getName(), systemDispositionValue.getSystemResult());
        this.systemDispositionIdToSystemResult.put(systemDispositionValue.getId(), systemDispositionValue.getSystemResult());
        this.systemDispositionSystemResultToId.put(systemDispositionValue.getSystemResult(), systemDispositionValue.getId());
    }

    /**
     * Dispatches on runtime type; a Collection recurses per item, so nested collections work, and
     * any other object returns false. The recursive call stands before "|| res" so
     * short-circuiting never skips converting an item.
     */
    public boolean systemToDBId(Object object) {
        if (object instanceof PDDispositionValue) {
            return this.systemToDBId((PDDispositionValue)object);
        } else if (object instanceof PDDispositionFullValue) {
            return this.systemToDBId((PDDispositionFullValue)object);
        } else if (object instanceof CAVFullValue) {
            return this.systemToDBId((CAVFullValue)object);
        } else if (object instanceof DispositionCCFFullValue) {
            return this.systemToDBId((DispositionCCFFullValue)object);
        } else {
            if (object instanceof Collection) {
                boolean res = false;
                for(Object item : ((Collection)object)) {
                    res = this.systemToDBId(item) || res;
                }
                return res;
            }
            return false;
        }
    }


    /**
     * Mirror of systemToDBId(Object), applying the database-id-to-system-result direction.
     */
    public boolean dbIdToSystem(Object object) {
        if (object instanceof PDDispositionValue) {
            return this.dbIdToSystem((PDDispositionValue)object);
        } else if (object instanceof PDDispositionFullValue) {
            return this.dbIdToSystem((PDDispositionFullValue)object);
        } else if (object instanceof CAVFullValue) {
            return this.dbIdToSystem((CAVFullValue)object);
        } else if (object instanceof DispositionCCFFullValue) {
            return this.dbIdToSystem((DispositionCCFFullValue)object);
        } else {
            if (object instanceof Collection) {
                boolean res = false;
                for(Object item : ((Collection)object)) {
                    res = this.dbIdToSystem(item) || res;
                }
                return res;
            }
            return false;
        }
    }

    public boolean isSystemDispositionName(String name) {
        return this.systemDispositionNameToSystemResult.containsKey(name);
    }

    /**
     * Unknown values pass through unchanged: with a disposition of id 57 and system result 3
     * registered, systemToDBId(3) gives 57 while an unmapped 8 gives 8. Callers detect a change by
     * comparing with the input, and null stays null.
     */
    public Long systemToDBId(Long dispositionId) {
        if (dispositionId == null) return null;
        Long dbId = this.systemDispositionSystemResultToId.get(dispositionId);
        if (dbId != null) return dbId;
        return dispositionId; 
    }

    /**
     * Inverse lookup: with the same registration, dbIdToSystem(57) gives 3, and any id not
     * registered comes back as itself.
     */
    public Long dbIdToSystem(Long dispositionId) {
        if (dispositionId == null) return null;
        Long systemResult = this.systemDispositionIdToSystemResult.get(dispositionId);
        if (systemResult != null) return systemResult;
        return dispositionId; 
    }

    /**
     * A null disposition id is left alone; otherwise newId cannot be null, because the Long
     * conversion only returns null for null input. True only when the id actually changed.
     */
    public boolean systemToDBId(DispositionCCFFullValue ccf) {
        if (ccf.getDispositionId() == null) return false;
        Long newId = systemToDBId(ccf.getDispositionId());
        if (!newId.equals(ccf.getDispositionId())) {
            ccf.setDispositionId(newId);
            return true;
        }
        return false;
    }

    public boolean dbIdToSystem(DispositionCCFFullValue ccf) {
        if (ccf.getDispositionId() == null) return false;
        Long newId = dbIdToSystem(ccf.getDispositionId());
        if (!newId.equals(ccf.getDispositionId())) {
            ccf.setDispositionId(newId);
            return true;
        }
        return false;
    }

    /**
     * Converts every CCF reached by visitAllIncludingDeleted and returns true if at least one of
     * them changed.
     */
    public boolean systemToDBId(CAVFullValue cav) {
        BooleanHolder res = new BooleanHolder(false);
        cav.getDispositionCCFs().visitAllIncludingDeleted(new DiffCollection.Visitor<DispositionCCFFullValue>() {
            @Override
            public void visit(DispositionCCFFullValue item) {
                res.value = systemToDBId(item) || res.value;
            }
        });
        return res.value;
    }

    public boolean dbIdToSystem(CAVFullValue cav) {
        BooleanHolder res = new BooleanHolder(false);
        cav.getDispositionCCFs().visitAllIncludingDeleted(new DiffCollection.Visitor<DispositionCCFFullValue>() {
            @Override
            public void visit(DispositionCCFFullValue item) {
                res.value = dbIdToSystem(item) || res.value;
            }
        });
        return res.value;
    }

    public boolean dbIdToSystem(PDCampaignValue campaign) {
       BooleanHolder res = new BooleanHolder(false);
        return res.value;
    }

    /**
     * Chosen at compile time when the argument's static type is a Collection; each element still
     * goes through the Object dispatcher.
     */
    public boolean systemToDBId(Collection<?> list) {
        boolean res = false;
        for (final Object item : list) {
            res = systemToDBId(item) || res;
        }
        return res;
    }

    public boolean dbIdToSystem(Collection<?> list) {
        boolean res = false;
        for (final Object item : list) {
            res = dbIdToSystem(item) || res;
        }
        return res;
    }

    public boolean systemToDBId(PDCampaignValue campaign) {
        BooleanHolder res = new BooleanHolder(false);
        return res.value;
    }

    /**
     * When the id changes, the new id is also written into the dispositionId of each CCF in
     * getCCFFulls, so the children keep referring to their disposition after the rewrite.
     */
    public boolean systemToDBId(final PDDispositionFullValue disposition) {
        if (disposition.getId() == null) return false;
        final Long newId = systemToDBId(disposition.getId());
        if (!newId.equals(disposition.getId())) {
            disposition.setId(newId);
            disposition.getCCFFulls().visitAllIncludingDeleted(new DiffCollection.Visitor<DispositionCCFFullValue>() {
                @Override
                public void visit(DispositionCCFFullValue item) {
                    item.setDispositionId(newId);
                }
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * This value type carries no CCFs, so only its own id is rewritten.
     */
    public boolean systemToDBId(final PDDispositionValue disposition) {
        if (disposition.getId() == null) return false;
        final Long newId = systemToDBId(disposition.getId());
        if (!newId.equals(disposition.getId())) {
            disposition.setId(newId);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same as the systemToDBId counterpart in the other direction, again propagating the new id to
     * every CCF.
     */
    public boolean dbIdToSystem(final PDDispositionFullValue disposition) {
        if (disposition.getId() == null) return false;
        final Long newId = dbIdToSystem(disposition.getId());
        if (!newId.equals(disposition.getId())) {
            disposition.setId(newId);
            disposition.getCCFFulls().visitAllIncludingDeleted(new DiffCollection.Visitor<DispositionCCFFullValue>() {
                @Override
                public void visit(DispositionCCFFullValue item) {
                    item.setDispositionId(newId);
                }
            });
            return true;
        } else {
            return false;
        }
    }

    public boolean dbIdToSystem(final PDDispositionValue disposition) {
        if (disposition.getId() == null) return false;
        final Long newId = dbIdToSystem(disposition.getId());
        if (!newId.equals(disposition.getId())) {
            disposition.setId(newId);
            return true;
        } else {
            return false;
        }
    }
}
