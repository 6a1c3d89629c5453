/*
 * Copies a domain's supervisor customization settings (the enabled flag plus JS and CSS URLs) from
 * its domain_settings row into a web_customizations row tied to the supervisor web application.
 * run reads the settings, then passes them to doInsert, which writes one row under a newly
 * allocated id.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.inf.interfaces.WebApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class SupervisorWebCustomizationUpdater extends LocalDomainUpdater {
    public SupervisorWebCustomizationUpdater() {
        super(false, true);
        runForNewDomain();
    }

    private void doInsert(int appId, String jsUrl, String cssUrl, boolean enabled) throws SQLException {
        // REPLACE INTO is the MySQL form of insert-or-replace; because the id is freshly allocated
        // on every call, whether an existing row is replaced depends on other unique keys of the
        // table.
        try (PreparedStatement stmt = customerConn
                .prepareStatement("REPLACE INTO web_customizations (id, domain_fk, application_key, "
                        + "js_url, css_url, enabled) VALUES (?, ?, ?, ?, ?, ?)")) {
            stmt.setLong(1, customerIdFactory.getIdFor("WebCustomization"));
            stmt.setLong(2, domain.domainId);
            stmt.setInt(3, appId);
            stmt.setString(4, jsUrl);
            stmt.setString(5, cssUrl);
            stmt.setBoolean(6, enabled);
            stmt.executeUpdate();
        }
    }

    @Override
    public void run() throws SQLException {
        boolean supervisorCustomized;
        String supervisorJsUrl;
        String supervisorCssUrl;

        try (PreparedStatement queryStatement = customerConn
                .prepareStatement("SELECT supervisor_customization_enabled, supervisor_js_url, supervisor_css_url "
                        + "FROM domain_settings WHERE id=?")) {
            queryStatement.setLong(1, domain.domainId);
            try (ResultSet rs = queryStatement.executeQuery()) {
                // Only the first matching settings row is read, and the domain is expected to have
                // one.
                rs.next();
                supervisorCustomized = rs.getBoolean(1);
                supervisorJsUrl = rs.getString(2);
                supervisorCssUrl = rs.getString(3);
            }

            // The insert runs while queryStatement is still open; it uses its own prepared
            // statement on customerConn.
            doInsert(WebApplication.PLUS_SUPERVISOR.getId(), supervisorJsUrl, supervisorCssUrl, supervisorCustomized);
        }
    }
}
