/*
 * Builds DBBridge implementations from two sources: database lookups through a shared DBAssistant
 * scoped to a customer, or an in-memory objects cache. Each returned bridge is an anonymous class
 * that captures its argument and performs one lookup per call.
 */
package com.syratec.inf.fileTransfer.core.pathPattern;

import com.syratec.cc.spi.CCObjectsCacheManager;
import com.syratec.datamodel.CustomerInfo;
import com.syratec.db.DatabaseException;
import com.syratec.inf.fileTransfer.core.interfaces.DBAssistant;
import com.syratec.inf.fileTransfer.database.DBAssistantImpl;
public class DBBridgeImpl {
	final static DBAssistant dbAssistant = new DBAssistantImpl();
	public static DBBridge getDBBridge(final CustomerInfo customerInfo) {
		return new DBBridge() {
			@Override
			public String getCampaignNameById(Long id) {
				try {
					return dbAssistant.getCampaignById(customerInfo, id).name;
				} catch (DatabaseException e) {
					// Database errors are swallowed: callers get null instead of an exception, so
					// they must handle a null name.
					return null;
				}
			}

			@Override
			public String getUserNameById(Long id) {
				try {
					// Unlike the other lookups, this one does not pass customerInfo.
					return dbAssistant.getUsernameById(id);
				} catch (DatabaseException e) {
					return null;
				}
			}

			@Override
			public String getDispositionNameById(Long id) {
				try {
					return dbAssistant.getDispositionnameById(customerInfo, id);
				} catch (DatabaseException e) {
					return null;
				}
			}

			@Override
			public String getSkillNameById(Long id) {
				try {
					return dbAssistant.getSkillnameById(customerInfo, id);
				} catch (DatabaseException e) {
					return null;
				}
			}
		};
	}

	public static DBBridge getDBBridge(final CCObjectsCacheManager cacheManager) {
		return new DBBridge() {
			@Override
			public String getCampaignNameById(Long id) {
				// There is no exception handling here, so whatever the cache lookup throws reaches
				// the caller.
				return cacheManager.getCache().getCampaigns().findById(id).getName();
			}

			@Override
			public String getUserNameById(Long id) {
				return cacheManager.getCache().getUsers().findById(id).getName();
			}

			@Override
			public String getDispositionNameById(Long id) {
				return cacheManager.getCache().getDispositions().findById(id).getName();
			}

			@Override
			public String getSkillNameById(Long id) {
				return cacheManager.getCache().getSkills().findById(id).getName();
			}
		};
	}

}
