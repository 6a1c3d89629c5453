package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.IdObject;

import java.io.Serializable;
import java.util.Objects;

/**
 * A CAV value set by a disposition: which disposition, the destination CAV and where the value
 * comes from (null source: the destination keeps its own value).
 */
public class DispositionCCFFullValue implements Serializable, IdObject<Long> {

    /**
     * Only the id takes part in equals and hashCode; the other fields are ignored by both.
     */
    private static final long serialVersionUID = 1L;

    private Long id;
    private Long dispositionId;
    private DispositionCCFSource CCFSource;
    private Long destinationCavId;

    public DispositionCCFFullValue(Long id, Long dispositionId, DispositionCCFSource CCFSource, Long destinationCavId) {
        this.id = id;
        this.dispositionId = dispositionId;
        this.CCFSource = CCFSource;
        this.destinationCavId = destinationCavId;
    }

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getDispositionId() {
        return dispositionId;
    }

    public void setDispositionId(Long dispositionId) {
        this.dispositionId = dispositionId;
    }

    public DispositionCCFSource getCCFSource() {
        return CCFSource;
    }

    public Long getDestinationCavId() {
        return destinationCavId;
    }

    /**
     * A value without an id equals only itself; stored values are the same when their ids match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DispositionCCFFullValue)) {
            return false;
        }
        // Two stored values with the same id are equal even when their sources or destinations
        // differ.
        return id != null && id.equals(((DispositionCCFFullValue) o).id);
    }

    @Override
    public int hashCode() {
        // Setting the id of a value already held in a hash set or map changes its hash, and it can
        // then no longer be found there.
        return id != null ? id.hashCode() : System.identityHashCode(this);
    }

    @Override
    public String toString() {
        return "{id=" + id + " dispositionId=" + dispositionId + " source=" + CCFSource + " destinationCavId="
                + destinationCavId + '}';
    }
}
