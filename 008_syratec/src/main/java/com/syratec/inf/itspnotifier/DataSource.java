/*
 * Declares the two lookups a data source must provide: DNIS records and domains.
 */
package com.syratec.inf.itspnotifier;

import java.util.Collection;

interface DataSource {
    Collection<Dnis> getDnises();

    Collection<Domain> getDomains();
}
