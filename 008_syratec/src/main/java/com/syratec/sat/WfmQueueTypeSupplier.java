/*
 * Supplies every WfmQueueType as a named-id entry built from its database value and UI name, in a
 * new mutable ArrayList on each call.
 */
package com.syratec.sat;

import com.syratec.cc.interfaces.WfmQueueType;
import com.syratec.inf.NamedIdObjectFactory;
import com.syratec.inf.interfaces.NamedIdObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class WfmQueueTypeSupplier implements Supplier<List<NamedIdObject>> {

    @Override
    public List<NamedIdObject> get() {
        return new ArrayList<NamedIdObject>(
                NamedIdObjectFactory.create(WfmQueueType.values(), v -> v.getDbValue(), v -> v.getUiName()));
    }
}
