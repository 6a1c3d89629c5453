/*
 * Moves a domain's per-application customization settings from domain_settings into
 * web_customizations rows. run reads one domain_settings row and writes the adt values for each
 * customizable application except PLUS_AGENT. It then writes PLUS_AGENT with the supervisor
 * values. doInsert performs each write on customerConn.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.inf.interfaces.WebApplication;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class WebCustomizationsUpdater extends LocalDomainUpdater {

    public WebCustomizationsUpdater() {
        super(false, true);
        runForNewDomain();
    }

    private void doInsert(int appId, String jsUrl, String cssUrl, boolean enabled) throws SQLException {
        // REPLACE INTO makes MySQL delete any row that clashes on a unique key before inserting.
        // Each call also takes a fresh id from customerIdFactory, so a rerun leaves a single row
        // for each clash.
        try (PreparedStatement stmt = customerConn.prepareStatement("REPLACE INTO web_customizations (id, domain_fk, application_key, js_url, css_url, enabled) VALUES (?, ?, ?, ?, ?, ?)")) {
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
        // The removal acts on the local copy. PLUS_AGENT is written separately below, so it is
        // written once even if it is not in the list.
        List<WebApplication> integrations = new ArrayList<>(WebApplication.getCustomizibleItems());
        integrations.remove(WebApplication.PLUS_AGENT);

        //pull old plus agent values
        Boolean supervisorCustomzied;
        String supervisorJsUrl;
        String supervisorCssUrl;

        try (PreparedStatement queryStatement = customerConn.prepareStatement("SELECT adt_customization_enabled, adt_js_url, adt_css_url, supervisor_customization_enabled, supervisor_js_url, supervisor_css_url FROM domain_settings WHERE id=?")) {
            Boolean adtCustomized;
            String adtJsUrl;
            String adtCssUrl;
            queryStatement.setLong(1, domain.domainId);
            try (ResultSet rs = queryStatement.executeQuery()) {
                // The domain_settings row for this domain is required to exist, because next() is
                // called once and the columns are read directly. getBoolean turns SQL NULL into
                // false, so a null enabled flag is stored as disabled.
                rs.next();
                adtCustomized = rs.getBoolean(1);
                adtJsUrl = rs.getString(2);
                adtCssUrl = rs.getString(3);
                supervisorCustomzied = rs.getBoolean(4);
                supervisorJsUrl = rs.getString(5);
                supervisorCssUrl = rs.getString(6);
            }
            for (WebApplication app : integrations) {
                doInsert(app.getId(), adtJsUrl, adtCssUrl, adtCustomized);
            }
            //PLUS_AGENT takes the supervisor values
            doInsert(WebApplication.PLUS_AGENT.getId(), supervisorJsUrl, supervisorCssUrl, supervisorCustomzied);
        }
    }

}
