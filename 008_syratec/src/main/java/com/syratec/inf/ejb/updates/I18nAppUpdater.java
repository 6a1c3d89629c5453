/*
 * Upserts one (id, name) row per I18nAppName constant into the customer database's i18n_app table,
 * all in a single multi-row INSERT. A duplicate key overwrites only the name. The stored name is
 * the enum constant's name(), so constant FOO with id 3 becomes (3, 'FOO').
 */
package com.syratec.inf.ejb.updates;

import com.syratec.cc.interfaces.I18nAppName;

public class I18nAppUpdater extends LocalDomainUpdater {

    public I18nAppUpdater() {
        super(false, true);

        runForNewDomain = true;
    }

    @Override
    public void run() throws Exception {
        StringBuilder sb = new StringBuilder();

        for(I18nAppName app : I18nAppName.values()) {
            if(sb.length() > 0) {
                sb.append(",");
            }

            sb.append(buildValue(app.getId(),app.name()));
        }

        customerStmt.executeUpdate("INSERT INTO " + "i18n_app" + " VALUES " + sb + " "
                + "ON DUPLICATE KEY " + "UPDATE name=VALUES(name)");

    }

    private static String buildValue(Long id, String name) {
        return String.format("(%1$d, '%2$s')", id, name);
    }
}
