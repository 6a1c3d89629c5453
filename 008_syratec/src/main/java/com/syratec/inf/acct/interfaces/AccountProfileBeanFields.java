/*
 * Holds one shared getter object per account profile property, plus an id-and-name extractor, so
 * logging code can read a profile's values without calling its accessors directly. Each getter
 * just forwards to the matching accessor of the AccountProfileLocal it is given, so a null
 * argument fails with a NullPointerException. The logger factory pairs these getters with the
 * matching meta fields. The extractor is built from the id and name getters, so it reports the
 * same values the field loggers see.
 */
package com.syratec.inf.acct.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

import java.util.Collection;

/**
 * Serves as a holder of static constants; being abstract, it cannot be instantiated directly.
 */
public abstract class AccountProfileBeanFields {

	public static final FieldValueGetter<AccountProfileLocal,Long> ID_VALUE_GETTER = new FieldValueGetter<AccountProfileLocal,Long> (){
		@Override
		public Long getValue(AccountProfileLocal object) {
			return object.getId();
		}};
	public static final FieldValueGetter<AccountProfileLocal,String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<AccountProfileLocal,String> (){
			@Override
			public String getValue(AccountProfileLocal object) {
				return object.getEntityVersion();
			}};
	public static final FieldValueGetter<AccountProfileLocal,String> NAME_VALUE_GETTER = new FieldValueGetter<AccountProfileLocal,String> (){
			@Override
			public String getValue(AccountProfileLocal object) {
				return object.getName();
			}};
	public static final FieldValueGetter<AccountProfileLocal,Collection> ACCOUNTS_VALUE_GETTER = new FieldValueGetter<AccountProfileLocal,Collection> (){
			@Override
			public Collection getValue(AccountProfileLocal object) {
				return object.getAccounts();
			}};
	/**
	 * getDecimals returns an int, so the value is autoboxed and is never null.
	 */
	public static final FieldValueGetter<AccountProfileLocal,Integer> DECIMALS_VALUE_GETTER = new FieldValueGetter<AccountProfileLocal,Integer> (){
			@Override
			public Integer getValue(AccountProfileLocal object) {
				return object.getDecimals();
			}};
	/**
	 * The primitive double from the profile is boxed here, so this getter never yields null,
	 * unlike the Double returned by an account's own getMaxBalance.
	 */
	public static final FieldValueGetter<AccountProfileLocal,Double> MAXBALANCE_VALUE_GETTER = new FieldValueGetter<AccountProfileLocal,Double> (){
			@Override
			public Double getValue(AccountProfileLocal object) {
				return object.getMaxBalance();
			}};
	public static final FieldValueGetter<AccountProfileLocal,Double> AGENTUNITCOST_VALUE_GETTER = new FieldValueGetter<AccountProfileLocal,Double> (){
			@Override
			public Double getValue(AccountProfileLocal object) {
				return object.getAgentUnitCost();
			}};
	public static final FieldValueGetter<AccountProfileLocal,Double> INBOUNDLINEUNITCOST_VALUE_GETTER = new FieldValueGetter<AccountProfileLocal,Double> (){
			@Override
			public Double getValue(AccountProfileLocal object) {
				return object.getInboundLineUnitCost();
			}};
	public static final FieldValueGetter<AccountProfileLocal,Long> DIALPLANID_VALUE_GETTER = new FieldValueGetter<AccountProfileLocal,Long> (){
			@Override
			public Long getValue(AccountProfileLocal object) {
				return object.getDialPlanId();
			}};
	/**
	 * Returns the related dial plan entity itself; LookupFieldLogger pairs it with the dial plan's
	 * own id-and-name extractor.
	 */
	public static final FieldValueGetter<AccountProfileLocal,DialPlanLocal> DIALPLAN_VALUE_GETTER = new FieldValueGetter<AccountProfileLocal,DialPlanLocal> (){
			@Override
			public DialPlanLocal getValue(AccountProfileLocal object) {
				return object.getDialPlan();
			}};
	public static final FieldValueGetter<AccountProfileLocal,Long> BACKUPDCDIALPLANID_VALUE_GETTER = new FieldValueGetter<AccountProfileLocal,Long> (){
			@Override
			public Long getValue(AccountProfileLocal object) {
				return object.getBackupDCDialPlanId();
			}};
	public static final FieldValueGetter<AccountProfileLocal,DialPlanLocal> BACKUPDCDIALPLAN_VALUE_GETTER = new FieldValueGetter<AccountProfileLocal,DialPlanLocal> (){
			@Override
			public DialPlanLocal getValue(AccountProfileLocal object) {
				return object.getBackupDCDialPlan();
			}};
	
	/**
	 * Delegates to the id and name getters above, so those must be initialized first; their
	 * earlier declaration guarantees that during class initialization.
	 */
	public static IdNameExtractor<AccountProfileLocal,Long> ID_NAME_EXTRACTOR = new IdNameExtractor<AccountProfileLocal,Long> (){

		@Override
		public Long getId(AccountProfileLocal object) {
			return ID_VALUE_GETTER.getValue(object);
		}

		@Override
		public String getName(AccountProfileLocal object) {
			return NAME_VALUE_GETTER.getValue(object);
		}};

}
