/*
 * Mapped superclass that adds a nullable cnam column to the campaign base; its no-argument
 * constructor serves JPA instantiation.
 */
package com.syratec.datamodel.entities.customer;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

@MappedSuperclass
public class BackwardCompatiblePDCampaign extends BasePDCampaign {
    private String cnam;

    public BackwardCompatiblePDCampaign() {
    }

    public BackwardCompatiblePDCampaign(long id) {
        super(id);
    }

    @Column(name = "cnam")
    public String getCnam() {
        return cnam;
    }

    public void setCnam(String cnam) {
        this.cnam = cnam;
    }
}
