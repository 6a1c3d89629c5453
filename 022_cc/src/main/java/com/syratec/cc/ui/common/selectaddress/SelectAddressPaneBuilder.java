/*
 * Collects settings for an address-choosing pane through chained setters and then turns them into
 * a pane in create(). Each setter stores one value and returns the builder, so calls can come in
 * any order; a repeated call keeps the last value, and anything never set stays null. create()
 * bundles items, options and the agent id into a SelectAddressModel and passes that model, the
 * listener, the number format, the initial address and the chosen record to the SelectAddressPane
 * constructor.
 */
package com.syratec.cc.ui.common.selectaddress;

import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.inf.interfaces.CRMRecordValue;

import java.util.Collection;
import java.util.EnumSet;

/** Builds an address pane. */
public class SelectAddressPaneBuilder {

    private PhoneUtils.NumberFormat numberFormat;
    private Address initialAddress;
    private CRMRecordValue initialCRMRecord;
    private Collection<CRMRecordValue> crmRecords;
    private Long thisAgent;
    private Items items;
    private EnumSet<SelectAddressOption> options;
    private SelectAddressPaneListener listener;

    public SelectAddressPaneBuilder setPhoneNumberFormat(PhoneUtils.NumberFormat numberFormat) {
        this.numberFormat = numberFormat;
        return this;
    }

    public SelectAddressPaneBuilder setInitialAddress(Address address) {
        this.initialAddress = address;
        return this;
    }

    public SelectAddressPaneBuilder setInitialCRMRecord(CRMRecordValue record) {
        this.initialCRMRecord = record;
        return this;
    }

    /** The records the address may be for (the first one is taken when no record is given). */
    public SelectAddressPaneBuilder setCrmRecords(Collection<CRMRecordValue> records) {
        this.crmRecords = records;
        return this;
    }

    public SelectAddressPaneBuilder setThisAgent(Long thisAgent) {
        this.thisAgent = thisAgent;
        return this;
    }

    public SelectAddressPaneBuilder setItems(Items items) {
        this.items = items;
        return this;
    }

    public SelectAddressPaneBuilder setOptions(EnumSet<SelectAddressOption> options) {
        this.options = options;
        return this;
    }

    public SelectAddressPaneBuilder setSelectAddressPaneListener(SelectAddressPaneListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * An explicit initial record always wins. Otherwise the pick is whatever the collection's
     * iterator yields first, which for an unordered collection may vary, and a null or empty
     * collection leaves the record null. For example, with no initial record and records [r1, r2]
     * the pane gets r1. Each call builds a fresh model and pane from the current fields.
     */
    public SelectAddressPane create() {
        CRMRecordValue record = initialCRMRecord;
        if (record == null && crmRecords != null && !crmRecords.isEmpty()) {
            record = crmRecords.iterator().next();
        }
        return new SelectAddressPane(new SelectAddressModel(items, options, thisAgent), listener, numberFormat,
                initialAddress, record);
    }
}
