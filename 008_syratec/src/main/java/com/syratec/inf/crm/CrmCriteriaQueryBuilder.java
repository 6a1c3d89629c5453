/*
 * Turns a CRM criteria object, an optional list of extra CRM field aliases and optional extra
 * filters into SQL text fragments: select-list additions, LEFT and INNER JOIN clauses, ORDER BY
 * lists and WHERE conditions. Each alias is resolved through the parameter factory into a
 * CrmField, MasterField or other SqlQueryParameter, and that object's table name, alias and type
 * supply the SQL text. The sets of condition, sort and master fields and several fragments are
 * computed on first request and cached in instance fields. Later calls return the cached result,
 * and the class is marked not thread-safe because these caches are filled without locking. Select
 * fragments come from passing each resolved field to a small Collector strategy, which either
 * concatenates text or gathers the fields into a list.
 */
package com.syratec.inf.crm;

import com.syratec.cc.interfaces.CrmCriteria;
import com.syratec.cc.interfaces.CrmCriteriaCondition;
import com.syratec.cc.interfaces.CrmFilter;
import com.syratec.cc.interfaces.CrmSortCondition;
import com.syratec.cc.interfaces.QueryAlias;
import com.syratec.cc.interfaces.QueryCrmFieldAlias;
import com.syratec.cc.interfaces.QueryDbAlias;
import com.syratec.cc.interfaces.QueryDbFieldAlias;
import com.syratec.cc.interfaces.QueryDbFunctionAlias;
import com.syratec.cc.interfaces.QueryMasterFieldAlias;
import com.syratec.inf.crm.sql.CrmField;
import com.syratec.inf.crm.sql.CustomazibleSqlQueryParameterFactory;
import com.syratec.inf.crm.sql.MasterField;
import com.syratec.inf.crm.sql.SqlQueryParameter;
import com.syratec.inf.crm.sql.SqlQueryParameterFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.jcip.annotations.NotThreadSafe;

/**
 * Class that creates query for given crmCriteria
 */
@NotThreadSafe
public class CrmCriteriaQueryBuilder {

  /**
   * Each lazy cache starts as null and is filled on first use; crmJoinFragment holds the join text
   * built with masterTableKey, without skipping the sort field and without the additional filters.
   */
  private String crmJoinFragment = null;
  /**
   * Shared by getOrderByFragment(boolean), getOrderByFragment(boolean, boolean) and
   * getSubSelectOrderByFragment, so whichever of them runs first fixes the text all three return
   * afterwards.
   */
  private String orderByFragment = null;
  /**
   * Cached ORDER BY built in straight order with select aliases, kept apart from orderByFragment.
   */
  private String unionOrderByFragment = null;
  /**
   * Both condition-field sets are built together by the first getConditionFields call; the first
   * leaves out fields from additionalCrmFilters, the second includes them.
   */
  private Set<QueryDbFieldAlias> conditionFields = null;
  private Set<QueryDbFieldAlias> conditionFieldsWithAdditionalCrmFilters = null;
  /**
   * Sort aliases that are CRM field aliases, in sort order, minus any listed in
   * additionalCrmDbFields.
   */
  private Set<QueryDbFieldAlias> sortFields = null;
  /**
   * Master fields from the criteria; the variant with additional filters is built only when a
   * caller asks for it.
   */
  private Set<QueryMasterFieldAlias> usedMasterFields = null;
  private Set<QueryMasterFieldAlias> usedMasterFieldsWithAdditionalCrmFilters = null;

  private final CrmCriteria crmCriteria;
  /**
   * Every alias lookup goes through this factory; a plain SqlQueryParameterFactory is wrapped so
   * the custom-parameter overload ignores its map.
   */
  private final CustomazibleSqlQueryParameterFactory fieldFactory;
  private final String masterTableKey;
  /**
   * May be null; when set, these aliases are added to the joined CRM fields and kept out of the
   * condition and sort field sets.
   */
  private final List<QueryCrmFieldAlias> additionalCrmDbFields;
  /**
   * Iterated without a null check by getConditionFields and the filter-aware methods, so it must
   * not be null; the shorter constructors pass an empty list.
   */
  private final List<CrmFilter> additionalCrmFilters;

  public CrmCriteriaQueryBuilder(final CrmCriteria crmCriteria, final SqlQueryParameterFactory fieldFactory,
      final String masterTableKey) {
    // No additional CRM fields and, through the next constructor, an empty filter list.
    this(crmCriteria, (List<QueryCrmFieldAlias>) null, fieldFactory, masterTableKey);
  }

  public CrmCriteriaQueryBuilder(final CrmCriteria crmCriteria, final List<QueryCrmFieldAlias> additionalCrmDbFields,
      final SqlQueryParameterFactory fieldFactory, final String masterTableKey) {
    this(crmCriteria, additionalCrmDbFields, fieldFactory, masterTableKey, Collections.<CrmFilter>emptyList());
  }

  public CrmCriteriaQueryBuilder(final CrmCriteria crmCriteria, final List<QueryCrmFieldAlias> additionalCrmDbFields,
      final SqlQueryParameterFactory fieldFactory, final String masterTableKey,
      final List<CrmFilter> additionalCrmFilters) {
    // Wraps the plain factory in an adapter so the main constructor deals with one factory type.
    this(crmCriteria, additionalCrmDbFields, new DummyCustomazibleSqlQueryParameterFactory(fieldFactory), masterTableKey,
        additionalCrmFilters);
  }

  public CrmCriteriaQueryBuilder(final CrmCriteria crmCriteria, final List<QueryCrmFieldAlias> additionalCrmDbFields,
      final CustomazibleSqlQueryParameterFactory fieldFactory, final String masterTableKey,
      final List<CrmFilter> additionalCrmFilters) {
    this.crmCriteria = crmCriteria;
    this.fieldFactory = fieldFactory;
    this.masterTableKey = masterTableKey;
    this.additionalCrmDbFields = additionalCrmDbFields;
    this.additionalCrmFilters = additionalCrmFilters;
  }

  /**
   * Strategy fed one resolved field at a time by the applyStrategyTo methods; getResult is read
   * once all fields have been processed.
   */
  private interface Collector<Data, Result> {

    void process(Data data);

    Result getResult();
  }

  /**
   * Concatenates each CrmField's select fragment, rendered with or without null data; each piece
   * is preceded by ", " so the result can follow an existing select list directly, and with no
   * fields the result is empty.
   */
  private static final class AppendSelectFragmetsWithNullData implements Collector<CrmField, String> {

    private final StringBuilder selectFragment = new StringBuilder();
    private final boolean withNullData;

    AppendSelectFragmetsWithNullData(final boolean withNullData) {
      this.withNullData = withNullData;
    }

    @Override
    public void process(final CrmField field) {
      selectFragment.append(", ").append(field.getSelectFragment(withNullData));
    }

    @Override
    public String getResult() {
      return selectFragment.toString();
    }
  }

  /**
   * Same as the previous collector but for any SqlQueryParameter, using getSelectFragment()
   * without the null-data flag.
   */
  private static final class AppendSelectFragmets implements Collector<SqlQueryParameter, String> {

    private final StringBuilder selectFragment = new StringBuilder();

    @Override
    public void process(final SqlQueryParameter field) {
      selectFragment.append(", ").append(field.getSelectFragment());
    }

    @Override
    public String getResult() {
      return selectFragment.toString();
    }
  }

  private static final class CollectSelectFields<T extends SqlQueryParameter> implements Collector<SqlQueryParameter, List<T>> {

    private final List<T> result = new ArrayList<T>();

    @SuppressWarnings("unchecked")
    @Override
    public void process(final SqlQueryParameter field) {
      // The cast to T is unchecked and erased, so nothing is verified here; a field of another
      // type only fails where a caller reads it as T.
      result.add((T) field);
    }

    @Override
    public List<T> getResult() {
      return result;
    }
  }

  /**
   * Resolves every alias from getSortFields through the factory and hands it to the collector;
   * with no criteria or null sort conditions the collector receives nothing and its empty result
   * is returned.
   */
  @SuppressWarnings("unchecked")
  private <T extends SqlQueryParameter, Result> Result applyStrategyToSortFields(final Collector<T, Result> collector) {
    if (crmCriteria != null && crmCriteria.getSortConditions() != null) {
      final Set<QueryDbFieldAlias> aliases = getSortFields();
      for (final QueryDbFieldAlias alias : aliases) {
        final T sortField = (T) fieldFactory.getParameter(alias);
        collector.process(sortField);
      }
    }
    return collector.getResult();
  }

  /**
   * Example: two CRM sort fields give ", fragment1, fragment2"; no sort conditions give an empty
   * string.
   */
  public String getSortFieldsSelectFragment(final boolean withNullData) {
    final AppendSelectFragmetsWithNullData appendSelectFragmets = new AppendSelectFragmetsWithNullData(withNullData);
    return applyStrategyToSortFields(appendSelectFragmets);
  }

  /**
   * Sort fields resolved as CrmField objects in sort order, excluding the additional CRM fields.
   */
  public List<CrmField> getSortFieldsForSelect() {
    final CollectSelectFields<CrmField> collectSelectFields = new CollectSelectFields<CrmField>();
    return applyStrategyToSortFields(collectSelectFields);
  }

  public CrmField getSortField(final int index) {
    return CrmCriteriaQueryBuilderUtils.getSortField(crmCriteria, fieldFactory, index);
  }

  /**
   * Runs when the criteria have conditions, or when the filter-aware variant is requested and
   * extra filters exist; otherwise the collector stays empty.
   */
  private <Result> Result applyStrategyToConditionFields(final boolean withAdditionalCrmFilters,
      final Collector<SqlQueryParameter, Result> collector) {
    // Operator precedence groups this as (criteria with conditions) OR (flag AND filters
    // non-empty).
    if (crmCriteria != null && crmCriteria.getConditions() != null || withAdditionalCrmFilters && !additionalCrmFilters.isEmpty()) {
      final Set<QueryDbFieldAlias> aliases = getConditionFields(withAdditionalCrmFilters);
      for (final QueryDbFieldAlias alias : aliases) {
        final SqlQueryParameter field = fieldFactory.getParameter(alias);
        collector.process(field);
      }
    }
    return collector.getResult();
  }

  public String getConditionFieldsSelectFragment(final boolean withAdditionalCrmFilters) {
    final AppendSelectFragmets appendSelectFragmets = new AppendSelectFragmets();
    return applyStrategyToConditionFields(withAdditionalCrmFilters, appendSelectFragmets);
  }

  public List<SqlQueryParameter> getConditionFieldsForSelect(final boolean withAdditionalCrmFilters) {
    final CollectSelectFields<SqlQueryParameter> collectSelectFields = new CollectSelectFields<SqlQueryParameter>();
    return applyStrategyToConditionFields(withAdditionalCrmFilters, collectSelectFields);
  }

  /**
   * The first call builds both variants whatever the flag says; later calls only choose between
   * the cached sets, so criteria changed afterwards are not seen.
   */
  public Set<QueryDbFieldAlias> getConditionFields(final boolean withAdditionalCrmFilters) {
    if (conditionFields == null) {
      // The anonymous set filters every addition; addAll also goes through this add, so fields
      // reported by function aliases are filtered the same way.
      final LinkedHashSet<QueryDbFieldAlias> collector = new LinkedHashSet<QueryDbFieldAlias>() {

        /* true when there are no sort conditions */
        private final boolean isOrderBySimple = crmCriteria == null || crmCriteria.getSortConditions() == null || crmCriteria
            .getSortConditions().size() == 0;

        // Rejects a field whose resolved CrmField table alias begins with "n", one equal to any
        // sort condition's value, or one listed in the additional CRM fields; a rejected add
        // returns false and leaves the set unchanged.
        @Override
        public boolean add(final QueryDbFieldAlias dbField) {
          final SqlQueryParameter field = fieldFactory.getParameter(dbField);
          if (field instanceof CrmField && ((CrmField) field).getTableAlias().startsWith("n")) {
            return false;
          }
          if (!isOrderBySimple) {
            for (final CrmSortCondition sortCondition : crmCriteria.getSortConditions()) {
              if (dbField.equals(sortCondition.sortValue)) {
                return false;
              }
            }
          }
          if (additionalCrmDbFields != null) {
            if (additionalCrmDbFields.contains(dbField)) {
              return false;
            }
          }
          return super.add(dbField);
        }
      };
      // Criteria conditions go in first, so their fields keep their order ahead of filter fields.
      if (crmCriteria != null && crmCriteria.getConditions() != null) {
        catchCrmOrMasterFields(collector, crmCriteria);
      }
      // Snapshot copy taken before the filters are processed, so the filter fields added next do
      // not appear in it.
      conditionFields = Collections.unmodifiableSet(new LinkedHashSet<QueryDbFieldAlias>(collector));
      for (final CrmFilter filter : additionalCrmFilters) {
        catchCrmOrMasterFields(collector, filter);
      }
      // The collector itself becomes the filter-aware set, wrapped read-only.
      conditionFieldsWithAdditionalCrmFilters = Collections.unmodifiableSet(collector);
    }
    return withAdditionalCrmFilters ? conditionFieldsWithAdditionalCrmFilters : conditionFields;
  }

  /**
   * Takes only left-hand values: CRM and master field aliases directly, and every field a function
   * alias reports as used; right-hand values and other left-hand kinds are ignored.
   */
  private static void catchCrmOrMasterFields(final Set<QueryDbFieldAlias> collector, final CrmFilter filter) {
    for (final CrmCriteriaCondition condition : filter.getConditions()) {
      if (condition.leftValue instanceof QueryDbFieldAlias) {
        if (condition.leftValue instanceof QueryCrmFieldAlias || condition.leftValue instanceof QueryMasterFieldAlias) {
          collector.add((QueryDbFieldAlias) condition.leftValue);
        }
        // A field alias never reaches the function check below, even when it is neither a CRM nor
        // a master alias.
        continue;
      }
      if (condition.leftValue instanceof QueryDbFunctionAlias) {
        collector.addAll(((QueryDbFunctionAlias) condition.leftValue).getUsedCrmFields());
      }
    }
  }

  /**
   * Built once and cached read-only; duplicates collapse and the first occurrence keeps its
   * position.
   */
  public Set<QueryDbFieldAlias> getSortFields() {
    if (sortFields == null) {
      sortFields = new LinkedHashSet<QueryDbFieldAlias>() {
        @Override
        public boolean add(final QueryDbFieldAlias dbField) {
          if (additionalCrmDbFields != null) {
            if (additionalCrmDbFields.contains(dbField)) {
              return false;
            }
          }
          return super.add(dbField);
        }
      };

      if (crmCriteria != null && crmCriteria.getSortConditions() != null) {
        for (final CrmSortCondition sortCondition : crmCriteria.getSortConditions()) {
          if (sortCondition.sortValue instanceof QueryCrmFieldAlias) {
            sortFields.add(sortCondition.sortValue);
          }
        }
      }
      // Replaces the filtering set with a read-only view of it, so callers cannot add to the
      // cache.
      sortFields = Collections.unmodifiableSet(sortFields);
    }
    return sortFields;
  }

  /**
   * Ids of the joined CRM fields without additional filters; fields sharing an id collapse into
   * one entry.
   */
  public Set<Long> getJoinedCrmFieldIds() {
    final Set<QueryCrmFieldAlias> usedFields = getJoinedCrmFields();
    final Set<Long> usedFieldIds = new HashSet<Long>();
    for (final QueryDbFieldAlias field : usedFields) {
      usedFieldIds.add(field.getFieldId());
    }
    return usedFieldIds;
  }

  public Set<QueryCrmFieldAlias> getJoinedCrmFields() {
    return getJoinedCrmFields(false);
  }

  /**
   * Rebuilt on every call rather than cached. The HashSet has no defined order, so the order of
   * the joins built from it follows its iteration.
   */
  public Set<QueryCrmFieldAlias> getJoinedCrmFields(final boolean withAdditionalCrmFilters) {
    final Set<QueryCrmFieldAlias> usedFields = new HashSet<QueryCrmFieldAlias>(
        CrmCriteriaQueryBuilderUtils.findCrmFieldsIntoCriteria(crmCriteria));
    if (withAdditionalCrmFilters) {
      for (final CrmFilter filter : additionalCrmFilters) {
        usedFields.addAll(CrmCriteriaQueryBuilderUtils.findCrmFieldsIntoFilter(filter));
      }
    }

    if (additionalCrmDbFields != null) {
      for (final QueryCrmFieldAlias value : additionalCrmDbFields) {
        usedFields.add(value);
      }
    }
    return usedFields;
  }

  /**
   * The base set is cached on first call; the filter-aware set starts as a copy of it and is built
   * only the first time the flag is true.
   */
  public Set<QueryMasterFieldAlias> getUsedMasterFields(final boolean withAdditionalCrmFilters) {
    if (usedMasterFields == null) {
      usedMasterFields = new HashSet<QueryMasterFieldAlias>(
          CrmCriteriaQueryBuilderUtils.findMasterFieldsIntoCriteria(crmCriteria));
    }
    if (withAdditionalCrmFilters && usedMasterFieldsWithAdditionalCrmFilters == null) {
      usedMasterFieldsWithAdditionalCrmFilters = new HashSet<QueryMasterFieldAlias>(usedMasterFields);
      for (final CrmFilter filter : additionalCrmFilters) {
        usedMasterFieldsWithAdditionalCrmFilters.addAll(CrmCriteriaQueryBuilderUtils.findMasterFieldsIntoFilter(filter));
      }
    }
    return withAdditionalCrmFilters ? usedMasterFieldsWithAdditionalCrmFilters : usedMasterFields;
  }

  /**
   * Builds one LEFT JOIN from whichever master field the set iterates first, and further master
   * fields add no join. Example: table t, alias m and key c.id give a newline then "   LEFT JOIN t
   * AS m ON m.id = c.id".
   */
  public String getJoinForMasterTable(final String key, final boolean withAdditionalCrmFilters) {
    final Set<QueryMasterFieldAlias> usedFields = getUsedMasterFields(withAdditionalCrmFilters);
    final String masterJoin;
    if (usedFields.size() == 0) {
      masterJoin = "";
    } else {
      final QueryMasterFieldAlias alias = usedFields.iterator().next();
      // The factory must return a MasterField for a master alias, otherwise this cast throws
      // ClassCastException.
      final MasterField field = (MasterField) fieldFactory.getParameter(alias);
      masterJoin = "\n   LEFT JOIN " + field.getTableName() + " AS " + field.getTableAlias() + " ON " + field.getTableAlias()
          + ".id = " + key;
    }
    return masterJoin;
  }

  /**
   * Cached on first call; uses masterTableKey, keeps the sort field's join and ignores the
   * additional filters.
   */
  public String getJoinsForCrmDataFields() {
    if (crmJoinFragment == null) {
      crmJoinFragment = getJoinsForCrmDataFields(masterTableKey, false, false);
    }
    return crmJoinFragment;
  }

  /**
   * Empty string when no CRM field is used. Example: a field with table t, alias a and type 7,
   * with key c.id, yields a newline then " LEFT JOIN t AS a ON a.crm_fk=c.id AND a.type=7".
   */
  private String getJoinsForCrmDataFields(final String key, final boolean withoutSortJoin,
      final boolean withAdditionalCrmFilters) {
    final Set<QueryCrmFieldAlias> usedFields = getJoinedCrmFields(withAdditionalCrmFilters);
    if (usedFields.size() == 0) {
      return "";
    }
    CrmField sortField = null;
    // With withoutSortJoin, the field of the first sort condition is resolved so its LEFT JOIN can
    // be skipped below; an empty sort list skips nothing.
    if (withoutSortJoin) {
      if (crmCriteria != null && crmCriteria.getSortConditions() != null) {
        Iterator<CrmSortCondition> iterator = crmCriteria.getSortConditions().iterator();
        if (iterator.hasNext()) {
          final CrmSortCondition sortCond = iterator.next();
          sortField = (CrmField) fieldFactory.getParameter(sortCond.sortValue);
        }
      }
    }

    final StringBuilder joinResult = new StringBuilder(500);

    // Shared middle of every ON clause; each join then appends its own type check.
    final String listCond = ".crm_fk=" + key + " AND ";

    for (final QueryDbAlias value : usedFields) {
      final CrmField queryField = (CrmField) fieldFactory.getParameter(value);
      // No join is added for fields whose includeToJoin is false, or for the first sort field when
      // it is skipped; the match uses CrmField.equals.
      if (queryField.includeToJoin() && (sortField == null || !sortField.equals(queryField))) {
        joinResult.append("\n LEFT JOIN ");
        joinResult.append(queryField.getTableName());
        joinResult.append(" AS ");
        joinResult.append(queryField.getTableAlias());
        joinResult.append(" ON ");
        joinResult.append(queryField.getTableAlias());
        joinResult.append(listCond);
        joinResult.append(queryField.getTableAlias());
        joinResult.append(".type=");
        joinResult.append(queryField.getFieldType());
      }
    }
    return joinResult.toString();
  }

  /**
   * Empty when getSortField(0) yields null. The text holds the String.format placeholder %1$s, so
   * a caller must format it with the alias of the table it joins against; formatting with m gives
   * "... ON s.crm_fk=m.crm_fk AND s.type=3" for alias s and type 3.
   */
  public String getJoinForSortFieldTable() {
    final CrmField sortField = getSortField(0);
    if (sortField == null) {
      return "";
    }
    final StringBuilder joinResult = new StringBuilder(50);
    joinResult.append(" INNER JOIN ");
    joinResult.append(sortField.getTableName());
    joinResult.append(" AS ");
    joinResult.append(sortField.getTableAlias());
    joinResult.append("\n ON ");
    joinResult.append(sortField.getTableAlias());
    joinResult.append(".crm_fk=");
    joinResult.append("%1$s");
    joinResult.append(".crm_fk AND ");
    joinResult.append(sortField.getTableAlias());
    joinResult.append(".type=");
    joinResult.append(sortField.getFieldType());

    return joinResult.toString();
  }

  /**
   * Joins only the CRM fields referenced by the criteria itself, always against masterTableKey;
   * unlike getJoinsForCrmDataFields, it adds neither additional CRM fields nor filter fields and
   * skips no sort field.
   */
  public String getJoinForCriteriaFields() {
    final Set<? extends QueryCrmFieldAlias> usedCriteriaFields = CrmCriteriaQueryBuilderUtils.findCrmFieldsIntoFilter(crmCriteria);

    if (usedCriteriaFields.size() == 0) {
      return "";
    }

    final StringBuilder joinResult = new StringBuilder(500);

    final String listCond = ".crm_fk=" + masterTableKey + " AND ";

    for (final QueryDbAlias value : usedCriteriaFields) {
      final CrmField queryField = (CrmField) fieldFactory.getParameter(value);
      if (queryField.includeToJoin()) {
        joinResult.append("\n   LEFT JOIN ");
        joinResult.append(queryField.getTableName());
        joinResult.append(" AS ");
        joinResult.append(queryField.getTableAlias());
        joinResult.append(" ON ");
        joinResult.append(queryField.getTableAlias());
        joinResult.append(listCond);
        joinResult.append(queryField.getTableAlias());
        joinResult.append(".type=");
        joinResult.append(queryField.getFieldType());
      }
    }

    return joinResult.toString();
  }

  /**
   * Master-table join first, then the CRM data joins, both keyed on the given key; either part may
   * be empty.
   */
  public String getJoins(final String key, final boolean withoutSortJoin, final boolean withAdditionalCrmFilters) {
    return getJoinForMasterTable(key, withAdditionalCrmFilters) + getJoinsForCrmDataFields(key, withoutSortJoin,
        withAdditionalCrmFilters);
  }

  /**
   * Empty with no criteria or sort conditions. DESC is added when a condition is descending in
   * straight order or ascending in reversed order. Example: a ascending and b descending with
   * straightOrder false give "a DESC , b".
   */
  private String buildOrderByFragment(final boolean straightOrder, final boolean bySelectAlias) {
    final List<CrmSortCondition> sortConditions = (crmCriteria == null) ? null : crmCriteria.getSortConditions();
    if (sortConditions == null || sortConditions.size() == 0) {
      return "";
    }
    final StringBuilder orderByResult = new StringBuilder(100);

    int idx = 0;

    for (final CrmSortCondition sortCondition : sortConditions) {
      final CrmField queryField = (CrmField) fieldFactory.getParameter(sortCondition.sortValue);
      if (idx > 0) {
        orderByResult.append(", ");
      }
      if (bySelectAlias) {
        orderByResult.append(queryField.getSelectAlias());
      } else {
        orderByResult.append(queryField.getFieldAlias());
      }
      final boolean descOrder = straightOrder ? sortCondition.descend : !sortCondition.descend;
      if (descOrder) {
        orderByResult.append(" DESC ");
      }
      ++idx;
    }
    return orderByResult.toString();
  }

  /**
   * The flag only matters on the call that first fills the shared cache.
   */
  public String getOrderByFragment(final boolean straightOrder) {
    if (orderByFragment == null) {
      orderByFragment = buildOrderByFragment(straightOrder, false);
    }
    return orderByFragment;
  }

  /**
   * Uses select aliases when bySelectAlias is true, unless any order-by getter has already filled
   * the shared cache.
   */
  public String getOrderByFragment(final boolean straightOrder, final boolean bySelectAlias) {
    if (orderByFragment == null) {
      orderByFragment = buildOrderByFragment(straightOrder, bySelectAlias);
    }
    return orderByFragment;
  }

  /**
   * Straight order with field aliases, unless the shared cache was already filled.
   */
  public String getSubSelectOrderByFragment() {
    if (orderByFragment == null) {
      orderByFragment = buildOrderByFragment(true, false);
    }
    return orderByFragment;
  }

  /**
   * Has its own cache, so it does not depend on the other order-by getters.
   */
  public String getUnionOrderByFragment() {
    if (unionOrderByFragment == null) {
      unionOrderByFragment = buildOrderByFragment(true, true);
    }
    return unionOrderByFragment;
  }

  public String getWhereCriteriaFragment() {
    return CrmCriteriaQueryBuilderUtils.getWhereFragmentForFilter(crmCriteria, fieldFactory);
  }

  public String getWhereCriteriaFragment(
      final Map<CustomazibleSqlQueryParameterFactory.CustomParamType, ? extends CustomazibleSqlQueryParameterFactory.CustomParam> configurationParams,
      final Map<CustomazibleSqlQueryParameterFactory.CustomParamType, ? extends CustomazibleSqlQueryParameterFactory.CustomParam> sessionParams) {
    return CrmCriteriaQueryBuilderUtils.getWhereFragmentForFilter(crmCriteria, fieldFactory, configurationParams,
        sessionParams);
  }

  /**
   * Builds a nested condition over the sort columns whose innermost part is "key > ?" when
   * bottomPart is true, otherwise "key <= ?". Null sort conditions give an empty string, while an
   * empty list gives just the key condition.
   */
  @Deprecated
  public String getWhereSortFragment(final boolean bottomPart) {
    final List<CrmSortCondition> sortConditions = (crmCriteria == null) ? null : crmCriteria.getSortConditions();
    if (sortConditions == null) {
      return "";
    }
    final StringBuilder expr = new StringBuilder(250);
    expr.append(bottomPart ? masterTableKey + " > ?" : masterTableKey + " <= ?");
    int idx = sortConditions.size();
    // Walks from the last sort condition to the first, each pass wrapping the previous expression,
    // so the first sort field ends up outermost.
    while (idx-- > 0) {
      final CrmSortCondition sortCondition = sortConditions.get(idx);
      final CrmField queryField = (CrmField) fieldFactory.getParameter(sortCondition.sortValue);
      // Compares on the table column, made from table alias plus table field name, not on the
      // select alias.
      final String alias = queryField.getTableAlias() + "." + queryField.getTableFieldName();
      final String prevExp = expr.toString();
      // The builder is cleared after its text has been copied, because the new level must enclose
      // the previous expression.
      expr.delete(0, expr.length());
      // Every branch writes four ? markers before the previous expression, so n sort conditions
      // need 4n+1 bound values, outermost first; two conditions need nine, with the key value
      // last. The tokens %select_all% and %no_reset% stay in the result as literal text.
      if (sortCondition.descend) {
        if (bottomPart) {
          expr.append("(IF(? IS NULL, %select_all% OR ? ,(").append(alias).append(" < ? OR ").append(alias)
              .append(" IS NULL)) OR ((").append(alias).append(" IS NULL OR ").append(alias).append(" = ?) AND ")
              .append(prevExp).append("))");
        } else {
          expr.append("(IF(? IS NULL, %no_reset% AND ").append(alias).append(" IS NOT NULL, ").append(alias)
              .append(" > ?) OR (((? is NULL AND ").append(alias).append(" is NULL) OR ").append(alias)
              .append(" = ?) AND ").append(prevExp).append("))");
        }
      } else {
        if (bottomPart) {
          expr.append("( IF(? IS NULL, ").append(alias).append(" IS NOT NULL, ").append(alias).append(" > ?) OR (( ? IS NULL OR ")
              .append(alias).append(" = ?) AND ").append(prevExp).append(" ))");
        } else {
          expr.append("( IF(? IS NULL, (0 AND ?), (").append(alias).append(" < ? OR ").append(alias)
              .append(" IS NULL)) OR ((").append(alias).append(" IS NULL OR ").append(alias).append(" = ?) AND ")
              .append(prevExp).append(" ))");
        }
      }
    }
    return expr.toString();
  }

  /**
   * Adapter that makes a plain SqlQueryParameterFactory usable where custom parameters are
   * expected; the custom-parameter lookup drops the map and resolves the alias as usual.
   */
  private static final class DummyCustomazibleSqlQueryParameterFactory implements CustomazibleSqlQueryParameterFactory {

    private final SqlQueryParameterFactory factory;

    DummyCustomazibleSqlQueryParameterFactory(final SqlQueryParameterFactory factory) {
      this.factory = factory;
    }

    @Override
    public SqlQueryParameter getParameter(final QueryAlias alias) {
      return factory.getParameter(alias);
    }

    @Override
    public SqlQueryParameter getParameter(final QueryAlias alias,
        final Map<CustomParamType, ? extends CustomParam> customParams) {
      return getParameter(alias);
    }
  }
}
