/*
 * Declares a builder of query text from a first-page flag and field number.
 */
package com.syratec.inf.crm.query;

public interface LookupPageableQueryBuilder {
  String buildQuery(boolean firstPage, int fieldNo);
}
