/*
 * Describes the bill rate entity for logging. One shared instance holds a meta field per logged
 * property, each built from the entity's meta name, the BillRateLocal property name and a display
 * label. The creation and update logger factories read these fields from META_OBJECT and pair each
 * one with a value getter. Because the constructor is private, META_OBJECT, created when the class
 * initializes, is the only instance.
 */
package com.syratec.inf.acct.interfaces;

import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;

public class BillRateBeanMetaObject extends MetaObject<BillRateLocal> {

	public static final BillRateBeanMetaObject META_OBJECT = new BillRateBeanMetaObject();

	/**
	 * Instance field initializers run after super(...) returns and before the rest of the
	 * constructor body, so this null is already in place when each generateFieldName call below
	 * reads it.
	 */
	final String fieldNamePrefix = null;

	private BillRateBeanMetaObject() {
		// Passes "BillRate" and "Bill Rate" to MetaObject. Every getMetaName() call below runs
		// only after this call has returned.
		super("BillRate", "Bill Rate");

		ENTITYVERSION_META_FIELD = createMetaField(getMetaName(), "entityVersion", generateFieldName(fieldNamePrefix, "Entity Version"));

		NAME_META_FIELD = createMetaField(getMetaName(), "name", generateFieldName(fieldNamePrefix, "Name"));

		// Display labels do not always echo the property name: dialPlan is shown as "Rate Plan",
		// denied as "Disabled", type as "Call Type" and group as "Carrier Group".
		DIALPLAN_META_FIELD = createMetaField(getMetaName(), "dialPlan", generateFieldName(fieldNamePrefix, "Rate Plan"));

		IDX_META_FIELD = createMetaField(getMetaName(), "idx", generateFieldName(fieldNamePrefix, "Index"));

		DENIED_META_FIELD = createMetaField(getMetaName(), "denied", generateFieldName(fieldNamePrefix, "Disabled"));

		AUTHORIZE_META_FIELD = createMetaField(getMetaName(), "authorize", generateFieldName(fieldNamePrefix, "Authorized"));

		TYPE_META_FIELD = createMetaField(getMetaName(), "type", generateFieldName(fieldNamePrefix, "Call Type"));

		LENGTH_META_FIELD = createMetaField(getMetaName(), "length", generateFieldName(fieldNamePrefix, "Length"));

		PREFIX_META_FIELD = createMetaField(getMetaName(), "prefix", generateFieldName(fieldNamePrefix, "Prefix"));

		PREFIXMAP_META_FIELD = createMetaField(getMetaName(), "prefixMap", generateFieldName(fieldNamePrefix, "Prefix Map"));

		PREFIXMAPLEN_META_FIELD = createMetaField(getMetaName(), "prefixMapLen", generateFieldName(fieldNamePrefix, "Prefix Map Len"));

		PREFIXMAPINCREMENT_META_FIELD = createMetaField(getMetaName(), "prefixMapIncrement", generateFieldName(fieldNamePrefix, "Prefix Map Inc"));

		GROUP_META_FIELD = createMetaField(getMetaName(), "group", generateFieldName(fieldNamePrefix, "Carrier Group"));

		MINUTERATE_META_FIELD = createMetaField(getMetaName(), "minuteRate", generateFieldName(fieldNamePrefix, "Rate"));

		SECMINIMUM_META_FIELD = createMetaField(getMetaName(), "secMinimum", generateFieldName(fieldNamePrefix, "Default Min"));

		SECINCREMENT_META_FIELD = createMetaField(getMetaName(), "secIncrement", generateFieldName(fieldNamePrefix, "Default Inc"));

		SURCHARGE_META_FIELD = createMetaField(getMetaName(), "surcharge", generateFieldName(fieldNamePrefix, "Surcharge"));

		LOCATION_META_FIELD = createMetaField(getMetaName(), "location", generateFieldName(fieldNamePrefix, "Location"));

	}

	/**
	 * Each of these blank finals must be assigned exactly once in the constructor above, or the
	 * class will not compile. To log a new property, add a field here, an assignment there, a
	 * getter in BillRateBeanFields and an entry in the default list of BillRateBeanLoggerFactory.
	 */
	public final MetaField<BillRateLocal> ENTITYVERSION_META_FIELD;

	public final MetaField<BillRateLocal> NAME_META_FIELD;

	public final MetaField<BillRateLocal> DIALPLAN_META_FIELD;

	public final MetaField<BillRateLocal> IDX_META_FIELD;

	public final MetaField<BillRateLocal> DENIED_META_FIELD;

	public final MetaField<BillRateLocal> AUTHORIZE_META_FIELD;

	public final MetaField<BillRateLocal> TYPE_META_FIELD;

	public final MetaField<BillRateLocal> LENGTH_META_FIELD;

	public final MetaField<BillRateLocal> PREFIX_META_FIELD;

	public final MetaField<BillRateLocal> PREFIXMAP_META_FIELD;

	public final MetaField<BillRateLocal> PREFIXMAPLEN_META_FIELD;

	public final MetaField<BillRateLocal> PREFIXMAPINCREMENT_META_FIELD;

	public final MetaField<BillRateLocal> GROUP_META_FIELD;

	public final MetaField<BillRateLocal> MINUTERATE_META_FIELD;

	public final MetaField<BillRateLocal> SECMINIMUM_META_FIELD;

	public final MetaField<BillRateLocal> SECINCREMENT_META_FIELD;

	public final MetaField<BillRateLocal> SURCHARGE_META_FIELD;

	public final MetaField<BillRateLocal> LOCATION_META_FIELD;

}
