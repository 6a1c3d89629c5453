/*
 * Turns legacy CRM filters into CrmCriteriaCondition and CrmSortCondition objects, and remaps
 * field ids from old numbering to new. The map-based convert takes several field-to-value maps,
 * each an AND of EQUALS or LIKE tests, and joins the maps by OR; a helper factors out the
 * conditions shared by every map as a common AND part and writes a custom grouping expression
 * whose numbers point into the returned condition list. The other overloads resolve names through
 * CrmFieldNameToId or old ids through CrmFieldOldIdToNewId, keeping list order, and name lookups
 * stop at the first FieldDoesNotExistException.
 */
package com.syratec.cc.interfaces;

import com.syratec.expression.ConditionGrouping;
import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.CrmCriteriaExtImpl;
import com.syratec.inf.interfaces.FieldDoesNotExistException;
import com.syratec.util.CompareOperator;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CrmCriteriaLegacyConverter {

  /**
   * State for one conversion: conditions found in every non-empty map sit in commonPart, and the
   * rest of each such map sits in its own privateParts set, so commonPart plus one private part
   * always equals that map's conditions.
   */
  static class CriteriesConverterHelper {

    private final List<Set<CrmCriteriaCondition>> privateParts =
        new ArrayList<Set<CrmCriteriaCondition>>();

    private final Set<CrmCriteriaCondition> commonPart = new HashSet<CrmCriteriaCondition>();

    private final Map<Object, Map<String, String>> criteria;

    private final CrmFieldNameToId getter;

    private final int conditionIndexOffset;

    private String customGrouping = null;

    /**
     * Ordered as numbered in customGrouping: element k is referenced as conditionIndexOffset + k +
     * 1, because each condition is added just before idx is incremented.
     */
    private final List<CrmCriteriaCondition> conditions = new ArrayList<CrmCriteriaCondition>();

    public CriteriesConverterHelper(Map<Object, Map<String, String>> criteria,
        CrmFieldNameToId getter, int conditionIndexOffset) {
      super();
      this.criteria = criteria;
      this.getter = getter;
      this.conditionIndexOffset = conditionIndexOffset;
    }

    /**
     * Takes in a new map's conditions: common conditions it also has are dropped from it, common
     * conditions it lacks are moved into every earlier private part, then what is left becomes its
     * own private part. Example: after {a} comes {b}, common {a} becomes empty, the first part
     * becomes {a} and the new part is {b}.
     */
    private void addCrmCriteriaConditions(Set<CrmCriteriaCondition> newPrivatePart) {

      if (newPrivatePart == null || newPrivatePart.size() == 0) {
        return;
      }

      Iterator<CrmCriteriaCondition> commonPartIterator = commonPart.iterator();
      while (commonPartIterator.hasNext()) {
        CrmCriteriaCondition commonCondition = commonPartIterator.next();
        // remove doubles as the membership test, so a shared condition is stripped from the new
        // part in the same step.
        if (!newPrivatePart.remove(commonCondition)) {
          commonPartIterator.remove();
          for (Set<CrmCriteriaCondition> privatePart : privateParts) {
            privatePart.add(commonCondition);
          }
        }
      }

      privateParts.add(newPrivatePart);
    }

    /**
     * Numbers the common conditions from idx+1 in set iteration order and ANDs them inside one
     * bracket; writes nothing when there are none. Returns the last index used.
     */
    private int addCommonPart(StringBuilder customGroupingBuilder, int idx) {
      boolean first = true;
      for (CrmCriteriaCondition condition : commonPart) {
        conditions.add(condition);
        if (first) {
          first = false;
          customGroupingBuilder.append(" ( ");
        } else {
          customGroupingBuilder.append(" AND ");
        }
        idx++;
        customGroupingBuilder.append(String.valueOf(idx));

      }
      if (!first) {
        customGroupingBuilder.append(" ) ");
      }
      return idx;
    }

    /**
     * Writes one bracket per private part, joined by OR inside an outer bracket, continuing the
     * numbering from the common part's last index.
     */
    private int addPrivatePart(StringBuilder customGroupingBuilder, int idx) {
      // An empty private part makes the whole OR true, so only the common part is needed.
      for (Set<CrmCriteriaCondition> privatePart : privateParts) {
        if (privatePart.size() == 0) {
          return idx;
        }
      }
      boolean firstGroup = true;
      for (Set<CrmCriteriaCondition> privatePart : privateParts) {
        if (firstGroup) {
          firstGroup = false;
          customGroupingBuilder.append(" ( ");
        } else {
          customGroupingBuilder.append(" OR ");
        }
        customGroupingBuilder.append(" ( ");

        boolean first = true;
        for (CrmCriteriaCondition condition : privatePart) {
          conditions.add(condition);
          if (first) {
            first = false;
          } else {
            customGroupingBuilder.append(" AND ");
          }
          idx++;
          customGroupingBuilder.append(String.valueOf(idx));

        }
        if (!first) {
          customGroupingBuilder.append(" ) ");
        }
      }
      if (!firstGroup) {
        customGroupingBuilder.append(" ) ");
      }
      return idx;
    }

    /**
     * Both getters call this first; once a run completes customGrouping is set, so later calls
     * return at once. Example with offset 0 and maps {a=1,b=2} and {a=1,c=3}: conditions [a, b,
     * c], with the order of b and c following map iteration, and grouping ( 1 ) AND ( ( 2 ) OR ( 3
     * ) ) with extra spaces.
     */
    private void buildConditions() throws FieldDoesNotExistException {
      if (customGrouping != null) {
        return;
      }

      boolean isFirstCriteria = true;

      // Maps with no entries are skipped and do not count as the first map, so they neither add an
      // OR branch nor empty the common part.
      for (Map<String, String> item : criteria.values()) {
        Set<CrmCriteriaCondition> privatePart = new HashSet<CrmCriteriaCondition>();

        for (Map.Entry<String, String> entry : item.entrySet()) {
          privatePart.add(getConditionByValue(entry.getKey(), entry.getValue(), getter));
        }

        if (privatePart.size() > 0) {
          // The first non-empty map seeds commonPart with all its conditions, so its own private
          // part starts empty until later maps move conditions into it.
          if (isFirstCriteria) {
            isFirstCriteria = false;
            commonPart.addAll(privatePart);
          }
          addCrmCriteriaConditions(privatePart);
        }
      }

      int idx = conditionIndexOffset;

      StringBuilder commonPartBuilder = new StringBuilder();
      idx = addCommonPart(commonPartBuilder, idx);

      StringBuilder privatePartBuilder = new StringBuilder();
      idx = addPrivatePart(privatePartBuilder, idx);

      // AND joins the parts only when both were written; with no criteria the grouping is the
      // empty string, and with a single map it is just the common bracket.
      if (commonPartBuilder.length() > 0 && privatePartBuilder.length() > 0) {
        commonPartBuilder.append(" AND ");
      }
      commonPartBuilder.append(privatePartBuilder);
      customGrouping = commonPartBuilder.toString();

    }

    public List<CrmCriteriaCondition> getCrmCriteriaConditions() throws FieldDoesNotExistException {
      buildConditions();
      return conditions;
    }

    public String getCustomGrouping() throws FieldDoesNotExistException {
      buildConditions();
      return customGrouping;
    }

  }

  @Deprecated
  public static CrmCriteriaExt convert(Map<Object, Map<String, String>> criteria,
      CrmFieldNameToId getter) throws FieldDoesNotExistException {
    // Offset 0 makes the grouping numbers start at 1.
    return convert(0, criteria, getter);
  }

  @Deprecated
  public static CrmCriteriaExtImpl convert(int conditionIndexOffset,
      Map<Object, Map<String, String>> criteria, CrmFieldNameToId getter)
      throws FieldDoesNotExistException {
    CriteriesConverterHelper criteriesConverterHelper =
        new CriteriesConverterHelper(criteria, getter, conditionIndexOffset);
    CrmCriteriaExtImpl newCriteria = new CrmCriteriaExtImpl();
    // getCrmCriteriaConditions builds the helper's state, so the getCustomGrouping call that
    // follows reuses it; the offset is passed on so the grouping numbers line up with the list.
    newCriteria.setFilterParams(criteriesConverterHelper.getCrmCriteriaConditions(),
        ConditionGrouping.CUSTOM, criteriesConverterHelper.getCustomGrouping(),
        conditionIndexOffset);
    return newCriteria;
  }

  @Deprecated
  public static CrmCriteriaCondition getConditionByValue(String crmField, String value,
      CrmFieldNameToId getter) throws FieldDoesNotExistException {
    CompareOperator operator = CompareOperator.EQUALS;

    // Any % or _ in the value selects LIKE, otherwise EQUALS: "Sm%" gives LIKE and "Smith" gives
    // EQUALS. value must be non-null because indexOf is called on it.
    if ((value.indexOf("%") != -1) || (value.indexOf("_") != -1)) {
      operator = CompareOperator.LIKE;
    }

    boolean isNumberField = false;
    // Fields listed in CRMRecordValue.NUMBER_FIELDS get a QueryCrmNumberFieldAlias; the right side
    // is a STRING scalar either way.
    for (String number : CRMRecordValue.NUMBER_FIELDS) {
      if (number.equals(crmField)) {
        isNumberField = true;
        break;
      }
    }

    // getter.get throws FieldDoesNotExistException for a name it cannot resolve.
    QueryCrmFieldAlias fieldAlias =
        isNumberField ? new QueryCrmNumberFieldAlias(getter.get(crmField)) : new QueryCrmFieldAlias(
            getter.get(crmField));

    return new CrmCriteriaCondition(fieldAlias, operator, new QueryScalar(CRMFieldDataType.STRING,
        value));
  }

  @Deprecated
  public static LegacyCrmCriteriaCondition getConditionByValue(String crmField, String value) {
    CompareOperator operator = CompareOperator.EQUALS;

    if ((value.indexOf("%") != -1) || (value.indexOf("_") != -1)) {
      operator = CompareOperator.LIKE;
    }

    return new LegacyCrmCriteriaCondition(crmField, operator, value);
  }

  @Deprecated
  public static CrmCriteriaCondition convert(LegacyCrmCriteriaCondition legacyCondition,
      CrmFieldNameToId getter) throws FieldDoesNotExistException {
    boolean isNumberField = false;
    for (String number : CRMRecordValue.NUMBER_FIELDS) {
      if (number.equals(legacyCondition.crmField)) {
        isNumberField = true;
        break;
      }
    }

    // An unknown name throws FieldDoesNotExistException here; the operator is later reused from
    // the legacy condition rather than worked out again from the value.
    long crmFieldId = getter.get(legacyCondition.crmField);

    QueryCrmFieldAlias fieldAlias =
        isNumberField ? new QueryCrmNumberFieldAlias(crmFieldId)
            : new QueryCrmFieldAlias(crmFieldId);

    QueryConstant rightValue = new QueryScalar(CRMFieldDataType.STRING, legacyCondition.value);

    return new CrmCriteriaCondition(fieldAlias, legacyCondition.operator, rightValue);
  }

  @Deprecated
  public static List<CrmCriteriaCondition> convert(
      List<LegacyCrmCriteriaCondition> legacyConditions, CrmFieldNameToId getter)
      throws FieldDoesNotExistException {
    // Keeps input order; the first field that cannot be resolved aborts the whole list.
    List<CrmCriteriaCondition> conditions =
        new ArrayList<CrmCriteriaCondition>(legacyConditions.size());

    for (LegacyCrmCriteriaCondition legacyCondition : legacyConditions) {
      conditions.add(CrmCriteriaLegacyConverter.convert(legacyCondition, getter));
    }

    return conditions;
  }

  @Deprecated
  public static CrmSortCondition convert(LegacyCrmSortCondition legacyCondition,
      CrmFieldNameToId getter) throws FieldDoesNotExistException {
    // Sort fields always get a plain QueryCrmFieldAlias, with no number-field check.
    return new CrmSortCondition(new QueryCrmFieldAlias(getter.get(legacyCondition.crmField)),
        legacyCondition.descend);
  }

  @Deprecated
  public static List<CrmSortCondition>
      convertSort(List<LegacyCrmSortCondition> legacyConditions, CrmFieldNameToId getter)
          throws FieldDoesNotExistException {
    List<CrmSortCondition> conditions = new ArrayList<CrmSortCondition>(legacyConditions.size());

    for (LegacyCrmSortCondition legacyCondition : legacyConditions) {
      conditions.add(CrmCriteriaLegacyConverter.convert(legacyCondition, getter));
    }

    return conditions;
  }

  /**
   * @deprecated should not be used
   */
  @Deprecated
  public static QueryDbFieldAlias convert(QueryDbFieldAlias field, CrmFieldOldIdToNewId converter) {
    // The number alias is tested first because it is a subtype of QueryCrmFieldAlias (it is
    // assigned to that type in getConditionByValue); testing in the other order would turn number
    // aliases into plain ones. Aliases of other kinds come back as the same instance.
    if (field instanceof QueryCrmNumberFieldAlias) {
      return new QueryCrmNumberFieldAlias(converter
          .get(((QueryCrmNumberFieldAlias)field).getFieldId()));
    } else if (field instanceof QueryCrmFieldAlias) {
      return new QueryCrmFieldAlias(converter.get(((QueryCrmFieldAlias)field).getFieldId()));
    } else {
      return field;
    }
  }

  /**
   * @deprecated should not be used
   */
  @Deprecated
  public static CrmCriteriaCondition convert(CrmCriteriaCondition condition,
      CrmFieldOldIdToNewId converter) {
    // Only a field-alias left side is remapped; operator and right value are reused, and any other
    // condition comes back as the same object.
    if (condition.leftValue instanceof QueryDbFieldAlias) {
      return new CrmCriteriaCondition(convert((QueryDbFieldAlias)condition.leftValue, converter),
          condition.operator, condition.rightValue);
    } else {
      return condition;
    }
  }

  /**
   * @deprecated should not be used
   */
  @Deprecated
  public static List<CrmCriteriaCondition> convert(List<CrmCriteriaCondition> legacyConditions,
      CrmFieldOldIdToNewId converter) {
    List<CrmCriteriaCondition> conditions =
        new ArrayList<CrmCriteriaCondition>(legacyConditions.size());

    for (CrmCriteriaCondition legacyCondition : legacyConditions) {
      conditions.add(CrmCriteriaLegacyConverter.convert(legacyCondition, converter));
    }

    return conditions;
  }

  /**
   * @deprecated should not be used
   */
  @Deprecated
  public static CrmSortCondition convert(CrmSortCondition condition, CrmFieldOldIdToNewId converter) {
    return new CrmSortCondition(convert(condition.sortValue, converter), condition.descend);
  }

  /**
   * @deprecated should not be used
   */
  @Deprecated
  public static List<CrmSortCondition> convertSort(List<CrmSortCondition> legacyConditions,
      CrmFieldOldIdToNewId converter) {
    List<CrmSortCondition> conditions = new ArrayList<CrmSortCondition>(legacyConditions.size());

    for (CrmSortCondition legacyCondition : legacyConditions) {
      conditions.add(CrmCriteriaLegacyConverter.convert(legacyCondition, converter));
    }

    return conditions;
  }
}
