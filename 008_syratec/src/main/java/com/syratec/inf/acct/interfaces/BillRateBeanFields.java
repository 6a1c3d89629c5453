/*
 * Holds one shared, stateless accessor per BillRateLocal property. Each is an anonymous
 * FieldValueGetter that calls the matching getter on the object it is given and returns the value
 * unchanged, boxing primitive results. BillRateBeanLoggerFactory pairs these getters with the meta
 * fields of BillRateBeanMetaObject to build its field loggers. The id/name extractor at the bottom
 * combines the id and name getters so that a bill rate can be identified by both. The class is
 * abstract and has only static members, so it is never instantiated and works purely as a
 * namespace.
 */
package com.syratec.inf.acct.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

import java.util.Collection;

public abstract class BillRateBeanFields {

	//property ID type java.lang.Long
    public static final FieldValueGetter<BillRateLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<BillRateLocal, Long>() {
        @Override
        public Long getValue(final BillRateLocal object) {
            // Every getter here dereferences its argument without a guard, so passing null throws
            // NullPointerException. The id is returned as a Long exactly as the bean gives it.
            return object.getId();
        }

    };

	//property ENTITYVERSION type java.lang.String
    public static final FieldValueGetter<BillRateLocal, String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<BillRateLocal, String>() {
        @Override
        public String getValue(final BillRateLocal object) {
            // BillRateLocal has no setter for entityVersion, yet it is read here and logged like
            // the editable properties.
            return object.getEntityVersion();
        }

    };

	//property NAME type java.lang.String
    public static final FieldValueGetter<BillRateLocal, String> NAME_VALUE_GETTER = new FieldValueGetter<BillRateLocal, String>() {
        @Override
        public String getValue(final BillRateLocal object) {
            return object.getName();
        }

    };

	//property DIALPLAN type com.syratec.inf.acct.interfaces.DialPlanLocal
    public static final FieldValueGetter<BillRateLocal, DialPlanLocal> DIALPLAN_VALUE_GETTER = new FieldValueGetter<BillRateLocal, DialPlanLocal>() {
        @Override
        public DialPlanLocal getValue(final BillRateLocal object) {
            // Returns the related DialPlanLocal entity itself, not its id. The logger factory
            // wraps this getter in a LookupFieldLogger together with
            // DialPlanBeanFields.ID_NAME_EXTRACTOR, so the reference is described through the dial
            // plan's own id and name.
            return object.getDialPlan();
        }

    };

	//property IDX type java.lang.Integer
    public static final FieldValueGetter<BillRateLocal, Integer> IDX_VALUE_GETTER = new FieldValueGetter<BillRateLocal, Integer>() {
        @Override
        public Integer getValue(final BillRateLocal object) {
            // BillRateLocal.getIdx returns a primitive int that is autoboxed here, so this getter
            // never yields null. The same holds for every Integer, Boolean and Double getter in
            // this class, because each one wraps a primitive getter.
            return object.getIdx();
        }

    };

	//property DENIED type java.lang.Boolean
    public static final FieldValueGetter<BillRateLocal, Boolean> DENIED_VALUE_GETTER = new FieldValueGetter<BillRateLocal, Boolean>() {
        @Override
        public Boolean getValue(final BillRateLocal object) {
            // The meta field paired with this getter carries the display label "Disabled", not
            // "Denied".
            return object.getDenied();
        }

    };

	//property AUTHORIZE type java.lang.Boolean
    public static final FieldValueGetter<BillRateLocal, Boolean> AUTHORIZE_VALUE_GETTER = new FieldValueGetter<BillRateLocal, Boolean>() {
        @Override
        public Boolean getValue(final BillRateLocal object) {
            return object.getAuthorize();
        }

    };

	//property TYPE type java.lang.Integer
    public static final FieldValueGetter<BillRateLocal, Integer> TYPE_VALUE_GETTER = new FieldValueGetter<BillRateLocal, Integer>() {
        @Override
        public Integer getValue(final BillRateLocal object) {
            return object.getType();
        }

    };

	//property LENGTH type java.lang.Integer
    public static final FieldValueGetter<BillRateLocal, Integer> LENGTH_VALUE_GETTER = new FieldValueGetter<BillRateLocal, Integer>() {
        @Override
        public Integer getValue(final BillRateLocal object) {
            return object.getLength();
        }

    };

	//property PREFIX type java.lang.String
    public static final FieldValueGetter<BillRateLocal, String> PREFIX_VALUE_GETTER = new FieldValueGetter<BillRateLocal, String>() {
        @Override
        public String getValue(final BillRateLocal object) {
            return object.getPrefix();
        }

    };

	//property PREFIXMAP type java.lang.String
    public static final FieldValueGetter<BillRateLocal, String> PREFIXMAP_VALUE_GETTER = new FieldValueGetter<BillRateLocal, String>() {
        @Override
        public String getValue(final BillRateLocal object) {
            // The prefix map is a plain String, while its length and increment are separate
            // properties read by the next two getters, each boxed from a primitive.
            return object.getPrefixMap();
        }

    };

	//property PREFIXMAPLEN type java.lang.Integer
    public static final FieldValueGetter<BillRateLocal, Integer> PREFIXMAPLEN_VALUE_GETTER = new FieldValueGetter<BillRateLocal, Integer>() {
        @Override
        public Integer getValue(final BillRateLocal object) {
            return object.getPrefixMapLen();
        }

    };

	//property PREFIXMAPINCREMENT type java.lang.Double
    public static final FieldValueGetter<BillRateLocal, Double> PREFIXMAPINCREMENT_VALUE_GETTER = new FieldValueGetter<BillRateLocal, Double>() {
        @Override
        public Double getValue(final BillRateLocal object) {
            return object.getPrefixMapIncrement();
        }

    };

	//property GROUP type java.lang.String
    public static final FieldValueGetter<BillRateLocal, String> GROUP_VALUE_GETTER = new FieldValueGetter<BillRateLocal, String>() {
        @Override
        public String getValue(final BillRateLocal object) {
            return object.getGroup();
        }

    };

	//property MINUTERATE type java.lang.Double
    public static final FieldValueGetter<BillRateLocal, Double> MINUTERATE_VALUE_GETTER = new FieldValueGetter<BillRateLocal, Double>() {
        @Override
        public Double getValue(final BillRateLocal object) {
            return object.getMinuteRate();
        }

    };

	//property SECMINIMUM type java.lang.Double
    public static final FieldValueGetter<BillRateLocal, Double> SECMINIMUM_VALUE_GETTER = new FieldValueGetter<BillRateLocal, Double>() {
        @Override
        public Double getValue(final BillRateLocal object) {
            return object.getSecMinimum();
        }

    };

	//property SECINCREMENT type java.lang.Double
    public static final FieldValueGetter<BillRateLocal, Double> SECINCREMENT_VALUE_GETTER = new FieldValueGetter<BillRateLocal, Double>() {
        @Override
        public Double getValue(final BillRateLocal object) {
            return object.getSecIncrement();
        }

    };

	//property HOSTCALLGROUPUSERS type java.util.Collection
    public static final FieldValueGetter<BillRateLocal, Collection> HOSTCALLGROUPUSERS_VALUE_GETTER = new FieldValueGetter<BillRateLocal, Collection>() {
        @Override
        public Collection getValue(final BillRateLocal object) {
            // Uses the raw Collection type because BillRateLocal.getHostCallGroupUsers is declared
            // without an element type.
            return object.getHostCallGroupUsers();
        }

    };

	//property SURCHARGE type java.lang.Double
    public static final FieldValueGetter<BillRateLocal, Double> SURCHARGE_VALUE_GETTER = new FieldValueGetter<BillRateLocal, Double>() {
        @Override
        public Double getValue(final BillRateLocal object) {
            return object.getSurcharge();
        }

    };

	//property BILLRATETYPE type com.syratec.inf.acct.interfaces.BillRateTypeLocal
    public static final FieldValueGetter<BillRateLocal, BillRateTypeLocal> BILLRATETYPE_VALUE_GETTER = new FieldValueGetter<BillRateLocal, BillRateTypeLocal>() {
        @Override
        public BillRateTypeLocal getValue(final BillRateLocal object) {
            // Returns the related BillRateTypeLocal entity. Neither this getter nor the
            // hostCallGroupUsers one above is in the default list built by
            // BillRateBeanLoggerFactory, so neither property is logged unless a caller passes a
            // matching field logger factory as an extra argument.
            return object.getBillRateType();
        }

    };

	//property LOCATION type com.syratec.inf.acct.interfaces.LocationLocal
    public static final FieldValueGetter<BillRateLocal, LocationLocal> LOCATION_VALUE_GETTER = new FieldValueGetter<BillRateLocal, LocationLocal>() {
        @Override
        public LocationLocal getValue(final BillRateLocal object) {
            // Location is the second entity reference that the logger factory handles through a
            // lookup, this time paired with LocationBeanFields.ID_NAME_EXTRACTOR.
            return object.getLocation();
        }

    };

    /*
    Extracts the id and the name of a BillRate,
    using com.syratec.inf.acct.interfaces.BillRateLocal.getName() as the name.
    To be used as in name extractor for fields logging purpose
    */
    public static IdNameExtractor<BillRateLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<BillRateLocal, Long>() {
        // Both methods reach the getters above at call time rather than when this extractor is
        // built, so the order of the static fields does not affect it. A null object fails inside
        // the delegated getter. The creation, update and removal loggers all receive this same
        // instance.
        @Override
        public Long getId(final BillRateLocal object) {
            return ID_VALUE_GETTER.getValue(object);
        }

        @Override
        public String getName(final BillRateLocal object) {
            return NAME_VALUE_GETTER.getValue(object);
        }
    };

}
