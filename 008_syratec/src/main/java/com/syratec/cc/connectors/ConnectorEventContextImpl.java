/*
 * Gives connector runs the worksheet and number format fixed at construction, while the call
 * variables are not kept here but read from the storage on every getCavs call.
 */
package com.syratec.cc.connectors;

import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.interfaces.Worksheet;
import com.syratec.cc.objects.ReadOnlyObjectStorage;

import java.util.Collection;

/**
 * A context over the CAV storage of the domain, read when the connectors run.
 */
public class ConnectorEventContextImpl implements ConnectorEventContext {

    private final ReadOnlyObjectStorage<CAVFullValue> cavs;
    private final Worksheet worksheet;
    private final PhoneUtils.NumberFormat numberFormat;

    public ConnectorEventContextImpl(ReadOnlyObjectStorage<CAVFullValue> cavs, Worksheet worksheet,
                                     PhoneUtils.NumberFormat numberFormat) {
        this.cavs = cavs;
        this.worksheet = worksheet;
        this.numberFormat = numberFormat;
    }

    @Override
    public Collection<CAVFullValue> getCavs() {
        // Each call asks the storage again; ConnectorEventHandler's ValueResolver calls this
        // twice, once for its null check and once to build its name map.
        return cavs.getValues();
    }

    @Override
    public Worksheet getWorksheet() {
        return worksheet;
    }

    @Override
    public PhoneUtils.NumberFormat getNumberFormat() {
        return numberFormat;
    }
}
