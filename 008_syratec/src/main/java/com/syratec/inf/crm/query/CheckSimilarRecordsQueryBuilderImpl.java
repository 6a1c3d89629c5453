package com.syratec.inf.crm.query;

import com.syratec.inf.SqlUtil;
import com.syratec.inf.crm.structure.CrmFieldInfoImpl;
import com.syratec.inf.interfaces.FieldDoesNotExistException;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Query for lookup similar/duplicated CRM entries
 *
 * Subquery template:
 * Select <master key> FROM Master
 * <repeat for each non-empty field>
 *    Inner Join <table> <alias> On <master key> = <alias>.crm_fk And <alias>.type = <field_index> And <alias>.<table_field> = <field value>
 * </repeat>
 * <if checkEmptyFieldsMatching>
 *     Left Join number1_table number000 On <master key> = number000.crm_fk And number000.type in (<list of indexes for empty number fields>)
 *     Left Join data_table data000 On <master key> = data000.crm_fk And data000.type in (<list of indexes for empty datafields>)
 *     Where number000.crm_fk is null And data000.crm_fk is null
 * <end if>
 */
class CheckSimilarRecordsQueryBuilderImpl implements CheckSimilarRecordsQueryBuilder {

    /**
     * Cap on inner joins in one SELECT level. The first level takes at most JOINS_LIMIT - 2 field
     * joins, leaving room for the two optional left joins. Each wrapping level then takes up to
     * JOINS_LIMIT more.
     */
    private final static int JOINS_LIMIT = 60;

    private final static String TABLE_NAME_MARKER = "%TABLE_NAME%";
    private final static String TABLE_FIELD_NAME_MARKER = "%TABLE_FIELD_NAME%";
    private final static String MASTER_TABLE_KEY_MARKER = "%MASTER_KEY%";
    private final static String FIELD_INDEX_MARKER = "%FIELD_IDX%";
    private final static String TABLE_ALIAS_MARKER = "%TABLE_ALIAS%";

    private final static String TABLE_ALIAS_PREFIX = "m";

    private final static String FIELD_ALIAS_MARKER = "%FIELD_ALIAS%";
    private final static String TABLE_FIELD_VALUE_MARKER = "%FIELD_VALUE%";
    private final static String FIELD_TYPE_LIST_MARKER = "%FIELDS_LIST%";


    private final static String QUERY_MARKER = "%QUERY%";

    /**
     * Wraps a finished query as a derived table, so further joins start a new join list. Only the
     * master key column is selected, under its field alias, so outer levels join on alias.key.
     */
    private final static String SELECT_OVERFLOW_TEMPLATE = "select "
            + TABLE_ALIAS_MARKER + "." + FIELD_ALIAS_MARKER + '\n'
            + "from(\n"
            + QUERY_MARKER + "\n"
            + ") as " + TABLE_ALIAS_MARKER + '\n';

    /** INNER JOIN template */
    private final static String INNER_JOIN_TEMPLATE = " Inner Join " + TABLE_NAME_MARKER + " As " + TABLE_ALIAS_MARKER
        + " On " + MASTER_TABLE_KEY_MARKER + " = " + TABLE_ALIAS_MARKER + ".crm_fk"
        + " And " + TABLE_ALIAS_MARKER + ".type = " + FIELD_INDEX_MARKER
        + " And " + TABLE_ALIAS_MARKER + "." + TABLE_FIELD_NAME_MARKER + " = " + TABLE_FIELD_VALUE_MARKER
        + ' ' + '\n';

    /** Join used to check presence/absence of empty fields */
    private final static String LEFT_JOIN_TEMPLATE = " Left Join " + TABLE_NAME_MARKER + " As " + TABLE_ALIAS_MARKER
        + " On " + MASTER_TABLE_KEY_MARKER + " = " + TABLE_ALIAS_MARKER + ".crm_fk"
        + " And " + TABLE_ALIAS_MARKER + ".type in " + '(' + FIELD_TYPE_LIST_MARKER + ')'
        + '\n';

    /** first optional left join */
    private final static String NUMBERS_TABLE_ALIAS = "number000";
    /** second optional left join */
    private final static String DATAS_TABLE_ALIAS = "data000";

    /** table fragments */
    private final CrmQueryFragments queryFragments;
    /** Template for select from Master */
    private final String queryTemplate;
    /** template for left join for empty number fields */
    private final String leftJoinForNumberFragmentTemplate;
    /**  template for left join for empty datafields */
    private final String leftJoinForDataFragmentTemplate;

    /**
     * Every template that doesn't depend on the record is built once here. buildQuery only fills
     * in per-record values.
     */
    CheckSimilarRecordsQueryBuilderImpl(final CrmQueryFragments queryFragments) {
        this.queryFragments = queryFragments;

        StringBuilder query = new StringBuilder(512);
        query.append("Select\n");
        // -100 is the id of the master record key field
        query.append(queryFragments.getQueryFragment(Long.valueOf(-100L), CrmQueryFragments.TemplateId.SELECT_FROM_JOIN));
        query.append("\n");
        query.append(queryFragments.getFromFragment());
        queryTemplate = query.toString();

        // create template for number LEFT JOIN
        CrmFieldInfoImpl fieldInfo = queryFragments.getFieldInfo("number1");
        // FIELD_INDEX_MARKER does not occur in LEFT_JOIN_TEMPLATE, so that replace has no effect.
        // The type list is filled in per query through FIELD_TYPE_LIST_MARKER.
        leftJoinForNumberFragmentTemplate = LEFT_JOIN_TEMPLATE.replace(TABLE_NAME_MARKER, fieldInfo.getTableName())
                .replace(TABLE_ALIAS_MARKER, NUMBERS_TABLE_ALIAS)
                .replace(MASTER_TABLE_KEY_MARKER, queryFragments.getMasterTableKey())
                .replace(FIELD_INDEX_MARKER, String.valueOf(fieldInfo.getIndex()));
        // create template for data LEFT JOIN, first_name is fine here
        fieldInfo = queryFragments.getFieldInfo("first_name");
        // All data fields are assumed to share first_name's table, so a single left join covers
        // every empty data field.
        leftJoinForDataFragmentTemplate = LEFT_JOIN_TEMPLATE.replace(TABLE_NAME_MARKER, fieldInfo.getTableName())
                .replace(TABLE_ALIAS_MARKER, DATAS_TABLE_ALIAS)
                .replace(MASTER_TABLE_KEY_MARKER, queryFragments.getMasterTableKey())
                .replace(FIELD_INDEX_MARKER, String.valueOf(fieldInfo.getIndex()));
    }

    /**
     * Each non-empty extra or static field becomes an inner join that requires an equal value.
     * With checkEmptyFieldsMatching, empty fields must also be absent, which is checked by left
     * joins plus IS NULL. Other field groups are skipped entirely. The limit is appended as-is to
     * the outermost query.
     */
    @Override
    public String buildQuery(final Map<String, String> record, final boolean ignoreUnknownFields, boolean checkEmptyFieldsMatching, int limit)
            throws FieldDoesNotExistException {
        StringBuilder query = new StringBuilder(queryTemplate.length() + 2048);
        query.append(queryTemplate);

        StringBuilder emptyNumerFieldList = new StringBuilder(256);
        StringBuilder emptyDataFieldList = new StringBuilder(256);

        Map<String, String> nonEmptyFields = new HashMap<String, String>();

        List<CrmFieldInfoImpl> nonEmptyOverflowFields = new LinkedList<CrmFieldInfoImpl>();

        // Only fields that produce an inner join are counted. Empty fields never add to this
        // count.
        int join_count = 0; // count of actual joins (tables) in query, not field count in SQL join conditions
        for (final CrmFieldInfoImpl fieldInfo : queryFragments.getAllFieldsInfo()) {
            /** processing only extra fields and static fields */
            if (!fieldInfo.getFieldGroup().isExtraField() && !fieldInfo.getFieldGroup().isStaticField()) {
                continue;
            }
            final String fieldName = fieldInfo.getName();
            final String fieldValue = record.get(fieldName);
            /** does field value is empty or has real value */
            final boolean isEmptyFieldValue = (fieldValue == null || fieldValue.length() == 0);

            /** collecting field indexes, if we need to check them for emptiness */
            if (checkEmptyFieldsMatching && isEmptyFieldValue) {
                // Number fields and data fields live in different tables, so their empty-field
                // indexes are collected into separate lists.
                if (fieldInfo.getFieldGroup().isNumber()) {
                    if (emptyNumerFieldList.length() > 0) {
                        emptyNumerFieldList.append(",\n");
                    }
                    emptyNumerFieldList.append(fieldInfo.getIndex());
                } else {
                    if (emptyDataFieldList.length() > 0) {
                        emptyDataFieldList.append(",\n");
                    }
                    emptyDataFieldList.append(fieldInfo.getIndex());
                }
            }

            /** every non-empty value should be present as facet */
            if (!isEmptyFieldValue) {
                // The first 58 non-empty fields join directly. For example, with 70 non-empty
                // fields, 58 join here and 12 go to nonEmptyOverflowFields for the wrapped query.
                if( join_count < JOINS_LIMIT - 2 ){
                    query.append(INNER_JOIN_TEMPLATE
                            .replace(TABLE_NAME_MARKER, fieldInfo.getTableName())
                            .replace(TABLE_ALIAS_MARKER, fieldInfo.getTableAlias())
                            .replace(MASTER_TABLE_KEY_MARKER, queryFragments.getMasterTableKey())
                            .replace(FIELD_INDEX_MARKER, String.valueOf(fieldInfo.getIndex()))
                            .replace(TABLE_FIELD_NAME_MARKER, fieldInfo.getTableFieldName())
                            .replace(TABLE_FIELD_VALUE_MARKER, SqlUtil.quoteSQLString(fieldValue))
                    );
                    query.append('\n');
                    nonEmptyFields.put(fieldInfo.getName(), fieldValue);
                    join_count ++;
                } else{
                    //Join limit reached, these fields are joined later to the query wrapped in SELECT
                    nonEmptyOverflowFields.add(fieldInfo);
                }

            }
        }

        if (checkEmptyFieldsMatching) {
            // The unknown-field check runs only when empty matching is requested. If a key were
            // unknown, the absence of that field could not be checked. Without empty matching,
            // unknown keys are silently ignored.
            if(!ignoreUnknownFields && record.size() > 0) { // Check that all fields is known to make correct search
                for(Map.Entry<String, String> entry : record.entrySet()) {
                    boolean isFieldDoesNotExist = true;
                    for (CrmFieldInfoImpl fi : queryFragments.getAllFieldsInfo()){
                        if (fi.getName().equals(entry.getKey())) {
                            isFieldDoesNotExist = false;
                            break;
                        }
                    }
                    if (isFieldDoesNotExist) {
                        throw new FieldDoesNotExistException("Unknown CRM field " + entry.getKey());
                    }
                }

            }
            StringBuilder whereFragment = new StringBuilder(64);
            // A type list of length zero would give "in ()". The join and its IS NULL condition
            // are added only when the list has entries.
            if (emptyNumerFieldList.length() > 0) {
                query.append(leftJoinForNumberFragmentTemplate.replace(FIELD_TYPE_LIST_MARKER, emptyNumerFieldList.toString()));
                if (whereFragment.length() == 0) {
                    whereFragment.append("\nWhere ");
                }
                whereFragment.append(NUMBERS_TABLE_ALIAS).append(".crm_fk is null ");
            }
            if (emptyDataFieldList.length() > 0) {
                query.append(leftJoinForDataFragmentTemplate.replace(FIELD_TYPE_LIST_MARKER, emptyDataFieldList.toString()));
                // The WHERE clause starts with whichever left join comes first, and a second
                // condition is joined with And.
                if (whereFragment.length() == 0) {
                    whereFragment.append("\nWhere ");
                } else {
                    whereFragment.append(" And ");
                }
                whereFragment.append(DATAS_TABLE_ALIAS).append(".crm_fk is null ");
            }
            query.append(whereFragment);
        }

        // Overflow fields are joined to the wrapped subquery's master key column, not to the
        // master table. Each wrap adds one SELECT level.
        if( nonEmptyOverflowFields.size() > 0) {
            //Wrap query in Select and apply inner joins to selected records
            String query_temp = query.toString();
            query = new StringBuilder(query_temp.length() + 2048);

            // Aliases m1, m2 and so on stay unique per nesting level. The inner joins in a level
            // reference the alias of the level that wraps them.
            int select_count = 1;
            query.append(wrapQueryBySelect(TABLE_ALIAS_PREFIX + select_count, query_temp));
            join_count = 0;
            for( CrmFieldInfoImpl fieldInfo : nonEmptyOverflowFields ){
                final String fieldName = fieldInfo.getName();
                final String fieldValue = record.get(fieldName);
                query.append(INNER_JOIN_TEMPLATE
                        .replace(TABLE_NAME_MARKER, fieldInfo.getTableName())
                        .replace(TABLE_ALIAS_MARKER, fieldInfo.getTableAlias())
                        .replace(MASTER_TABLE_KEY_MARKER, TABLE_ALIAS_PREFIX + select_count + "." + queryFragments.getFieldInfo(-100L).getFieldAlias())
                        .replace(FIELD_INDEX_MARKER, String.valueOf(fieldInfo.getIndex()))
                        .replace(TABLE_FIELD_NAME_MARKER, fieldInfo.getTableFieldName())
                        .replace(TABLE_FIELD_VALUE_MARKER, SqlUtil.quoteSQLString(fieldValue))
                );
                query.append('\n');
                join_count++;
                // After JOINS_LIMIT overflow joins, the query is wrapped again with a new alias,
                // and the count restarts for the next batch. If the final join lands exactly on
                // the limit, the query ends with a wrap that has no joins after it.
                if( join_count == JOINS_LIMIT ){
                    join_count = 0;
                    select_count ++;
                    query_temp = query.toString();
                    query = new StringBuilder(query_temp.length() + 2048);
                    query.append(wrapQueryBySelect(TABLE_ALIAS_PREFIX + select_count, query_temp));
                }
            }
        }

        // The limit applies to the outermost query, after any wrapping.
        query.append(" Limit " + limit);

        return query.toString();
    }

    private String wrapQueryBySelect( String tableAlias, String query ){
        return SELECT_OVERFLOW_TEMPLATE
                .replace(TABLE_ALIAS_MARKER, tableAlias)
                .replace(FIELD_ALIAS_MARKER, queryFragments.getFieldInfo(-100L).getFieldAlias())
                .replace(QUERY_MARKER, query);
    }

    @Override
    public String buildGetRecordsQuery(Map<String,String> record, boolean ignoreUnknownFields, boolean checkEmptyFieldsMatching, int limit, SelectRecordQueryBuilder selectRecordQueryBuilder)
            throws FieldDoesNotExistException {

        String findSimilarRecordIds = buildQuery(record, ignoreUnknownFields, checkEmptyFieldsMatching, limit);

        // The id query becomes a subselect, and the full records are selected by master key alias.
        return selectRecordQueryBuilder.buildSelectBySubSelect(findSimilarRecordIds, queryFragments.getFieldInfo(-100L).getFieldAlias());
    }
}
