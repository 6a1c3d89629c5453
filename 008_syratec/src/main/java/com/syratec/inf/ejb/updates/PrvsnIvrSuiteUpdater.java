/*
 * Creates or updates one provisioned IVR script suite inside a single database transaction. A
 * caller sets up the Builder with classpath resource names, ownership and filter flags, and calls
 * either createIvrSuite or updateIvrSuite. That call stores the system name and an action that
 * runs the matching inner class. build checks the settings and resolves resource names against the
 * resource path. run applies the action on the inherited connection with autocommit off,
 * committing on success and rolling back on any exception. The creator inserts rows under one
 * newly allocated id, while the updater finds the existing id by system name and rewrites those
 * rows.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.cc.conf.ownership.Permission;
import com.syratec.cc.conf.ownership.Role;
import com.syratec.cc.ownership.PermissionsUtils;
import com.syratec.datamodel.dao.interfaces.customer.ownership.ObjectOwnershipInternalValue;
import com.syratec.helper.Function;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.interfaces.InfException;
import com.syratec.util.FileUtils;
import com.syratec.util.FlagsUtil;
import com.google.common.base.Verify;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class PrvsnIvrSuiteUpdater extends MainDBUpdater {

	/**
	 * version written to prvsn_items when a new IVR suite is created
	 */
	private static final long INITIAL_VERSION = 1; 
	public static final long FORCE_REFRESH_VERSION = 0;
	
	private final String ivrFullPath;
	private final String ivrScriptName;
	private final String ivrScriptDescription;
	private final String smallIconFullPath;
	private final String mediumIconFullPath;
	private final String largeIconFullPath;
	private final ObjectOwnershipInternalValue ownership;
	private final long commonFilters;
	private final long extentsFilters;
	private final String systemName;
	private final Function<PrvsnIvrSuiteUpdater, Void, Exception> action;
	/**
	 * These two flags only gate the update path; IvrSuiteCreator writes icons and ownership
	 * without checking them.
	 */
	private final boolean canChangeIcons;
	private final boolean canChangeOwnership;
	
	private PrvsnIvrSuiteUpdater(String ivrFullPath
								,String ivrScriptName
								,String ivrScriptDescription
								,String smallIconFullPath
								,String mediumIconFullPath
								,String largeIconFullPath
								,ObjectOwnershipInternalValue ownership
								,long commonFilters
								,long extentsFilters
								,String systemName
								,Function<PrvsnIvrSuiteUpdater, Void, Exception> action
								,boolean canChangeIcons
								,boolean canChangeOwnership
								) {
		this.ivrFullPath = ivrFullPath;
		this.ivrScriptName = ivrScriptName;
		this.ivrScriptDescription = ivrScriptDescription;
		this.smallIconFullPath = smallIconFullPath;
		this.mediumIconFullPath = mediumIconFullPath;
		this.largeIconFullPath = largeIconFullPath;
		this.ownership = ownership;
		this.commonFilters = commonFilters;
		this.extentsFilters = extentsFilters;
		this.systemName = systemName;
		this.action = action;
		this.canChangeIcons = canChangeIcons;
		this.canChangeOwnership = canChangeOwnership;
	}
	
	public static Builder builder() {
		return new Builder();
	}
	
	public static final class Builder {
		private static final Long F9_USER_ID = 0L;
		private static final String F9_USER_ALIAS = "Five9";
		private static final int F9_PERMISSIONS = PermissionsUtils.grantAllPermissionsFor(Role.OWNER, 0);

		/**
		 * Prefix prepended verbatim to every resource name by fullName, so it must carry any
		 * trailing separator: "ivr/" plus "suite.xml" gives "ivr/suite.xml".
		 */
		private String resourcePatch;
		private String ivrFileName;
		private String ivrScriptName;
		private String ivrScriptDescription;	
		private String smallIcon;
		private String mediumIcon;
		private String largeIcon;
		private Long userId;
		private String userAlias;
		private int permissions;
		private long commonFilters;
		private long extentsFilters;
		private String systemName;
		private Function<PrvsnIvrSuiteUpdater, Void, Exception> action;
		
		/**
		 * Both default to true, so an update rewrites icons and ownership unless a caller turns
		 * them off.
		 */
		private boolean canChangeIcons = true;
		private boolean canChangeOwnership = true;
		
		public Builder setResourcePath(String resourcePatch) {
			this.resourcePatch = resourcePatch;
			return this;
		}

		public Builder setIvrFileName(String ivrFileName) {
			this.ivrFileName = ivrFileName;
			return this;
		}

		public Builder setIvrScriptName(String ivrScriptName) {
			this.ivrScriptName = ivrScriptName;
			return this;
		}

		public Builder setIvrScriptDescription(String ivrScriptDescription) {
			this.ivrScriptDescription = ivrScriptDescription;
			return this;
		}

		public Builder setSmallIconName(String smallIcon) {
			this.smallIcon = smallIcon;
			return this;
		}

		public Builder setLargeIconName(String largeIcon) {
			this.largeIcon = largeIcon;
			return this;
		}

		public Builder setMediumIconName(String mediumIcon) {
			this.mediumIcon = mediumIcon;
			return this;
		}

		public Builder setF9Proprietary() {
			return setUser(F9_USER_ID, F9_USER_ALIAS).setPermissions(F9_PERMISSIONS);
		}

		public Builder setUser(Long userId, String userAlias) {
			this.userId = userId;
			this.userAlias = userAlias;
			return this;
		}

		public Builder setPermissions(int permissions) {
			this.permissions = permissions;
			return this;
		}
		
		/**
		 * Modifies the current permissions value, so call it after setPermissions or
		 * setF9Proprietary; a later setPermissions would discard the guest read permission.
		 */
		public Builder addReadPermissionForGuest() {
			return setPermissions(Role.GUEST.setPermission(Permission.READ, permissions));
		}
		
		public Builder setCommonFilters(long flags) {
			commonFilters = flags;
			return this;
		}
		
		public Builder setExtentsFilters(long flags) {
			extentsFilters = flags;
			return this;
		}

		/**
		 * Each of these domain methods replaces commonFilters instead of combining with it, so
		 * when several are called only the last one takes effect.
		 */
		public Builder forAllDomains() {
			return setCommonFilters(FlagsUtil.set(0L, 0));
		}

		/**
		 * Sets extentsFilters, which is separate from commonFilters, to a value built from the
		 * given feature flag.
		 */
		public Builder forSpecifiedAccountsOnly(int featureFlag) {
			return setExtentsFilters(FlagsUtil.set(0L, featureFlag));
		}
		
		public Builder forAltocloudDomains() {
			return setCommonFilters(FlagsUtil.set(0L, 1));
		}

		public Builder forEngagementWorkflowDomains() {
			return setCommonFilters(FlagsUtil.set(0L, 2));
		}

		public Builder forDomainsWithSfAgents() {
			return setCommonFilters(FlagsUtil.set(0L, 3));
		}
		
		public Builder forDomainsWithExtendedRouting() {
			return setCommonFilters(FlagsUtil.set(0L, 5));
		}
		
		public Builder forChatWithoutExternalRouting() {
			return setCommonFilters(FlagsUtil.set(0L, 4));
		}

		public Builder needChangeIcons(boolean needed) {
			canChangeIcons = needed;
			return this;
		}
		
		public Builder needChangeOwnership(boolean needed) {
			canChangeOwnership = needed;
			return this;
		}
		
		public Updater build() {
			// systemName and the action are only set by createIvrSuite or updateIvrSuite, so one
			// of those must be called before build.
			Verify.verifyNotNull(systemName);
			Verify.verifyNotNull(resourcePatch);
			Verify.verifyNotNull(ivrFileName);
			// Icons are all-or-nothing: a small icon requires medium and large ones, and without a
			// small icon neither of the others may be set.
			if (smallIcon != null) {
				Verify.verifyNotNull(smallIcon);
				Verify.verifyNotNull(mediumIcon);
				Verify.verifyNotNull(largeIcon);
			} else {
				Verify.verify(smallIcon == null);
				Verify.verify(mediumIcon == null);
				Verify.verify(largeIcon == null);				
			}
			
			// Ownership is always built, but its rows are only written or updated when userId is
			// non-null; permissions stay 0 if never set.
			return new PrvsnIvrSuiteUpdater(fullName(ivrFileName)
										   ,ivrScriptName
										   ,ivrScriptDescription
										   ,fullName(smallIcon)
										   ,fullName(mediumIcon)
										   ,fullName(largeIcon)
										   ,new ObjectOwnershipInternalValue(null, userId, userAlias, permissions)
										   ,commonFilters
										   ,extentsFilters
										   ,systemName
										   ,action
										   ,canChangeIcons
										   ,canChangeOwnership
										   );
		}

		/**
		 * Returns null for a null name so that absent icons stay null and the icon steps are
		 * skipped later.
		 */
		private String fullName(String resource) {
			if (resource != null) {
				return resourcePatch + resource;
			} else {
				return null;
			}
		}

		private Builder setSystemName(String systemName) {
			this.systemName = systemName;
			return this;
		}

		private Builder setAction(Function<PrvsnIvrSuiteUpdater, Void, Exception> action) {
			this.action = action;
			return this;
		}

		/**
		 * The action constructs the inner class on the built updater, so that class reads this
		 * instance's fields and its inherited connection and statement.
		 */
		public Builder createIvrSuite(String systemName) {
			return setSystemName(systemName)
					.setAction(updater -> {
						updater.new IvrSuiteCreator().run();
						return null;
					});
		}	

		public Builder updateIvrSuite(String systemName) {
			return setSystemName(systemName)
					.setAction(updater -> {
						updater.new IvrSuiteUpdater().run();
						return null;
					});
		}		
		
	}	

	@Override
	public void run() throws Exception {
		// The earlier autocommit mode is restored in finally even after a rollback, so the
		// connection keeps the mode it had before run.
		boolean original = mainConn.getAutoCommit();
		try {
			mainConn.setAutoCommit(false);
			action.apply(this);
			mainConn.commit();
		} catch(Exception e) {
			// Rollback undoes rows written before the failure, for example a prvsn_items row
			// inserted before a failing script insert; the original exception is then rethrown.
			mainConn.rollback();
			throw e;
		} finally {
			mainConn.setAutoCommit(original);
		}
	}

	private String loadData(String resource) throws IOException {
		if (resource != null) {
			// ISO-8859-1 maps each byte to exactly one char, so every byte of the file passes into
			// the string one-to-one.
			return new String(FileUtils.loadFile(getClass().getClassLoader().getResource(resource).openStream()), Charset.forName("ISO-8859-1"));
		} else {
			return null;
		}
	}

	private class IvrSuiteCreator {
		
		/**
		 * Values are inlined with String.format; numbers are formatted directly and every string
		 * goes through SqlUtil.quoteSQLString first.
		 */
		private static final String INSERT_PRVSN_ITEM = "INSERT INTO prvsn_items SET id=%1$d, entity_type=%2$d, version=%3$d, filter_flags=%4$d, extents_flags=%5$d, sys_name=%6$s ";
		private static final String INSERT_PRVSN_IVR = "INSERT INTO prvsn_ivr_script SET id=%1$d, name=%2$s, description=%3$s, data1=%4$s ";
		private static final String INSERT_PRVSN_IVR_ICONS = "INSERT INTO prvsn_ivr_script_icon SET ivr_script_id_fk = ?, large_icon=?, medium_icon=?, small_icon=? ";
		private static final String INSERT_PRVSN_OWNERSHIP = "INSERT INTO prvsn_object_ownership SET object_id=%1$d , object_type=%2$d, permission=%3$d, user_alias=%4$s, user_fk=%5$d ";
		private static final String INSERT_PRVSN_IVR_OWNERSHIP = "INSERT INTO prvsn_ivr_script_ownership SET object_id=%1$d , object_type=%2$d ";
		
		private void run() throws SQLException, IOException {
			// One id is allocated from prvsn_items and reused as the script id, the icon foreign
			// key and the ownership object id.
			long prvsItemId = getNextIdForTable("prvsn_items");
			insertPrvsnItem(prvsItemId);
			insertIvr(prvsItemId);
			insertIcons(prvsItemId);
			insertOwnership(prvsItemId);
		}

		private void insertPrvsnItem(long prvsItemId) throws SQLException {
			// New suites start at version 1 and each later update adds one, so after two updates
			// the stored version is 3.
			long version = INITIAL_VERSION;
			// entity_type of an IVR script
			int entityTpe = 1;
			mainStmt.executeUpdate(String.format(INSERT_PRVSN_ITEM, 
					prvsItemId,
					entityTpe,
					version,
					commonFilters,
					extentsFilters,
					SqlUtil.quoteSQLString(systemName)
					));
		}

		private void insertIvr(long prvsItemId) throws SQLException, IOException {
			String ivrData = loadData(ivrFullPath);
			mainStmt.executeUpdate(String.format(INSERT_PRVSN_IVR, 
					prvsItemId,
					SqlUtil.quoteSQLString(ivrScriptName),
					SqlUtil.quoteSQLString(ivrScriptDescription),
					SqlUtil.quoteSQLString(ivrData)
					));
		}

		private void insertIcons(long prvsItemId) throws SQLException, IOException {
			if (smallIconFullPath != null) {
				// A prepared statement binds the icons as binary streams, in the order large,
				// medium, small to match the SQL columns; try-with-resources closes all three
				// streams and the statement after executeUpdate or on failure.
				try (PreparedStatement insertIcons = mainConn.prepareStatement(INSERT_PRVSN_IVR_ICONS)) {
							try (InputStream largeIconStream = getClass().getClassLoader().getResource(largeIconFullPath).openStream()) {
							try (InputStream mediumIconStream = getClass().getClassLoader().getResource(mediumIconFullPath).openStream()) {
						try (InputStream smallIconStream = getClass().getClassLoader().getResource(smallIconFullPath).openStream()) {
					insertIcons.setLong(1, prvsItemId);
					insertIcons.setBinaryStream(2, largeIconStream);
					insertIcons.setBinaryStream(3, mediumIconStream);
					insertIcons.setBinaryStream(4, smallIconStream);
					insertIcons.executeUpdate();
				}}}
			}
			}
		}

		private void insertOwnership(long prvsItemId) throws SQLException {
			// Without a user id no ownership rows are written; otherwise one row holds permission,
			// alias and user, and a second links the script id to ownership, both with object_type
			// 1.
			if (ownership.getUserId() != null) {
				mainStmt.executeUpdate(String.format(INSERT_PRVSN_OWNERSHIP, 
					prvsItemId,
					1, // object_type
					ownership.getPermissions(),
					SqlUtil.quoteSQLString(ownership.getUserAlias()),
					ownership.getUserId()
					));
				
				mainStmt.executeUpdate(String.format(INSERT_PRVSN_IVR_OWNERSHIP, 
					prvsItemId,
					1 // object_type
					));
			}
		}
	}	
	
	private class IvrSuiteUpdater {
		
		private static final String FIND_PRVSN_ITEM = "SELECT id FROM prvsn_items WHERE sys_name=%1$s ";
		/**
		 * Version is incremented in SQL rather than read and rewritten; filter flags are replaced
		 * outright, so flags left unset in the builder overwrite the stored ones with 0.
		 */
		private static final String UPDATE_PRVSN_ITEM = "UPDATE prvsn_items SET version=version + 1, filter_flags=%2$d, extents_flags=%3$d WHERE id=%1$d ";
		private static final String UPDATE_PRVSN_IVR = "UPDATE prvsn_ivr_script SET name=%2$s, description=%3$s, data1=%4$s WHERE id=%1$d ";
		private static final String UPDATE_PRVSN_IVR_ICONS = "UPDATE prvsn_ivr_script_icon SET large_icon=?, medium_icon=?, small_icon=? WHERE ivr_script_id_fk = ? ";
		private static final String UPDATE_PRVSN_OWNERSHIP = "UPDATE prvsn_object_ownership SET permission=%3$d, user_alias=%4$s, user_fk=%5$d WHERE object_id=%1$d AND object_type=%2$d ";
		
		private void run() throws SQLException, IOException, InfException {
			// A missing system name throws InfException before anything is written, and the outer
			// run rolls back and rethrows it.
			long prvsItemId = findPrvsnItemIdBySystemName();
			updatePrvsnItem(prvsItemId);
			updateIvr(prvsItemId);
			if (canChangeIcons) {
				updateIcons(prvsItemId);
			}
			if (canChangeOwnership) {
				updateOwnership(prvsItemId);
			}
		}

		private long findPrvsnItemIdBySystemName() throws InfException, SQLException {
			try (ResultSet rs = mainStmt.executeQuery(String.format(FIND_PRVSN_ITEM, SqlUtil.quoteSQLString(systemName)))) {
				// If several rows share the sys_name, only the first returned id is used.
				if (rs.next()) {
					return rs.getLong(1);
				} else {
					throw InfException.withMessage("Cannot find prvsn_items id with sys_name=" + systemName);
				}
			}
		}

		private void updatePrvsnItem(long prvsItemId) throws SQLException {
			mainStmt.executeUpdate(String.format(UPDATE_PRVSN_ITEM,
					prvsItemId,
					commonFilters,
					extentsFilters
					));
		}

		private void updateIvr(long prvsItemId) throws SQLException, IOException {
			// The script content is reloaded from the packaged resource on every update, and name
			// and description are overwritten along with it.
			String ivrData = loadData(ivrFullPath);
			mainStmt.executeUpdate(String.format(UPDATE_PRVSN_IVR, 
					prvsItemId,
					SqlUtil.quoteSQLString(ivrScriptName),
					SqlUtil.quoteSQLString(ivrScriptDescription),
					SqlUtil.quoteSQLString(ivrData)
					));
		}

		private void updateIcons(long prvsItemId) throws SQLException, IOException {
			// Runs only when icons were configured; the id is bound last here, unlike the insert,
			// and if no icon row exists for the script the UPDATE matches nothing and adds
			// nothing.
			if (smallIconFullPath != null) {
			try (PreparedStatement insertIcons = mainConn.prepareStatement(UPDATE_PRVSN_IVR_ICONS)) {
						try (InputStream largeIconStream = getClass().getClassLoader().getResource(largeIconFullPath).openStream()) {
						try (InputStream mediumIconStream = getClass().getClassLoader().getResource(mediumIconFullPath).openStream()) {
					try (InputStream smallIconStream = getClass().getClassLoader().getResource(smallIconFullPath).openStream()) {
						insertIcons.setBinaryStream(1, largeIconStream);
						insertIcons.setBinaryStream(2, mediumIconStream);
						insertIcons.setBinaryStream(3, smallIconStream);
						insertIcons.setLong(4, prvsItemId);
						insertIcons.executeUpdate();
			}}}}}
		}
		
		private void updateOwnership(long prvsItemId) throws SQLException {
			// Only prvsn_object_ownership is updated; the script ownership link row from creation
			// is left as is, and a missing ownership row is not created.
			if (ownership.getUserId() != null) {
				mainStmt.executeUpdate(String.format(UPDATE_PRVSN_OWNERSHIP, 
					prvsItemId,
					1, // object_type
					ownership.getPermissions(),
					SqlUtil.quoteSQLString(ownership.getUserAlias()),
					ownership.getUserId()
					));
			}
		}
	}	
	
}
