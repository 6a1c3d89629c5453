/*
 * Copies one domain's unified communication settings from its domain_settings row into the
 * field-value and config tables of the customer DB. run loads the settings through customerStmt,
 * then writes up to three rows: the domain name value, a "true" value for internal messaging, and
 * a config row when the stored type matches this integration's type. Integration and field ids are
 * looked up on mainConn, ids for new rows come from customerIdFactory, and each insert uses INSERT
 * IGNORE, so MySQL skips a row that would duplicate a unique key.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.cc.interfaces.UnifiedCommunicationSettings;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class MigrateMicrosoftIntegrationCustomerDefinitions extends LocalDomainUpdater {
    
    public MigrateMicrosoftIntegrationCustomerDefinitions() {
        super(true, true);
        setRunForNewDomain(false);
    }
    
    @Override
    public void run() throws SQLException {
        MicrosoftSettings microsoftSettings = loadMicrosoftSettings();
        // The three steps are independent: a domain that has a name stored but a different type
        // gets the name row and no config row.
        if (microsoftSettings.getUcDomain() != null) {
            createMicrosoftFieldValue(microsoftSettings.getUcDomain(), "ucDomain");
        }
        if (microsoftSettings.isUseForInternalMessaging()) {
            createMicrosoftFieldValue("true", "usedForInternalMessaging");
        }
        if (microsoftSettings.isEnabled()) {
            enableMicrosoftIntegration();
        }
    }

    private void enableMicrosoftIntegration() throws SQLException {
        long id = customerIdFactory.getIdFor("UnifiedCommunicationConfig", 1L);
        // Links the integration id read from the main DB to this domain, with String.format
        // filling in the three ids through %d.
        customerStmt.executeUpdate(
        String.format("INSERT IGNORE INTO unified_communication_config (id, unified_communication_id, domain_settings_fk) VALUES (%d, %d, %d)",
        id, getUnifiedCommunicationId("MICROSOFT"), domain.domainId));
    }
    
    private MicrosoftSettings loadMicrosoftSettings() throws SQLException {
        try (ResultSet rs = customerStmt.executeQuery("SELECT unified_comm_id, unified_comm_domain_name, unified_comm_intrnl_msgng FROM domain_settings WHERE id = " + domain.domainId)) {
            // With no domain_settings row, the defaults are type NONE, no domain name and no
            // internal messaging, so run inserts nothing.
            return rs.next()
            ? new MicrosoftSettings(rs.getInt(1), rs.getString(2), rs.getBoolean(3))
            : new MicrosoftSettings(UnifiedCommunicationSettings.Type.NONE.getValue(), null, false);
        }
    }
    
    private void createMicrosoftFieldValue(String value, String fieldMetaName) throws SQLException {
        long unifiedCommunicationFieldId = getUnifiedCommunicationFieldId("MICROSOFT", fieldMetaName);
        // The value is bound as a parameter, so a domain name that contains quotes needs no
        // escaping, unlike the formatted insert above.
        try (PreparedStatement stmt = customerConn.prepareStatement("INSERT IGNORE INTO unified_communication_field_value (id, unified_communication_field_id, value, domain_settings_fk) VALUES (?, ?, ?, ?)")) {
            stmt.setLong(1, customerIdFactory.getIdFor("UnifiedCommunicationFieldValueEntity", 1L));
            stmt.setLong(2, unifiedCommunicationFieldId);
            stmt.setString(3, value);
            stmt.setLong(4, domain.domainId);
            stmt.executeUpdate();
        }
    }

    /**
     * Returns null when no unified_communication row has the meta name; the statement built by the
     * helper is closed by the try-with-resources here.
     */
    private Long getUnifiedCommunicationId(String integrationMetaName) throws SQLException {
        try (PreparedStatement stmt = createUnifiedCommunicationIdStatement(integrationMetaName);) {
                try (ResultSet rs = stmt.executeQuery()) {
                    return rs.next()
                    ? rs.getLong(1)
                    : null;
                }
        }
    }

    /**
     * The caller owns the returned statement and must close it.
     */
    private PreparedStatement createUnifiedCommunicationIdStatement(String integrationMetaName) throws SQLException {
        PreparedStatement stmt = mainConn.prepareStatement("SELECT uc.id FROM unified_communication uc WHERE uc.meta_name = ?");
        stmt.setString(1, integrationMetaName);
        return stmt;
    }

    private Long getUnifiedCommunicationFieldId(String integrationMetaName, String fieldMetaName) throws SQLException {
        try (PreparedStatement stmt = createUnifiedCommunicationFieldIdStatement(integrationMetaName, fieldMetaName);) {
                try (ResultSet rs = stmt.executeQuery()) {
                    return rs.next()
                    ? rs.getLong(1)
                    : null;
                }
        }
    }

    private PreparedStatement createUnifiedCommunicationFieldIdStatement(String integrationMetaName, String fieldMetaName) throws SQLException {
        // Joins each field to its integration and matches on both meta names.
        PreparedStatement stmt = mainConn.prepareStatement("SELECT ucf.id FROM unified_communication_field ucf JOIN unified_communication uc ON ucf.unified_communication_fk = uc.id WHERE uc.meta_name = ? AND ucf.meta_name = ?");
        stmt.setString(1, integrationMetaName);
        stmt.setString(2, fieldMetaName);
        return stmt;
    }

    private static class MicrosoftSettings {
        
        private final String ucDomain;
        private final boolean useForInternalMessaging;
        private final boolean enabled;

        public MicrosoftSettings(int type, String ucDomain, boolean useForInternalMessaging) {
            this.ucDomain = ucDomain;
            this.useForInternalMessaging = useForInternalMessaging;
            // Enabled only when the stored type integer equals the enum value for this
            // integration; ucDomain and the messaging flag are kept whatever the type.
            this.enabled = UnifiedCommunicationSettings.Type.MICROSOFT.getValue() == type;
        }

        public String getUcDomain() {
            return ucDomain;
        }

        public boolean isUseForInternalMessaging() {
            return useForInternalMessaging;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }
}
