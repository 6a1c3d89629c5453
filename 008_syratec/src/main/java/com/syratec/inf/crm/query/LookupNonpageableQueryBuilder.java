/*
 * Declares a builder turning a field number into query text.
 */
package com.syratec.inf.crm.query;

public interface LookupNonpageableQueryBuilder {
  String buildQuery(int fieldNo);
}
