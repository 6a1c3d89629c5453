/*
 * Supplies logging accessors for VfeClusterLocal: getters for the id, the route endpoints string
 * and the owning cluster, plus an extractor that reports the id as both id and name.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;
import com.syratec.util.StrUtils;

public abstract class VfeClusterBeanFields {

public static final FieldValueGetter<VfeClusterLocal, java.lang.Long> ID_VALUE_GETTER
= new FieldValueGetter<VfeClusterLocal, Long>() {
public Long getValue(VfeClusterLocal object) {
return object.getId();
}
};
public static final FieldValueGetter<VfeClusterLocal, java.lang.String> SBCROUTEENDPOINTS_VALUE_GETTER
= new FieldValueGetter<VfeClusterLocal, String>() {
public String getValue(VfeClusterLocal object) {
return object.getSBCRouteEndpoints();
}
};
/**
 * Returns the ClusterLocal reference, which VfeClusterLocal exposes without a setter.
 */
public static final FieldValueGetter<VfeClusterLocal, com.syratec.inf.interfaces.ClusterLocal> CLUSTER_VALUE_GETTER
= new FieldValueGetter<VfeClusterLocal, com.syratec.inf.interfaces.ClusterLocal>() {
public ClusterLocal getValue(VfeClusterLocal object) {
return object.getCluster();
}
};

// Entities have no name, so the id doubles as the display name.
public static IdNameExtractor<VfeClusterLocal, java.lang.Long> ID_NAME_EXTRACTOR
= new IdNameExtractor<VfeClusterLocal, Long>() {
public Long getId(VfeClusterLocal object) {
return ID_VALUE_GETTER.getValue(object);
}
// Converts the same id through StrUtils.valueOf, so the name of a log entry cannot disagree with
// its id.
public String getName(VfeClusterLocal object) {
return StrUtils.valueOf(ID_VALUE_GETTER.getValue(object));
}
};
}
