/*
 * Builds keyset-paged SQL that selects the records whose number column equals a given value, using
 * fragments from a CrmQueryFragments instance whose master key is nm.crm_fk. The constructor fixes
 * the select list, From and Where text with an unfilled number marker, plus ascending and
 * descending Group By/Order By/Limit suffixes and comparator conditions. buildPageableQuery then
 * substitutes the quoted number and picks direction, page bound and row count from its arguments.
 */
package com.syratec.inf.crm.query;

import com.syratec.inf.SqlUtil;
import com.syratec.inf.crm.structure.CrmFieldInfoImpl;

import java.util.Collection;

public class LookupByNumberQueryBuilder {

  private static final String PARTITION_ID_MARKER = "%PART_ID%";
  private static final String DIRECTION_COMPARATOR_MARKER = "%DIR_COMP%";
  private static final String DIRECTION_OPERATOR_MARKER = "%DIR_OP%";
  private static final String NUMBER_MARKER = "%NUMBER%";

  /**
   * Alias of the partition numbers table; the master key nm.crm_fk, and through it every per-field
   * fragment, refers to it.
   */
  private static final String MASTER_TABLE_ALIAS = "nm";

  private static final String FROM_TEMPLATE = " From partition_" + PARTITION_ID_MARKER + "_crm_numbers As " + MASTER_TABLE_ALIAS + " ";
  private static final String WHERE_TEMPLATE = " Where " + MASTER_TABLE_ALIAS + ".number = " + NUMBER_MARKER + " ";
  /**
   * Keyset condition for pages after the first; the ? is left for the executed statement to bind
   * to the page boundary key.
   */
  private static final String PAGEABLE_TEMPLATE = " And " + MASTER_TABLE_ALIAS + ".crm_fk " + DIRECTION_COMPARATOR_MARKER + " ? ";

  private static final String DIRECTION_COMPARATOR_ASC = ">";
  private static final String DIRECTION_COMPARATOR_DESC = "<";
  private static final String DIRECTION_OPERATOR_ASC = " Asc ";
  private static final String DIRECTION_OPERATOR_DESC = " Desc ";

  private final String queryPrefix;

  private final String queryAscComparator;
  private final String queryDescComparator;

  private final String queryAscSuffix;
  private final String queryDescSuffix;

  private final CrmQueryFragments queryFragments;

  /**
   * Fields with ids -100, -101 and -102 must be in the collection: a missing -100 makes
   * getFieldAlias run on null, and a missing -101 or -102 makes getQueryFragment throw, both as
   * NullPointerException.
   */
  LookupByNumberQueryBuilder (Collection<CrmFieldInfoImpl> allFieldsInfo, String partitionId) {
    String masterTableKey = MASTER_TABLE_ALIAS + ".crm_fk";
    this.queryFragments = new CrmQueryFragments(allFieldsInfo, masterTableKey, partitionId);

    StringBuilder queryPrefix = new StringBuilder(256);
    queryPrefix.append("Select ");
    queryPrefix.append("\n");

    // negative ids denote the built-in CRM fields
    CrmFieldInfoImpl crmMasterField = queryFragments.getFieldInfo(-100L);

    String selectMasterField = masterTableKey + " As " + crmMasterField.getFieldAlias();
    queryPrefix.append(selectMasterField);
    queryPrefix.append(",\n");

    // The subquery forms carry their own From, so the select list needs only the nm alias and no
    // extra joins.
    queryPrefix.append(queryFragments.getQueryFragment(Long.valueOf(-102L), CrmQueryFragments.TemplateId.SELECT_FROM_SUB_QUERY));
    queryPrefix.append(",\n");
    queryPrefix.append(queryFragments.getQueryFragment(Long.valueOf(-101L), CrmQueryFragments.TemplateId.SELECT_FROM_SUB_QUERY));
    // If there are no data number fields, no comma is left before From.
    String dataNumberFields = queryFragments.getDataNumberFieldListFragment();
    queryPrefix.append(dataNumberFields.isEmpty() ? "\n" : ",\n" + dataNumberFields);

    // The partition id is substituted now, while the number stays a marker until each build call.
    queryPrefix.append(FROM_TEMPLATE.replace(PARTITION_ID_MARKER, partitionId));
    queryPrefix.append("\n");
    queryPrefix.append(WHERE_TEMPLATE);
    this.queryPrefix = queryPrefix.toString();

    StringBuilder querySuffix = new StringBuilder(256);
    // Grouping by the key collapses several matching number rows of one record, so each record
    // appears once per page.
    querySuffix.append("\nGroup By ").append(queryFragments.getMasterTableKey());
    querySuffix.append("\nOrder By ").append(queryFragments.getMasterTableKey()).append(DIRECTION_OPERATOR_MARKER);
    querySuffix.append("\nLimit ");
    // Both suffixes end at Limit, so a build call appends only the row count.
    this.queryAscSuffix = querySuffix.toString().replace(DIRECTION_OPERATOR_MARKER, DIRECTION_OPERATOR_ASC);
    this.queryDescSuffix = querySuffix.toString().replace(DIRECTION_OPERATOR_MARKER, DIRECTION_OPERATOR_DESC);
    this.queryAscComparator = PAGEABLE_TEMPLATE.replace(DIRECTION_COMPARATOR_MARKER, DIRECTION_COMPARATOR_ASC);
    this.queryDescComparator = PAGEABLE_TEMPLATE.replace(DIRECTION_COMPARATOR_MARKER, DIRECTION_COMPARATOR_DESC);
  }

  /**
   * The sign of limit picks the direction: positive sorts ascending and bounds with crm_fk > ?,
   * zero or negative sorts descending with crm_fk < ? and a negated count; e.g. firstPage false
   * and limit -20 give ... And nm.crm_fk < ? ... Order By nm.crm_fk Desc Limit 20, while a first
   * page has no bound and nothing to bind.
   */
  public String buildPageableQuery(boolean firstPage, String number, int limit) {
    StringBuilder query = new StringBuilder(1024);
    // The number is put into the text through SqlUtil.quoteSQLString, not as a parameter, so the
    // only ? is the page bound.
    query.append(queryPrefix.replace(NUMBER_MARKER, SqlUtil.quoteSQLString(number)));
    boolean straightOrder = (limit > 0);
    if (!firstPage) {
      query.append(straightOrder ? queryAscComparator : queryDescComparator);
    }

    query.append(straightOrder ? queryAscSuffix : queryDescSuffix);
    query.append(straightOrder ? limit : -limit);

    return query.toString();
  }
}
