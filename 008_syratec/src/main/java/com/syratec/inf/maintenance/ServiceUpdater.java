package com.syratec.inf.maintenance;

public interface ServiceUpdater {
    /**
     * Update some domain information in a specific service.
     *
     * @param domain always equals to local domain, same as process wide JDBC
     * provider domain
     * @return domain
     */
    String updateService(String domain);
}
