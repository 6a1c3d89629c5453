/*
 * Maps the disposition_ccf table, which links a PDDisposition to a destination CAV and to a source
 * that either holds a constant string or points to another CAV. A byte column records which source
 * kind applies. getCCFSource and setCCFSource translate between those columns and a
 * DispositionCCFSource. The value-setting methods resolve referenced ids either through a
 * Hibernate Session, failing when a row is missing, or, with no session, by building id-only
 * references. setDispositionCCFFullValue must set the destination before the source, because the
 * "no source" case copies the destination into the source.
 */
package com.syratec.datamodel.entities.customer;

import com.syratec.cc.interfaces.DispositionCCFFullValue;
import com.syratec.cc.interfaces.DispositionCCFSource;
import com.syratec.cc.interfaces.DispositionCCFSourceType;
import com.syratec.datamodel.entities.IdEntity;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.Session;
import org.hibernate.annotations.ForeignKey;

@Entity
@org.hibernate.annotations.Entity(dynamicUpdate = true)
@Table(name = "disposition_ccf")
public class DispositionCCF extends IdEntity {
    public static final String IDENTITY_NAME = "DispositionCCF";

    /**
     * Holds the db id of a DispositionCCFSourceType. CONST reads constantValue, and PREDEFINED_CAV
     * reads sourceCav.
     */
    private byte ccfSourceId;
    private String constantValue;
    /**
     * sourceCav is optional while destinationCav is mapped with optional=false. The disposition
     * link is optional in the mapping.
     */
    private CAV sourceCav;
    private CAV destinationCav;
    private PDDisposition disposition;

    public DispositionCCF() {
    }

    public DispositionCCF(long id) {
        super(id);
    }

    @Override
    @Transient
    public String getIdentityName() {
        return IDENTITY_NAME;
    }

    @Column(name = "ccf_source_id", nullable = false)
    public byte getCCFSourceId() {
        return ccfSourceId;
    }

    public void setCCFSourceId(byte ccfSourceId) {
        this.ccfSourceId = ccfSourceId;
    }

    @Column(name = "const_value")
    public String getConstantValue() {
        return constantValue;
    }

    public void setConstantValue(String constantValue) {
        this.constantValue = constantValue;
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "src_cav_fk")
    @ForeignKey(name = "fk_disposition_ccf_src_cav")
    public CAV getSourceCAV() {
        return sourceCav;
    }

    public void setSourceCAV(CAV sourceCav) {
        this.sourceCav = sourceCav;
    }

    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @JoinColumn(name = "dst_cav_fk")
    @ForeignKey(name = "fk_disposition_ccf_dst_cav")
    public CAV getDestinationCAV() {
        return destinationCav;
    }

    public void setDestinationCAV(CAV destinationCav) {
        this.destinationCav = destinationCav;
    }

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "pd_disposition_fk")
    @ForeignKey(name = "fk_disposition_ccf_pd_disposition")
    public PDDisposition getDisposition() {
        return disposition;
    }

    public void setDisposition(PDDisposition disposition) {
        this.disposition = disposition;
    }

    @Transient
    public DispositionCCFSource getCCFSource() {
        // Reverses setCCFSource. A PREDEFINED_CAV row whose source id equals its destination id
        // returns null, so setCCFSource(null) followed by getCCFSource() gives null back. For
        // example, src 5 and dst 5 give null, while src 3 and dst 5 give a source with cavId 3.
        DispositionCCFSourceType type = DispositionCCFSourceType.getById(getCCFSourceId());
        switch (type) {
            case CONST:
                return new DispositionCCFSource(DispositionCCFSourceType.CONST,
                        null, getConstantValue());
            case PREDEFINED_CAV:
                // source equal to destination is reported as no source
                if (getSourceCAV() != null && getDestinationCAV() != null
                        && getSourceCAV().getId().equals(getDestinationCAV().getId())) {
                    return null;
                }
                // If no source CAV is linked, the returned source has a null cavId.
                return new DispositionCCFSource(DispositionCCFSourceType.PREDEFINED_CAV,
                        getSourceCAV() != null ? getSourceCAV().getId() : null, null);
            default:
                throw new EJBException("unexpected DispositionCCFSourceType: " + type);
        }
    }

    @Transient
    public void setCCFSource(Session session, DispositionCCFSource ccfSource)
            throws ObjectNotFoundException {
        // Stores "no source" as PREDEFINED_CAV pointing at the current destination. The
        // destination must already be set; otherwise the source receives null or a stale
        // destination.
        if (ccfSource == null) { // no source: use the destination CAV
            setCCFSourceId(DispositionCCFSourceType.PREDEFINED_CAV.getDbId());
            setSourceCAV(getDestinationCAV());
            return;
        }

        // Only the field for the chosen kind is written. The other field keeps any earlier value,
        // which getCCFSource ignores for this type.
        setCCFSourceId(ccfSource.getType().getDbId());
        switch (ccfSource.getType()) {
            case CONST:
                setConstantValue(ccfSource.getConstantValue());
                break;
            case PREDEFINED_CAV:
                if (session != null) {
                    // Session.get returns null for a missing row, which is turned into
                    // ObjectNotFoundException. With a session, -1 has no special meaning and is
                    // looked up like any other id.
                    CAV cav = (CAV) session.get(CAV.class, ccfSource.getCavId());
                    if (cav == null) {
                        throw new ObjectNotFoundException("Unable to find CAV by ID " + ccfSource.getCavId());
                    }
                    setSourceCAV(cav);
                } else {
                    // without a session: -1 refers to the destination CAV, otherwise a reference by id
                    if (ccfSource.getCavId() == -1) {
                        setSourceCAV(getDestinationCAV());
                    } else {
                        // An id-only CAV used as a reference; no lookup checks that the row
                        // exists.
                        setSourceCAV(new CAV(ccfSource.getCavId()));
                    }
                }
                break;
            default:
                throw new EJBException("unexpected DispositionCCFSourceType: " + ccfSource.getType());
        }
    }


    @Transient
    public DispositionCCFFullValue getDispositionCCFFullValue() {
        // Dereferences the disposition and destination, so both must be non-null here.
        return new DispositionCCFFullValue(getId(), getDisposition().getId(),
                getCCFSource(),
                getDestinationCAV().getId());
    }

    @Transient
    public void setDispositionCCFFullValue(Session session,
                                           DispositionCCFFullValue dispositionCCFFullValue) {
        // Order matters: the destination is set first so that a null or -1 source can copy it. The
        // checked FinderException, from any missing row, is wrapped in the unchecked EJBException.
        try {
            setCCF(session, dispositionCCFFullValue.getDestinationCavId());
            setCCFSource(session, dispositionCCFFullValue.getCCFSource());
            setDisposition(session, dispositionCCFFullValue.getDispositionId());
        } catch (FinderException e) {
            throw new EJBException(e);
        }
    }

    @Transient
    private void setCCF(Session session, long ccfCavId) throws ObjectNotFoundException {
        if (session != null) {
            CAV ccf = (CAV) session.get(CAV.class, ccfCavId);
            if (ccf == null) {
                throw new ObjectNotFoundException("Unable to find CCF by ID " + ccfCavId);
            }
            setDestinationCAV(ccf);
        } else {
            setDestinationCAV(new CAV(ccfCavId));
        }
    }

    @Transient
    private void setDisposition(Session session, long dispositionId)
            throws ObjectNotFoundException {
        if (session != null) {
            PDDisposition d = (PDDisposition) session.get(PDDisposition.class, dispositionId);
            if (d == null) {
                throw new ObjectNotFoundException("Unable to find PDDisposition by ID " + dispositionId);
            }
            setDisposition(d);
        } else {
            setDisposition(new PDDisposition(dispositionId));
        }
    }

}
