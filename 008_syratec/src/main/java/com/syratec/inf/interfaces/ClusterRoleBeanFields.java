/*
 * Static accessor objects over ClusterRoleLocal for the logging layer: one FieldValueGetter per
 * exposed attribute, each a one-line call to the matching getter on the given role. An
 * IdNameExtractor reports a role's id and name by going through the id and name getters, so it
 * reads these values the same way they do. Each getter reads at call time, so it reports the
 * entity's current state.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

public abstract class ClusterRoleBeanFields {

	public static final FieldValueGetter<ClusterRoleLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<ClusterRoleLocal, Long>() {
		@Override
		public Long getValue(ClusterRoleLocal object) {
			return object.getId();
		}
	};
	public static final FieldValueGetter<ClusterRoleLocal, String> NAME_VALUE_GETTER = new FieldValueGetter<ClusterRoleLocal, String>() {
		@Override
		public String getValue(ClusterRoleLocal object) {
			return object.getName();
		}
	};
	public static final FieldValueGetter<ClusterRoleLocal, String> SHORTNAME_VALUE_GETTER = new FieldValueGetter<ClusterRoleLocal, String>() {
		@Override
		public String getValue(ClusterRoleLocal object) {
			return object.getShortName();
		}
	};
	public static final FieldValueGetter<ClusterRoleLocal, Boolean> EXTERNALLOADBALANCED_VALUE_GETTER = new FieldValueGetter<ClusterRoleLocal, Boolean>() {
		@Override
		public Boolean getValue(ClusterRoleLocal object) {
			// getExternalLoadBalanced returns a primitive boolean, so the result is autoboxed and
			// never null.
			return object.getExternalLoadBalanced();
		}
	};

	// For entities with primary key
	public static IdNameExtractor<ClusterRoleLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<ClusterRoleLocal, Long>() {
		@Override
		public Long getId(ClusterRoleLocal object) {
			return ID_VALUE_GETTER.getValue(object);
		}

		@Override
		public String getName(ClusterRoleLocal object) {
			return NAME_VALUE_GETTER.getValue(object);
		}
	};
}
