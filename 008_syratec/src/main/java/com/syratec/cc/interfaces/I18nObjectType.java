/*
 * Enumerates object types, with a per-constant forAgent flag that is true only for the eight
 * constants from REASON_CODE through FIELD_VIEW. Constants declared without an argument get false
 * from the no-argument constructor. EDITABLE_TYPES lists those eight plus LIST.
 * forAgentsObjectType collects the flagged constants, and from maps an ObjectType onto this enum.
 */
package com.syratec.cc.interfaces;

import com.syratec.cc.objects.ObjectType;

import java.util.EnumSet;
import java.util.Set;

public enum I18nObjectType {
    REASON_CODE(true),
    CAMPAIGN(true),
    SKILL(true),
    CONNECTOR(true),
    SPEED_DIAL(true),
    DISPOSITION(true),
    CONTACT_FIELD(true),
    FIELD_VIEW(true),
    LIST,
    CALL_TYPE,
    EVENT_TYPE,
    MEDIA_TYPE,
    SEGMENT_TYPE,
    IVR_MODULE_TYPE,
    OUTREACH_IND,
    WORK_ITEM_STATUS,
    INTERACTION_TYPE,
    MEDIA_SOURCE,
    MEDIA_VENDOR,
    COUNTRY_NAME,
    CALL_VARIABLE;

    private final boolean forAgent;

    I18nObjectType() {
        forAgent = false;
    }

    I18nObjectType(boolean forAgent) {
        this.forAgent = forAgent;
    }

    public boolean isForAgent() {
        return forAgent;
    }

	/**
	 * Objects types which user can edit in UI
	 */
	public static final I18nObjectType[] EDITABLE_TYPES = {REASON_CODE, CAMPAIGN,
														   SKILL, CONNECTOR,
														   SPEED_DIAL, DISPOSITION,
														   CONTACT_FIELD, FIELD_VIEW,
														   LIST};

    /**
     * Scans values() in declaration order and returns a new EnumSet on each call. Callers may
     * modify the result without affecting later calls; today it holds the eight flagged constants.
     */
    public static Set<I18nObjectType> forAgentsObjectType() {
        EnumSet<I18nObjectType> set = EnumSet.noneOf(I18nObjectType.class);
        for (I18nObjectType objectType : values())
            if (objectType.isForAgent())
                set.add(objectType);

        return set;
    }
	
	/**
	 * PROFILE and USER_PROFILE both map to FIELD_VIEW, so the mapping cannot be reversed. Any
	 * ObjectType without a case, such as one with no counterpart here, returns null, so callers
	 * must check the result. A null argument throws NullPointerException at the switch.
	 */
	public static I18nObjectType from(ObjectType type) {
		switch (type)	{
			case REASONCODE:
				return REASON_CODE;
			case CAMPAIGN:
				return CAMPAIGN;
			case SKILL:
				return SKILL;
			case CONNECTOR:
				return CONNECTOR;
			case SPEEDDIAL:
				return SPEED_DIAL;
			case CRM_FIELD:
				return CONTACT_FIELD;
			case PROFILE:
				return FIELD_VIEW;
			case USER_PROFILE:
				return FIELD_VIEW;
			case DISPOSITION:
				return DISPOSITION;
			case LIST:
				return LIST;
			default:
				return null;
		}
	}
}
