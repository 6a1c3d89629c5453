/*
 * Maps a retention setting's type to the worker class that cleans that data. Every worker gets the
 * same setting, database info and tenant state. Types without a case yield null, so callers must
 * check the result before calling performCleanup.
 */
package com.syratec.inf.cleanup;

import com.syratec.inf.DBInfo;

public class DataCleanupWorkerFactory {

    private DataCleanupWorkerFactory() {
    }

    public static DataCleanupWorker createWorkerForType(DataRetentionTypeSettingValue forType, DBInfo dbInfo, TenantCleanupState tenantState) {
        // A null forType, or a null type, throws NullPointerException here.
        switch (forType.getType()) {
            case CDR:
                return new CDRDataCleanupWorker(forType, dbInfo, tenantState);
            case CDR_IVR:
                return new IVRDetailsCleanupWorker(forType, dbInfo, tenantState);
            case CDR_COMMENTS:
                return new CommentsDataCleanupWorker(forType, dbInfo, tenantState);
            case AGENT_AUDIT:
                return new AuditDataCleanupWorker(forType, dbInfo, tenantState);
            case OMNICHANNEL_AUDIT:
                return new MultichannelAuditDataCleanupWorker(forType, dbInfo, tenantState);
            case TEXT_DATA:
                return new MultichannelInteractionDataCleanupWorker(forType, dbInfo, tenantState);
            case CALLBACKS:
                return new CallbackDataCleanupWorker(forType, dbInfo, tenantState);
            case CRM_RECORDS:
                return new CRMDataCleanupWorker(forType, dbInfo, tenantState);
            // Eight types are mapped; any other type, including types added later, returns null.
            default:
                return null;
        }
    }
}
