/*
 * Turns the call-center configuration values passed to convertValue into lighter supervisor-facing
 * values, chosen by an ObjectType. convertValue first uses checkType to confirm the value is an
 * instance of the class that type expects, then casts it and builds the supervisor value. It does
 * this either through a constructor that takes the whole source value or through one of the static
 * converters below, which copy selected getters into a new object. typeSupported answers from a
 * fixed set whose nine members are exactly the nine cases in the switch, so callers can test a
 * type before converting. The public static converters can also be called directly, without an
 * instance.
 */
package com.syratec.cc.objects;

import com.syratec.cc.interfaces.AgentGroupFullValue;
import com.syratec.cc.interfaces.CCUtils;
import com.syratec.cc.interfaces.DialProfileFullValue;
import com.syratec.cc.interfaces.DialProfileValue;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.PDDispositionFullValue;
import com.syratec.cc.interfaces.PDListValue;
import com.syratec.cc.interfaces.ReasonCodeLightValue;
import com.syratec.cc.interfaces.SpeedDialAdapter;
import com.syratec.cc.interfaces.SpeedDialLightValue;
import com.syratec.cc.interfaces.SpeedDialValue;
import com.syratec.cc.interfaces.UserGroupFullValue;
import com.syratec.cc.interfaces.UserProfileFullValue;
import com.syratec.cc.interfaces.freedom.supervisor.FdmSupervisorUserProfileValue;
import com.syratec.cc.interfaces.supervisor.SupervisorAgentGroupValue;
import com.syratec.cc.interfaces.supervisor.SupervisorCampaignValue;
import com.syratec.cc.interfaces.supervisor.SupervisorDispositionValue;
import com.syratec.cc.interfaces.supervisor.SupervisorListValue;
import com.syratec.cc.interfaces.supervisor.SupervisorProfileValue;
import com.syratec.cc.interfaces.supervisor.SupervisorReasonCodeValue;
import com.syratec.cc.interfaces.supervisor.SupervisorUserGroupValue;
import com.syratec.cc.interfaces.supervisor.SupervisorUserValue;
import com.syratec.inf.interfaces.MediaType;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.UserKeyValue;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.inf.notification.NotificationException;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;
import java.util.stream.Collectors;

public class SuperObjectsConvertor implements com.syratec.cc.objects.ObjectsConvertor {

	/**
	 * Must stay in step with the switch in convertValue: a type listed here but with no case there
	 * reaches the default branch and throws NotificationException.
	 */
	private final static Set<ObjectType> SUPPORTED_OBJECTS = EnumSet.of(
			ObjectType.DISPOSITION,
			ObjectType.LIST,
			ObjectType.PROFILE,
			ObjectType.CAMPAIGN,
			ObjectType.SKILL,
			ObjectType.USER,
			ObjectType.SPEEDDIAL,
			ObjectType.REASONCODE,
			ObjectType.AGENT_GROUP);
	
	@Override
	public boolean typeSupported(ObjectType objectType) {
		return SUPPORTED_OBJECTS.contains(objectType);
	}
	
	@Override
	public NamedIdObject<Long> convertValue(ObjectType objectType, Object value) 
			throws NotificationException {
		// A value of the wrong class fails in checkType with an unchecked
		// IllegalArgumentException, while an ObjectType with no case fails with the checked
		// NotificationException from the default branch.
		switch (objectType) {
			case LIST:
				checkType(ObjectType.LIST, PDListValue.class, value);
				return new SupervisorListValue((PDListValue)value);
			case PROFILE:
				checkType(ObjectType.PROFILE, DialProfileValue.class, value);
				return new SupervisorProfileValue((DialProfileValue)value);
			case CAMPAIGN:
				checkType(ObjectType.CAMPAIGN, PDCampaignValue.class, value);
				return convert((PDCampaignValue)value);
			case USER:
				checkType(ObjectType.USER, UserValue.class, value);
				return convert((UserValue)value);
			case SKILL:
				checkType(ObjectType.SKILL, UserGroupFullValue.class, value);
				return convertSkill((UserGroupFullValue)value);
			case AGENT_GROUP:
				checkType(ObjectType.AGENT_GROUP, AgentGroupFullValue.class, value);
				return convertAgentGroup((AgentGroupFullValue)value);
			case SPEEDDIAL:
				// The expected class here is the adapter, not the speed-dial value itself; the
				// SpeedDialValue it wraps is what gets converted.
				checkType(ObjectType.SPEEDDIAL, SpeedDialAdapter.class, value);
				return convert(((SpeedDialAdapter)value).getValue());
			case REASONCODE: 
				checkType(ObjectType.REASONCODE, ReasonCodeLightValue.class, value);
				return convertReasonCode((ReasonCodeLightValue)value);
			case DISPOSITION:
				checkType(ObjectType.DISPOSITION, PDDispositionFullValue.class, value);
				return convertDisposition((PDDispositionFullValue) value);
			default:
				throw new NotificationException(
				   "SuperObjectsConvertor.SuperObjectsConvertor: incorrect type of object:" + objectType);
		}
	}
	
	/**
	 * isInstance is false for null, so a null value is always rejected, and the message then
	 * reports the actual type as null. The bound on expectedClass means every class passed in is a
	 * NamedIdObject<Long>, which matches the return type of convertValue.
	 */
	private static void checkType(ObjectType objectType, Class<? extends NamedIdObject<Long>> expectedClass, Object value) {
		if (!expectedClass.isInstance(value)) {
			throw new IllegalArgumentException(
				String.format(
				   "Value of %1$s type is expected in case of %2$s object type. Actual value type is %3$s",
				   expectedClass, objectType, (value == null ? null : value.getClass()))
			);
		}
	}
	
	private static SpeedDialLightValue convert(SpeedDialValue src) {
		return new SpeedDialLightValue(src.getId(), src.getCode(), src.getNumber(), src.getDescription());
	}
	
	private static SupervisorCampaignValue convert(PDCampaignValue campaignValue) {
		return new SupervisorCampaignValue(campaignValue.getId(), campaignValue.getName(), 
				campaignValue.getFlags(), campaignValue.getExtension(), campaignValue.getSkillGroups(), 
				campaignValue.getPDListStates(), campaignValue.getLine2Agent(),
				campaignValue.getDialingPriority(), campaignValue.getDialingRatio());
	}
	
	/**
	 * Three fields are derived rather than copied. The profile flag is true only when a user
	 * profile key is set. The agent flag comes from CCUtils checking for the Agent role. The voice
	 * flag is null when the user has no SCC config, otherwise it says whether voice media is
	 * enabled in that config.
	 */
	public static SupervisorUserValue convert(UserValue userValue) {
		return new SupervisorUserValue(userValue.getId(), userValue.getName(),
				userValue.getFlags(), userValue.getFullName(), userValue.getExtension(), 
				userValue.getEMail(), userValue.getUserSkillLevels(), (userValue.getUserProfileKey() != null), 
				CCUtils.userHasAnyRole(userValue, "Agent"),
				userValue.getSccConfig() == null ? null : userValue.getSccConfig().isMediaEnabled(MediaType.VOICE));
	}
	
	public static SupervisorUserGroupValue convertSkill(UserGroupFullValue userGroupFullValue) {
		return new SupervisorUserGroupValue(userGroupFullValue.getId(), userGroupFullValue.getName(),
				userGroupFullValue.getFlags(), userGroupFullValue.getUserKeys());
	}
	
	public static SupervisorAgentGroupValue convertAgentGroup(AgentGroupFullValue fullValue) {
		return new SupervisorAgentGroupValue(fullValue.getId(), fullValue.getName(), fullValue.getUsers());
	}
	
	public static  SupervisorReasonCodeValue convertReasonCode(ReasonCodeLightValue value) {
		return new SupervisorReasonCodeValue(value.getId(), value.getName());
	}
	
	public static SupervisorDispositionValue convertDisposition(PDDispositionFullValue dispositionValue) {
		return new SupervisorDispositionValue(dispositionValue.getId(), dispositionValue.getName(),
				dispositionValue.getFlags(), dispositionValue.getDescription(), dispositionValue.getSystemResult());
	}
	
	/**
	 * Builds the supervisor profile value from only the id and name, whereas the PROFILE case of
	 * convertValue passes the whole DialProfileValue to a constructor.
	 */
	public static SupervisorProfileValue convertProfileValue(DialProfileFullValue value) {
		return new SupervisorProfileValue(value.getId(), value.getName());
	}

	/**
	 * Replaces each of the profile's user keys with its id, so the resulting collection holds ids
	 * rather than keys, in stream order.
	 */
	public static FdmSupervisorUserProfileValue convertUserProfile(UserProfileFullValue value) {
		return new FdmSupervisorUserProfileValue(value.getId(), value.getName(), (Collection) value.getUsers().stream()
				.map(UserKeyValue::getId).collect(Collectors.toList()));
	}
}
