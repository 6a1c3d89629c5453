/*
 * Converts server-side configuration values into lighter agent-side objects, chosen by ObjectType.
 * typeSupported answers from a fixed set. convertValue checks the runtime class of the value for
 * the requested type, casts it and passes it to the matching static convert overload. A value of
 * the wrong class raises IllegalArgumentException from checkType, while a type without a case
 * raises NotificationException. The public static overloads can also be called directly when the
 * source type is already known.
 */
package com.syratec.cc.objects;

import com.syratec.cc.interfaces.AgentCampaignValue;
import com.syratec.cc.interfaces.AgentGroupFullValue;
import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.interfaces.ConnectorValue;
import com.syratec.cc.interfaces.DialProfileFullValue;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.PDDispositionFullValue;
import com.syratec.cc.interfaces.PromptValue;
import com.syratec.cc.interfaces.ReasonCodeLightValue;
import com.syratec.cc.interfaces.SpeedDialAdapter;
import com.syratec.cc.interfaces.SpeedDialLightValue;
import com.syratec.cc.interfaces.SpeedDialValue;
import com.syratec.cc.interfaces.UserGroupFullValue;
import com.syratec.cc.interfaces.UserGroupPromptValue;
import com.syratec.cc.interfaces.agent.AgentCAVValue;
import com.syratec.cc.interfaces.agent.AgentCRMFieldInfoLight;
import com.syratec.cc.interfaces.agent.AgentCampaignProfileValue;
import com.syratec.cc.interfaces.agent.AgentConnectorValue;
import com.syratec.cc.interfaces.agent.AgentDispositionValue;
import com.syratec.cc.interfaces.agent.AgentGroupValue;
import com.syratec.cc.interfaces.agent.AgentPromptValue;
import com.syratec.cc.interfaces.agent.AgentReasonCodeValue;
import com.syratec.cc.interfaces.agent.AgentUserGroupValue;
import com.syratec.cc.interfaces.agent.AgentUserValue;
import com.syratec.inf.interfaces.CRMFieldInfoLight;
import com.syratec.inf.interfaces.IdObjectUtils;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.inf.notification.NotificationException;

import java.util.EnumSet;
import java.util.Set;

public final class AgentObjectsConvertor implements ObjectsConvertor
{
	/**
	 * Holds the same twelve types the switch in convertValue handles. A new type needs both an
	 * entry here and a case there, or typeSupported and convertValue disagree.
	 */
	private static final Set<ObjectType> SUPPORTED_OBJECTS = EnumSet.of(ObjectType.CLASSIC_CONNECTOR, ObjectType.DISPOSITION, ObjectType.PROFILE, ObjectType.CAMPAIGN, ObjectType.SKILL, ObjectType.USER, ObjectType.SPEEDDIAL, ObjectType.REASONCODE, ObjectType.PROMPT, ObjectType.AGENT_GROUP, ObjectType.CRM_FIELD, ObjectType.CAV);

	@Override
	public boolean typeSupported(ObjectType objectType)
	{
		return SUPPORTED_OBJECTS.contains(objectType);
	}

	@Override
	public NamedIdObject<Long> convertValue(ObjectType objectType, Object value) throws NotificationException
	{
		// Each case checks the value before casting, so a mismatch fails with a descriptive
		// IllegalArgumentException rather than a ClassCastException. The cast also fixes the
		// static argument type, and that type picks the convert overload at compile time.
		switch (objectType)
		{
			case CLASSIC_CONNECTOR:
				checkType(ObjectType.CLASSIC_CONNECTOR, ConnectorValue.class, value);
				return convert((ConnectorValue)value);

			case DISPOSITION:
				checkType(ObjectType.DISPOSITION, PDDispositionFullValue.class, value);
				return convert((PDDispositionFullValue)value);

			case CAMPAIGN:
				checkType(ObjectType.CAMPAIGN, PDCampaignValue.class, value);
				return convert((PDCampaignValue)value);

			case PROFILE:
				checkType(ObjectType.PROFILE, DialProfileFullValue.class, value);
				return convert((DialProfileFullValue)value);

			case SKILL:
				checkType(ObjectType.SKILL, UserGroupFullValue.class, value);
				return convert((UserGroupFullValue)value);

			case USER:
				checkType(ObjectType.USER, UserValue.class, value);
				// Users are wrapped by the AgentUserValue constructor directly, without a convert
				// overload.
				return new AgentUserValue((UserValue)value);

			case  SPEEDDIAL :
				// The check applies to the adapter, and the SpeedDialValue it wraps is what gets
				// converted.
				checkType(ObjectType.SPEEDDIAL, SpeedDialAdapter.class, value);
				return convert(((SpeedDialAdapter) value).getValue());

			case REASONCODE:
				checkType(ObjectType.REASONCODE, ReasonCodeLightValue.class, value);
				return convert((ReasonCodeLightValue) value);

			case PROMPT:
				checkType(ObjectType.PROMPT, PromptValue.class, value);
				return convert((PromptValue)value);

			case AGENT_GROUP:
				checkType(ObjectType.AGENT_GROUP, AgentGroupFullValue.class, value);
				return convert((AgentGroupFullValue) value);

			case CRM_FIELD:
				checkType(ObjectType.CRM_FIELD, CRMFieldInfoLight.class, value);
				return convert((CRMFieldInfoLight) value);
			case CAV:
				checkType(ObjectType.CAV, CAVFullValue.class, value);
				return convert((CAVFullValue) value);

			default:
				// Reached for any enum constant without a case, which matches typeSupported
				// returning false for it.
				throw new NotificationException("AgentObjectsConvertor: incorrect type of object:" + objectType);
		}
	}

	/**
	 * Copies the skill's users as a primitive id array and its prompts as prompt ids, index for
	 * index in the same order. Example: prompts with ids 7 and 9 give {7, 9}, and with no prompts
	 * the array is empty.
	 */
	public static AgentUserGroupValue convert(UserGroupFullValue skillValue){
		long[] users = IdObjectUtils.getIds(skillValue.getUserKeys());
		UserGroupPromptValue[] promptValues = skillValue.getPrompts();
		long[] prompts = new long[promptValues.length];
		for(int i = 0; i < promptValues.length; i++){
			prompts[i] = promptValues[i].getPromptId();
		}
		return new AgentUserGroupValue(skillValue.getId(), skillValue.getName(), skillValue.getMotD(), skillValue.getFlags(), users, prompts);
	}

	public static AgentCRMFieldInfoLight convert(CRMFieldInfoLight fieldValue){
		return new AgentCRMFieldInfoLight(fieldValue.getName(), fieldValue.getId(), fieldValue.getViewType(), fieldValue.getFieldType(), fieldValue.getDataType(), fieldValue.getRestrictions());
	}

	public static AgentGroupValue convert(AgentGroupFullValue value) {
        return new AgentGroupValue(value.getId(), value.getName(), value.getUsers());
	}

    public static SpeedDialLightValue convert(SpeedDialValue src) {
        return new SpeedDialLightValue(src.getId(), src.getCode(), src.getNumber(), src.getDescription());
    }

	public static AgentConnectorValue convert(ConnectorValue src)
	{
		return new AgentConnectorValue(
			src.getId(), src.getFlags(), src.getName(), src.getDescription(), src.getUrl(),
			src.getPostQuery(), src.getStartingConnectorMessage(), src.getPDDispositions());
	}

	/**
	 * The field views are unwrapped with getValues() before being passed on, unlike the other
	 * arguments, which are passed as read.
	 */
	public static AgentCampaignProfileValue convert(DialProfileFullValue value)
	{
		return new AgentCampaignProfileValue(
			value.getId(),
			value.getName(),
			value.getDialProfileFieldViewMode(),
			value.getFieldViews().getValues(),
			value.getCtiForceToViewCavs(),
			value.getDispositionsUILayout()
		);
	}

	public static AgentPromptValue convert(PromptValue value){
		return new AgentPromptValue(value.getId(), value.getName(), value.getDescription(), value.getDuration());
	}

    /**
     * Like the CAV overload, this passes the whole source value to the constructor instead of
     * copying individual getters.
     */
    public static AgentReasonCodeValue convert(ReasonCodeLightValue value) {
        return new AgentReasonCodeValue(value);
    }

	public static AgentCampaignValue convert(PDCampaignValue value)
	{
		return new AgentCampaignValue(
			value.getId(), value.getName(), value.getFlags(),
			value.getState(), value.getMode(), value.getProfileId(), value.getExtension(), value.getSmsDnisId(), value.getSmsDnisE164());
	}

	public static AgentDispositionValue convert(PDDispositionFullValue value)
	{
		return new AgentDispositionValue(
			value.getId(), value.getFlags(), value.getName(), value.getDescription(),
			value.getTimeout(), value.getNumberForTransfersAndConferences());
	}

	public static AgentCAVValue convert(CAVFullValue value)
	{
		return new AgentCAVValue(value);
	}

	/**
	 * Throws when value is not an instance of expectedClass. Since isInstance returns false for
	 * null, a null value also throws, and the message reports its type as null. The bound on
	 * expectedClass limits it to NamedIdObject<Long> subtypes.
	 */
	private static void checkType(ObjectType objectType, Class<? extends NamedIdObject<Long>> expectedClass, Object value)
	{
		if (!expectedClass.isInstance(value))
		{
			throw new IllegalArgumentException(
				String.format(MSG_INVALID_TYPE, expectedClass, objectType, value == null ? null : value.getClass()));
		}
	}

	/**
	 * Positional arguments are the expected class, the object type and the actual class, each
	 * rendered with toString. The constant is declared after checkType, which is legal because
	 * checkType only reads it at run time.
	 */
	private static final String MSG_INVALID_TYPE =
		"Value of %1$s type is expected in case of %2$s object type. Actual value type is %3$s";
}
