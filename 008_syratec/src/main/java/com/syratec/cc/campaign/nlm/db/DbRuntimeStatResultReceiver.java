/*
 * Collects runtime statistic counts as an ordered list of Long values and reads them by position.
 * Index 0 is total, 1 final, 2 DNC and 3 max dials. When withCrmCriteria is true, a CRM-criteria
 * count at index 4 shifts enabled numbers and new to indexes 5 and 6.
 */
package com.syratec.cc.campaign.nlm.db;

import gnu.trove.set.TLongSet;

public abstract class DbRuntimeStatResultReceiver extends DbScalarReceiver<Long> {

	private final boolean withCrmCriteria;

	public DbRuntimeStatResultReceiver( boolean withCrmCriteria ) {
		this.withCrmCriteria = withCrmCriteria;
	}

	public abstract void onStartReading(TLongSet crmFkSet );
	public abstract void onEndReading();
	public Long getTotal() { return getValues().get(0); }
    public Long getFinal() { return getValues().get(1); }
    public Long getAvlblByDNC() { return getValues().get(2); }
    public Long getAvlblByMaxDials() { return getValues().get(3); }
	/**
	 * Without CRM criteria this returns index 3, the same value as getAvlblByMaxDials.
	 */
	public Long getAvlblByCrmCriteria() { return getValues().get(withCrmCriteria ? 4 : 3); }
    public Long getAvlblByEnabledNumbers() { return getValues().get(withCrmCriteria ? 5 : 4); }
    public Long getNew() { return getValues().get(withCrmCriteria ? 6 : 5); }
}
