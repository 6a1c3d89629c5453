/*
 * Precomputes SQL text pieces for a CRM lookup at construction, from a collection of field
 * descriptors, a master-table key expression and a partition id, so that query builders only
 * concatenate stored strings afterwards. For each field it fills a three-slot array, indexed by
 * TemplateId ordinal, with the field's subquery, direct-column and left-join forms, and keys the
 * array by field id. The same pass appends to the comma-separated select lists, the DNC joins and
 * the DNC filter terms, in the collection's iteration order. No method here changes the stored
 * text after the constructor returns, and the getters only return it.
 */
package com.syratec.inf.crm.query;

import com.syratec.inf.crm.structure.CrmFieldInfoImpl;
import com.syratec.inf.interfaces.CrmLookupDncOption;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

class CrmQueryFragments {

  /**
   * Ordinals are the slot indexes of each per-field array built in the constructor; the array is
   * sized from values(), so every constant gets a slot.
   */
  enum TemplateId {
    SELECT_FROM_SUB_QUERY,
    SELECT_FROM_JOIN,
    LEFT_JOIN
  }

  /**
   * An outer query must give the inner result set this alias, because the wrapped field list names
   * each column as wrapped_result_set_alias.<field alias>.
   */
  public static final String WRAPPED_RESULT_SET_ALIAS = "wrapped_result_set_alias";

  /**
   * Markers are filled with String.replace, which substitutes every occurrence, so a marker that
   * appears several times in a template, as the table alias often does, is filled everywhere in
   * one call.
   */
  private static final String TABLE_NAME_MARKER = "%TABLE_NAME%";
  private static final String TABLE_FIELD_NAME_MARKER = "%TABLE_FIELD_NAME%";
  private static final String MASTER_TABLE_KEY_MARKER = "%MASTER_KEY%";
  private static final String FIELD_INDEX_MARKER = "%FIELD_IDX%";
  private static final String TABLE_ALIAS_MARKER = "%TABLE_ALIAS%";
  private static final String TABLE_FIELD_ALIAS_MARKER = "%FIELD_ALIAS%";
  private static final String PARTITION_ID_MARKER = "%PART_ID%";

  /**
   * Subquery for a master-table field, matching the row whose id equals the master key with no
   * type filter; e.g. alias m, column name, table crm and key nm.crm_fk give ( Select m.name From
   * crm As m Where nm.crm_fk = m.id ) As <field alias>.
   */
  private static final String SELECT_FROM_MASTER_TABLE_SUB_QUERY_TEMPLATE = " ( Select " +
      TABLE_ALIAS_MARKER + "." + TABLE_FIELD_NAME_MARKER +
      " From " + TABLE_NAME_MARKER + " As " + TABLE_ALIAS_MARKER +
      " Where " + MASTER_TABLE_KEY_MARKER + " = " + TABLE_ALIAS_MARKER + ".id ) As " + TABLE_FIELD_ALIAS_MARKER + " ";

  /**
   * Subquery for a data field: rows link to the master through crm_fk and are narrowed to those
   * whose type equals the field's index.
   */
  private static final String SELECT_FROM_SUB_QUERY_TEMPLATE = " ( Select " +
      TABLE_ALIAS_MARKER + "." + TABLE_FIELD_NAME_MARKER +
      " From " + TABLE_NAME_MARKER + " As " + TABLE_ALIAS_MARKER +
      " Where " + MASTER_TABLE_KEY_MARKER + " = " + TABLE_ALIAS_MARKER + ".crm_fk And " +
      TABLE_ALIAS_MARKER + ".type = " + FIELD_INDEX_MARKER + " ) As " + TABLE_FIELD_ALIAS_MARKER + " ";

  /**
   * Bare column reference, usable only where the field's table alias is already in scope through
   * From or a join.
   */
  private static final String SELECT_FROM_JOIN_TEMPLATE = " " +
      TABLE_ALIAS_MARKER + "." + TABLE_FIELD_NAME_MARKER +
      " As " + TABLE_FIELD_ALIAS_MARKER + " ";

  /**
   * Join counterpart of the data-field subquery with the same crm_fk and type conditions; the meta
   * variant below drops the type condition.
   */
  private static final String LEFT_JOIN_TEMPLATE = " Left Join " + TABLE_NAME_MARKER + " As " +
      TABLE_ALIAS_MARKER + " On " + MASTER_TABLE_KEY_MARKER + " = " + TABLE_ALIAS_MARKER + ".crm_fk And " +
      TABLE_ALIAS_MARKER + ".type = " + FIELD_INDEX_MARKER + "\n";

  private static final String LEFT_JOIN_META_FIELD_TEMPLATE = " Left Join " + TABLE_NAME_MARKER + " As " +
      TABLE_ALIAS_MARKER + " On " + MASTER_TABLE_KEY_MARKER + " = " + TABLE_ALIAS_MARKER + ".crm_fk\n";

  /**
   * Gives a boolean column that is true when the left-joined DNC row exists, meaning its joined
   * column is not null.
   */
  private static final String SELECT_DNC_STATE = " " + TABLE_ALIAS_MARKER + "." + TABLE_FIELD_NAME_MARKER +
  " Is Not Null As " + TABLE_FIELD_ALIAS_MARKER + " ";

  /**
   * One DNC join per number field, aliased dncN by field index so several number fields can be
   * joined together; e.g. partition 7, index 3 and alias d3 give Left join partition_7_dnc As dnc3
   * On dnc3.number = d3.number.
   */
  private static final String LEFT_JOIN_DNC_TEMPLATE = " Left join partition_" + PARTITION_ID_MARKER + "_dnc As dnc" + FIELD_INDEX_MARKER +
      " On dnc" + FIELD_INDEX_MARKER + ".number = " + TABLE_ALIAS_MARKER + ".number\n";

  /**
   * Template 1 holds when a field has no number or its number matched a DNC row; template 2 holds
   * when the field has a number. The constructor ANDs the first kind and ORs the second.
   */
  private static final String IN_DNC_TEMPLATE_1 = " ( " + TABLE_ALIAS_MARKER + ".number Is Null Or dnc" + FIELD_INDEX_MARKER + ".number is not null ) ";
  private static final String IN_DNC_TEMPLATE_2 = TABLE_ALIAS_MARKER + ".number Is Not Null";

  private static final String AND = " And ";
  private static final String OR = " Or ";

  /**
   * In this template the field-name marker carries the table name.
   */
  private static final String FROM_FRAGMENT_TEMPLATE = " From " + TABLE_FIELD_NAME_MARKER + " As " + TABLE_ALIAS_MARKER + " ";
  /**
   * Outer-query column that keeps the inner alias as the output name:
   * wrapped_result_set_alias.<alias> As <alias>.
   */
  private static final String WRAPPED_RESULT_SET_FIELD_NAME = WRAPPED_RESULT_SET_ALIAS + "." + TABLE_FIELD_ALIAS_MARKER + " As " + TABLE_FIELD_ALIAS_MARKER;

  /**
   * Per-field arrays keyed by field id; a later field with the same id replaces the earlier array,
   * while the list fragments keep text from both.
   */
  private final Map<Long, String[]> templates = new HashMap<>();
  private final String masterFieldsListFragment;
  private final String dataNumberFieldsListFragment;
  private final String allFieldsListFragment;
  private final String allFieldsListForWrappedQueryFragment;
  private final String leftJoinDncFragment;
  private final String notInDncFragment;
  private final String inDncFragment;
  private final String dncFieldsListFragment;
  private final String dncFieldsListForWrapperQueryFragment;
  /**
   * Set once, from the first master field met; it stays null when no field is a master field.
   */
  private String fromFragment;
  private final String masterTableKey;
  /**
   * Held by reference and scanned by both getFieldInfo lookups.
   */
  private final Collection<CrmFieldInfoImpl> allFieldsInfo;
  private final String partitionId;

  CrmQueryFragments(Collection<CrmFieldInfoImpl> allFieldsInfo, String masterTableKey, String partitionId) {

    this.allFieldsInfo = allFieldsInfo;

    StringBuilder leftJoinDncTemplateBuilder = new StringBuilder(1024);
    StringBuilder masterFieldsListTemplateBuilder = new StringBuilder(1024);
    StringBuilder allFieldsListTemplateBuilder = new StringBuilder(1024);
    StringBuilder inDncTemplate1Builder = new StringBuilder(1024);
    StringBuilder inDncTemplate2Builder = new StringBuilder(1024);
    StringBuilder notInDncTemplateBuilder = new StringBuilder(1024);
    StringBuilder allFieldsListForWrappedQueryTemplateBuilder = new StringBuilder(1024);
    StringBuilder dncFieldsListTemplateBuilder = new StringBuilder(1024);
    StringBuilder dncFieldsListForWrapperQueryTemplateBuilder = new StringBuilder(1024);
    StringBuilder dataNumberFieldsListTemplateBuilder = new StringBuilder(1024);

    this.masterTableKey = masterTableKey;
    this.partitionId = partitionId;

    // Each field is handled as meta, else master, else data; the number and non-meta checks below
    // run apart from that choice, so one field can add to several lists.
    for (CrmFieldInfoImpl fieldInfo : allFieldsInfo) {
      String[] templates = new String[TemplateId.values().length];
      // Meta fields select the constant 1 rather than a column, and their join has no type
      // condition, so it matches every meta-table row with the same crm_fk.
      if (fieldInfo.getFieldGroup().isMetaField()) {
        templates[TemplateId.SELECT_FROM_SUB_QUERY.ordinal()] = " 1 ";
        templates[TemplateId.SELECT_FROM_JOIN.ordinal()] = " 1 ";
        templates[TemplateId.LEFT_JOIN.ordinal()] = LEFT_JOIN_META_FIELD_TEMPLATE.
            replace(TABLE_NAME_MARKER, fieldInfo.getTableName()).
            replace(TABLE_ALIAS_MARKER, fieldInfo.getTableAlias()).
            replace(MASTER_TABLE_KEY_MARKER, masterTableKey);
      } else {
        if (fieldInfo.getFieldGroup().isMasterField()) {
          templates[TemplateId.SELECT_FROM_SUB_QUERY.ordinal()] = SELECT_FROM_MASTER_TABLE_SUB_QUERY_TEMPLATE.
              replace(TABLE_NAME_MARKER, fieldInfo.getTableName()).
              replace(TABLE_FIELD_NAME_MARKER, fieldInfo.getTableFieldName()).
              replace(TABLE_ALIAS_MARKER, fieldInfo.getTableAlias()).
              replace(MASTER_TABLE_KEY_MARKER, masterTableKey).
              replace(FIELD_INDEX_MARKER, String.valueOf(fieldInfo.getIndex())).
              replace(TABLE_FIELD_ALIAS_MARKER, fieldInfo.getFieldAlias());
          templates[TemplateId.SELECT_FROM_JOIN.ordinal()] = SELECT_FROM_JOIN_TEMPLATE.
              replace(TABLE_ALIAS_MARKER, fieldInfo.getTableAlias()).
              replace(TABLE_FIELD_NAME_MARKER, fieldInfo.getTableFieldName()).
              replace(TABLE_FIELD_ALIAS_MARKER, fieldInfo.getFieldAlias());
          templates[TemplateId.LEFT_JOIN.ordinal()] = LEFT_JOIN_TEMPLATE.
              replace(TABLE_NAME_MARKER, fieldInfo.getTableName()).
              replace(TABLE_ALIAS_MARKER, fieldInfo.getTableAlias()).
              replace(MASTER_TABLE_KEY_MARKER, masterTableKey).
              replace(FIELD_INDEX_MARKER, String.valueOf(fieldInfo.getIndex()));

          // A separator is added only when the builder already holds text, so no list starts with
          // a comma; every list below follows the same pattern.
          if (masterFieldsListTemplateBuilder.length() > 0) {
            masterFieldsListTemplateBuilder.append(",\n");
          }
          // Master fields enter the lists in direct-column form, so a query using these lists
          // needs the field's table alias in scope, as fromFragment provides for the first master
          // field.
          masterFieldsListTemplateBuilder.append(templates[TemplateId.SELECT_FROM_JOIN.ordinal()]);

          if (allFieldsListTemplateBuilder.length() > 0) {
            allFieldsListTemplateBuilder.append(",\n");
          }
          allFieldsListTemplateBuilder.append(templates[TemplateId.SELECT_FROM_JOIN.ordinal()]);

          // Only the first master field sets the From clause; later master fields leave it
          // unchanged.
          if (this.fromFragment == null) {
            this.fromFragment = FROM_FRAGMENT_TEMPLATE.
                replace(TABLE_FIELD_NAME_MARKER, fieldInfo.getTableName()).
                replace(TABLE_ALIAS_MARKER, fieldInfo.getTableAlias());
          }

        } else {
          templates[TemplateId.SELECT_FROM_SUB_QUERY.ordinal()] = SELECT_FROM_SUB_QUERY_TEMPLATE.
              replace(TABLE_NAME_MARKER, fieldInfo.getTableName()).
              replace(TABLE_FIELD_NAME_MARKER, fieldInfo.getTableFieldName()).
              replace(TABLE_ALIAS_MARKER, fieldInfo.getTableAlias()).
              replace(MASTER_TABLE_KEY_MARKER, masterTableKey).
              replace(FIELD_INDEX_MARKER, String.valueOf(fieldInfo.getIndex())).
              replace(TABLE_FIELD_ALIAS_MARKER, fieldInfo.getFieldAlias());
          templates[TemplateId.SELECT_FROM_JOIN.ordinal()] = SELECT_FROM_JOIN_TEMPLATE.
              replace(TABLE_ALIAS_MARKER, fieldInfo.getTableAlias()).
              replace(TABLE_FIELD_NAME_MARKER, fieldInfo.getTableFieldName()).
              replace(TABLE_FIELD_ALIAS_MARKER, fieldInfo.getFieldAlias());
          templates[TemplateId.LEFT_JOIN.ordinal()] = LEFT_JOIN_TEMPLATE.
              replace(TABLE_NAME_MARKER, fieldInfo.getTableName()).
              replace(TABLE_ALIAS_MARKER, fieldInfo.getTableAlias()).
              replace(MASTER_TABLE_KEY_MARKER, masterTableKey).
              replace(FIELD_INDEX_MARKER, String.valueOf(fieldInfo.getIndex()));

          // data fields list
          if (allFieldsListTemplateBuilder.length() > 0) {
            allFieldsListTemplateBuilder.append(",\n");
          }
          // Data fields enter the all-fields list as correlated subqueries, so unlike master
          // fields they need no join of their own.
          allFieldsListTemplateBuilder.append(templates[TemplateId.SELECT_FROM_SUB_QUERY.ordinal()]);

          if (dataNumberFieldsListTemplateBuilder.length() > 0) {
            dataNumberFieldsListTemplateBuilder.append(",\n");
          }
          dataNumberFieldsListTemplateBuilder.append(templates[TemplateId.SELECT_FROM_SUB_QUERY.ordinal()]);
        }
      }
      // Number fields of any group get a DNC join, a dncValN state column, that column's bare name
      // for the wrapper query and one term in each DNC condition.
      if (fieldInfo.getFieldGroup().isNumber()) {
        leftJoinDncTemplateBuilder.append(LEFT_JOIN_DNC_TEMPLATE.
            replace(PARTITION_ID_MARKER, partitionId).
            replace(FIELD_INDEX_MARKER, String.valueOf(fieldInfo.getIndex())).
            replace(TABLE_ALIAS_MARKER, fieldInfo.getTableAlias()));
        if (dncFieldsListTemplateBuilder.length() > 0) {
          dncFieldsListTemplateBuilder.append(",\n ");
        }
        // The DNC alias dncN and the output column dncValN both come from the field index, so
        // indexes must differ among number fields or the SQL names clash.
        dncFieldsListTemplateBuilder.append(SELECT_DNC_STATE.
            replace(TABLE_ALIAS_MARKER, "dnc" + String.valueOf(fieldInfo.getIndex())).
            replace(TABLE_FIELD_NAME_MARKER, fieldInfo.getTableFieldName()).
            replace(TABLE_FIELD_ALIAS_MARKER, "dncVal" + String.valueOf(fieldInfo.getIndex())));
        if (dncFieldsListForWrapperQueryTemplateBuilder.length() > 0) {
          dncFieldsListForWrapperQueryTemplateBuilder.append(",\n ");
        }
        // Only the output alias is listed, since the outer query reads the state column from the
        // inner result set under that name.
        dncFieldsListForWrapperQueryTemplateBuilder.append("dncVal" + String.valueOf(fieldInfo.getIndex()));

        if (inDncTemplate1Builder.length() > 0) {
          inDncTemplate1Builder.append("\n");
          inDncTemplate1Builder.append(AND);
        }
        inDncTemplate1Builder.append(IN_DNC_TEMPLATE_1.
                replace(TABLE_ALIAS_MARKER, fieldInfo.getTableAlias()).
                replace(FIELD_INDEX_MARKER, String.valueOf(fieldInfo.getIndex())));

        if (inDncTemplate2Builder.length() > 0) {
          inDncTemplate2Builder.append(OR);
        }
        inDncTemplate2Builder.append(IN_DNC_TEMPLATE_2.replace(TABLE_ALIAS_MARKER, fieldInfo.getTableAlias()));
      }

      // Meta fields select only the constant 1 and get no entry in the wrapped list.
      if (!fieldInfo.getFieldGroup().isMetaField()) {
        if (allFieldsListForWrappedQueryTemplateBuilder.length() > 0) {
          allFieldsListForWrappedQueryTemplateBuilder.append(",\n");
        }
        allFieldsListForWrappedQueryTemplateBuilder.append(WRAPPED_RESULT_SET_FIELD_NAME.replace(TABLE_FIELD_ALIAS_MARKER, fieldInfo.getFieldAlias()));
      }

      this.templates.put(fieldInfo.getId(), templates);
    }
    this.leftJoinDncFragment = leftJoinDncTemplateBuilder.toString();
    this.masterFieldsListFragment = masterFieldsListTemplateBuilder.toString();
    this.allFieldsListForWrappedQueryFragment = allFieldsListForWrappedQueryTemplateBuilder.toString();
    this.allFieldsListFragment = allFieldsListTemplateBuilder.toString();
    // Joins the two term groups: with number fields at indexes 1 and 2 under aliases a and b the
    // result reads ( a.number Is Null Or dnc1.number is not null ) And ( b.number Is Null Or
    // dnc2.number is not null ) And ( a.number Is Not Null Or b.number Is Not Null ), with no
    // leading And, so the caller joins it into its own Where.
    inDncTemplate1Builder.append(AND).append("\n ( ");
    inDncTemplate1Builder.append(inDncTemplate2Builder).append(" ) ");
    this.inDncFragment = inDncTemplate1Builder.toString();

    // notInDncTemplateBuilder is still empty here, so this fragment is just the whole in-DNC
    // condition wrapped in parentheses and prefixed with !.
    this.notInDncFragment = notInDncTemplateBuilder.append("\n! ( ").append(this.inDncFragment).append(" )\n").toString();

    this.dncFieldsListFragment = dncFieldsListTemplateBuilder.toString();
    this.dncFieldsListForWrapperQueryFragment = dncFieldsListForWrapperQueryTemplateBuilder.toString();

    this.dataNumberFieldsListFragment = dataNumberFieldsListTemplateBuilder.toString();
  }

  public String getFromFragment() {
    return fromFragment;
  }

  /**
   * Throws NullPointerException for an id the constructor never saw, because the map lookup
   * returns null before the array is indexed.
   */
  public String getQueryFragment(Long fieldId, TemplateId templateId) {
    return templates.get(fieldId)[templateId.ordinal()];
  }

  public String getMasterFieldsListFragment() {
    return this.masterFieldsListFragment;
  }

  public String getAllFieldsListFragment() {
    return this.allFieldsListFragment;
  }

  public String getAllFieldListForWrappedQuery() {
    return this.allFieldsListForWrappedQueryFragment;
  }

  public String getDataNumberFieldListFragment() {
    return this.dataNumberFieldsListFragment;
  }

  public String getDncFieldsListFragment() {
    return this.dncFieldsListFragment;
  }

  public String getDncFieldsListForWrapperQueryFragment() {
    return this.dncFieldsListForWrapperQueryFragment;
  }

  public String getDncLeftJoinFragment() {
    return this.leftJoinDncFragment;
  }

  public String getMasterTableKey() {
    return this.masterTableKey;
  }

  /**
   * Null and ALL_RECORDS add no filter; any constant not listed reaches default and throws.
   */
  public String getDncWhereFragment(CrmLookupDncOption dncOption) {
    if (dncOption == null) {
      return "";
    }
    switch (dncOption) {
      case ALL_RECORDS:
        return "";
      case RECORDS_NOT_IN_DNC:
        return this.notInDncFragment;
      case RECORDS_ONLY_IN_DNC:
        return this.inDncFragment;
      default:
        throw new IllegalArgumentException("Unknown parameter " + dncOption);
    }
  }

  public Collection<CrmFieldInfoImpl> getAllFieldsInfo() {
    return allFieldsInfo;
  }

  /**
   * Linear scan over the held collection that returns the first match or null; each id is unboxed,
   * so a field with a null id throws when the scan reaches it.
   */
  public CrmFieldInfoImpl getFieldInfo(long id) {
    for (CrmFieldInfoImpl fieldInfo : allFieldsInfo) {
      if (fieldInfo.getId().longValue() == id) {
        return fieldInfo;
      }
    }
    return null;
  }

  /**
   * Same scan by name; equals is called on each field's name, so a null argument just finds
   * nothing, while a null field name throws.
   */
  public CrmFieldInfoImpl getFieldInfo(String fieldName) {
    for (CrmFieldInfoImpl fieldInfo : allFieldsInfo) {
      if (fieldInfo.getName().equals(fieldName)) {
        return fieldInfo;
      }
    }
    return null;
  }

  public String getPartitionId() {
    return partitionId;
  }
}
