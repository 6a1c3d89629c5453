/*
 * Holds one stateless value getter per SipProvider property, each an anonymous FieldValueGetter
 * that calls the matching accessor on the bean, plus an IdNameExtractor built from the id and name
 * getters. Logger factories pair these getters with meta fields to read values when an entity is
 * created, updated or removed. The extractor also lets an alias log refer to its provider by id
 * and name. All members are static and shared, and the getters hold no state, so one instance
 * serves every call.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FieldValueGetter;
import com.syratec.logging.IdNameExtractor;

import java.util.Collection;

/**
 * Repository of default field value getters for SipProvider
 */
public abstract class SipProviderBeanFields {

	/**
	 * Value getter for id field
	 */
	public final static FieldValueGetter<SipProviderLocal, Long> ID_VALUE_GETTER = new FieldValueGetter<SipProviderLocal, Long>(){
		// Dereferences the bean directly, so a null object fails with a NullPointerException here,
		// as in every getter in this class; callers must pass a live bean.
		public Long getValue(SipProviderLocal object) {
			return object.getId();
		}
	};

	/**
	 * Value getter for entityVersion field
	 */
	public final static FieldValueGetter<SipProviderLocal, String> ENTITYVERSION_VALUE_GETTER = new FieldValueGetter<SipProviderLocal, String>(){
		// The provider logger factory logs this value on both creation and update.
		public String getValue(SipProviderLocal object) {
			return object.getEntityVersion();
		}
	};

	/**
	 * Value getter for name field
	 */
	public final static FieldValueGetter<SipProviderLocal, String> NAME_VALUE_GETTER = new FieldValueGetter<SipProviderLocal, String>(){
		// ID_NAME_EXTRACTOR.getName delegates here, so the name shown for a provider in
		// lookup-style logs comes from this accessor.
		public String getValue(SipProviderLocal object) {
			return object.getName();
		}
	};

	/**
	 * Value getter for flags field
	 */
	public final static FieldValueGetter<SipProviderLocal, Long> FLAGS_VALUE_GETTER = new FieldValueGetter<SipProviderLocal, Long>(){
		// Flags come back as one Long; the provider logger factory hands this getter to a bit-flag
		// logger rather than the plain field logger.
		public Long getValue(SipProviderLocal object) {
			return object.getFlags();
		}
	};

	/**
	 * Value getter for login field
	 */
	public final static FieldValueGetter<SipProviderLocal, String> LOGIN_VALUE_GETTER = new FieldValueGetter<SipProviderLocal, String>(){
		public String getValue(SipProviderLocal object) {
			return object.getLogin();
		}
	};

	/**
	 * Value getter for password field
	 */
	public final static FieldValueGetter<SipProviderLocal, String> PASSWORD_VALUE_GETTER = new FieldValueGetter<SipProviderLocal, String>(){
		public String getValue(SipProviderLocal object) {
			// Returns the stored password unchanged; the provider logger factory uses it only
			// through a wrapper that masks the value.
			return object.getPassword();
		}
	};

	/**
	 * Value getter for fromUser field
	 */
	public final static FieldValueGetter<SipProviderLocal, String> FROMUSER_VALUE_GETTER = new FieldValueGetter<SipProviderLocal, String>(){
		public String getValue(SipProviderLocal object) {
			return object.getFromUser();
		}
	};

	/**
	 * Value getter for fromDomain field
	 */
	public final static FieldValueGetter<SipProviderLocal, String> FROMDOMAIN_VALUE_GETTER = new FieldValueGetter<SipProviderLocal, String>(){
		public String getValue(SipProviderLocal object) {
			return object.getFromDomain();
		}
	};

	/**
	 * Value getter for toDomain field
	 */
	public final static FieldValueGetter<SipProviderLocal, String> TODOMAIN_VALUE_GETTER = new FieldValueGetter<SipProviderLocal, String>(){
		public String getValue(SipProviderLocal object) {
			return object.getToDomain();
		}
	};

	/**
	 * Value getter for codecProfile field
	 */
	public final static FieldValueGetter<SipProviderLocal, CodecProfileLocal> CODECPROFILE_VALUE_GETTER = new FieldValueGetter<SipProviderLocal, CodecProfileLocal>(){
		// Returns the codec profile bean itself rather than its id; the provider logger turns it
		// into an id and name through CodecProfileBeanFields' extractor.
		public CodecProfileLocal getValue(SipProviderLocal object) {
			return object.getCodecProfile();
		}
	};

	/**
	 * Value getter for inboundDelayMs field
	 */
	public final static FieldValueGetter<SipProviderLocal, Long> INBOUNDDELAYMS_VALUE_GETTER = new FieldValueGetter<SipProviderLocal, Long>(){
		public Long getValue(SipProviderLocal object) {
			return object.getInboundDelayMs();
		}
	};

	/**
	 * Value getter for grp field
	 */
	public final static FieldValueGetter<SipProviderLocal, String> GRP_VALUE_GETTER = new FieldValueGetter<SipProviderLocal, String>(){
		public String getValue(SipProviderLocal object) {
			return object.getGrp();
		}
	};

	/**
	 * Value getter for pingInterval field
	 */
	public final static FieldValueGetter<SipProviderLocal, Integer> PINGINTERVAL_VALUE_GETTER = new FieldValueGetter<SipProviderLocal, Integer>(){
		public Integer getValue(SipProviderLocal object) {
			// Typed as Integer, like channels, while delay and flags are Long and cps is Float;
			// the generic type must match the accessor's return type.
			return object.getPingInterval();
		}
	};

	/**
	 * Value getter for pingMethod field
	 */
	public final static FieldValueGetter<SipProviderLocal, String> PINGMETHOD_VALUE_GETTER = new FieldValueGetter<SipProviderLocal, String>(){
		public String getValue(SipProviderLocal object) {
			return object.getPingMethod();
		}
	};

	/**
	 * Value getter for cps field
	 */
	public final static FieldValueGetter<SipProviderLocal, Float> CPS_VALUE_GETTER = new FieldValueGetter<SipProviderLocal, Float>(){
		public Float getValue(SipProviderLocal object) {
			return object.getCps();
		}
	};

	/**
	 * Value getter for channels field
	 */
	public final static FieldValueGetter<SipProviderLocal, Integer> CHANNELS_VALUE_GETTER = new FieldValueGetter<SipProviderLocal, Integer>(){
		public Integer getValue(SipProviderLocal object) {
			return object.getChannels();
		}
	};

	/**
	 * Value getter for inboundAmpScript field
	 */
	public final static FieldValueGetter<SipProviderLocal, String> INBOUNDAMPSCRIPT_VALUE_GETTER = new FieldValueGetter<SipProviderLocal, String>(){
		public String getValue(SipProviderLocal object) {
			return object.getInboundAmpScript();
		}
	};

	/**
	 * Value getter for outboundAmpScript field
	 */
	public final static FieldValueGetter<SipProviderLocal, String> OUTBOUNDAMPSCRIPT_VALUE_GETTER = new FieldValueGetter<SipProviderLocal, String>(){
		public String getValue(SipProviderLocal object) {
			return object.getOutboundAmpScript();
		}
	};

	/**
	 * Value getter for aliases field
	 */
	public final static FieldValueGetter<SipProviderLocal, Collection> ALIASES_VALUE_GETTER = new FieldValueGetter<SipProviderLocal, Collection>(){
		public Collection getValue(SipProviderLocal object) {
			// Returns a raw Collection, so the element type is not checked at compile time; the
			// remaining collection getters below share this contract.
			return object.getAliases();
		}
	};

	/**
	 * Value getter for sipProviderPatterns field
	 */
	public final static FieldValueGetter<SipProviderLocal, Collection> SIPPROVIDERPATTERNS_VALUE_GETTER = new FieldValueGetter<SipProviderLocal, Collection>(){
		public Collection getValue(SipProviderLocal object) {
			return object.getSipProviderPatterns();
		}
	};

	/**
	 * Value getter for sipProviderInboundPatterns field
	 */
	public final static FieldValueGetter<SipProviderLocal, Collection> SIPPROVIDERINBOUNDPATTERNS_VALUE_GETTER = new FieldValueGetter<SipProviderLocal, Collection>(){
		public Collection getValue(SipProviderLocal object) {
			return object.getSipProviderInboundPatterns();
		}
	};

	/**
	 * Value getter for sipRegistrations field
	 */
	public final static FieldValueGetter<SipProviderLocal, Collection> SIPREGISTRATIONS_VALUE_GETTER = new FieldValueGetter<SipProviderLocal, Collection>(){
		public Collection getValue(SipProviderLocal object) {
			return object.getSipRegistrations();
		}
	};

	/**
	 * Value getter for sipProviderHosts field
	 */
	public final static FieldValueGetter<SipProviderLocal, Collection> SIPPROVIDERHOSTS_VALUE_GETTER = new FieldValueGetter<SipProviderLocal, Collection>(){
		public Collection getValue(SipProviderLocal object) {
			return object.getSipProviderHosts();
		}
	};

	/**
	 * Value getter for codes field
	 */
	public final static FieldValueGetter<SipProviderLocal, Collection> CODES_VALUE_GETTER = new FieldValueGetter<SipProviderLocal, Collection>(){
		public Collection getValue(SipProviderLocal object) {
			return object.getCodes();
		}
	};

	/**
	 * Value getter for groups field
	 */
	public final static FieldValueGetter<SipProviderLocal, Collection> GROUPS_VALUE_GETTER = new FieldValueGetter<SipProviderLocal, Collection>(){
		public Collection getValue(SipProviderLocal object) {
			return object.getGroups();
		}
	};

	/**
	 * Value getter for inboundTrunks field
	 */
	public final static FieldValueGetter<SipProviderLocal, Collection> INBOUNDTRUNKS_VALUE_GETTER = new FieldValueGetter<SipProviderLocal, Collection>(){
		public Collection getValue(SipProviderLocal object) {
			return object.getInboundTrunks();
		}
	};

	
	/**
	 * ID and name extractor for SipProvider objects
	 */
	public static IdNameExtractor<SipProviderLocal, Long> ID_NAME_EXTRACTOR = new IdNameExtractor<SipProviderLocal, Long>() {

		// Delegates to ID_VALUE_GETTER, which is declared above and therefore already initialized
		// when this extractor is built; changing that getter changes the provider id in every log
		// that refers to a provider.
		public Long getId(SipProviderLocal object) {
			return SipProviderBeanFields.ID_VALUE_GETTER.getValue(object);
		}

		// Delegates to NAME_VALUE_GETTER in the same way, so a provider is labelled by its name
		// property.
		public String getName(SipProviderLocal object) {
			return SipProviderBeanFields.NAME_VALUE_GETTER.getValue(object);
		}
		
	};

}
