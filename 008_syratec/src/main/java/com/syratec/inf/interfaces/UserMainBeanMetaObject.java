/*
 * Describes the user entity for audit logging. A single instance, created when the class loads,
 * holds one meta field per scalar or lookup property and a list of flag meta fields for each
 * permission or role relation. All of them are built in the constructor from the meta name set up
 * by the superclass, and the logger factories read them as public fields.
 */
package com.syratec.inf.interfaces;

import com.syratec.logging.FlagMetaField;
import com.syratec.logging.MetaField;
import com.syratec.logging.MetaObject;
import com.syratec.logging.flags.UserFlagsInfo;
import com.syratec.logging.flags.UserPermissionFlagId;
import com.syratec.logging.flags.UserPermissionsInfo;
import com.syratec.logging.flags.UserSatSpecialPermissionsInfo;

import java.util.List;

public class UserMainBeanMetaObject extends MetaObject<UserMainLocal> {
	/**
	 * The private constructor makes this the only instance, and its fields are ready as soon as
	 * the class is initialized.
	 */
	public static final UserMainBeanMetaObject META_OBJECT = new UserMainBeanMetaObject();
	public final MetaField<UserMainLocal> NAME_META_FIELD;
	public final MetaField<UserMainLocal> CLIENTLOGGINGLEVEL_META_FIELD;
	public final List<FlagMetaField<UserMainLocal,UserPermissionFlagId>> SATPERMISSIONS_META_FIELD;
	public final List<FlagMetaField<UserMainLocal,Long>> SATSPECIALPERMISSIONS_META_FIELD;
	public final List<FlagMetaField<UserMainLocal,String>> INDIVIDUALROLES_META_FIELD;
	public final MetaField<UserMainLocal> PARTITION_META_FIELD;
	/**
	 * Assigned after super() returns and before the constructor body runs, so the
	 * generateFieldName calls below see it; here it is always null.
	 */
	final String fieldNamePrefix = null;

	private UserMainBeanMetaObject() {
		super( "UserMain", "User");
		String fullMetaName = getMetaName();
		this.NAME_META_FIELD = this.createMetaField(fullMetaName, "name", generateFieldName(fieldNamePrefix, "login name"));
		this.CLIENTLOGGINGLEVEL_META_FIELD = this.createMetaField(fullMetaName, "clientLoggingLevel", generateFieldName(fieldNamePrefix, "Client Logging Level"));
		// Flag lists are built from the given permission and role info constants, not from any
		// user's data.
		this.SATPERMISSIONS_META_FIELD = this.createFlagMetaFields(fullMetaName, "satPermissions", UserPermissionsInfo.PERMISSIONS);
		this.SATSPECIALPERMISSIONS_META_FIELD = this.createFlagMetaFields(fullMetaName, "satSpecialPermissions", UserSatSpecialPermissionsInfo.PERMISSIONS);
		this.INDIVIDUALROLES_META_FIELD = this.createFlagMetaFields(fullMetaName, "individualRoles", UserFlagsInfo.ROLES);
		this.PARTITION_META_FIELD = this.createMetaField(fullMetaName, "partition", generateFieldName(fieldNamePrefix, "Account"));
	}
}
