package com.syratec.inf.report.interfaces;

/**
 * A report field as the report wizard and the report output see it.
 */
public interface RepFieldDef {

	String getName();

	String getDisplay();

	/** The type of the field's values, after its aggregate. */
	RepFieldType getType();

	/** The declared type, whatever the aggregate. */
	RepFieldType getPlainType();

	TotalRowFunction getAggregate();

	String getFormat();

	boolean needToRoundDuration();

	boolean isApplicableTo(ReportKinds kind);

	FieldAction[] getAllowedActions();

	RepFieldDef getPivotFieldDef();
}
