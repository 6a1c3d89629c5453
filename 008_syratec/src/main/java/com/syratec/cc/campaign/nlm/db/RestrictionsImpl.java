/*
 * Supplies the campaign record-selection queries with SQL fragments and settings: joins, where and
 * order-by clauses, select lists, active CRM id lists, dial windows and timezone or region lookup
 * modes. RestrictionsImpl reads the campaign dial settings, delegates SQL generation to a criteria
 * query builder, and caches each join fragment the first time it is built.
 * RestrictionsImplSelectDataFactory turns query aliases into SqlQueryParameter objects, keeping
 * one instance per field or function so that aliases stay stable across a query. QueryAliasFactory
 * precomputes select fragments for two nesting levels: the main select, and a top select that
 * wraps it as table "wTbl". Methods marked VelocityCallback are called back while templates
 * render.
 */
package com.syratec.cc.campaign.nlm.db;

import com.syratec.cc.campaign.interfaces.AsapQueryOrder;
import com.syratec.cc.campaign.interfaces.CampaignDialMode;
import com.syratec.cc.campaign.interfaces.CampaignDialSettings;
import com.syratec.cc.campaign.interfaces.CampaignEnvironment;
import com.syratec.cc.campaign.interfaces.CampaignListState;
import com.syratec.cc.campaign.interfaces.CampaignStrategiesInf;
import com.syratec.cc.campaign.interfaces.CampaignStrategyInf;
import com.syratec.cc.campaign.interfaces.CrmFieldInfoProvider;
import com.syratec.cc.campaign.interfaces.DialingRulesCfg;
import com.syratec.cc.campaign.interfaces.DialingTimezoneCfg;
import com.syratec.cc.campaign.interfaces.DomainInfoProvider;
import com.syratec.cc.campaign.interfaces.StateTable;
import com.syratec.cc.campaign.tables.CampaignTables;
import com.syratec.cc.geo.search.interfaces.SearchSchema;
import com.syratec.cc.interfaces.CRMFieldRestrictionType;
import com.syratec.cc.interfaces.CRMFieldRestrictionValue;
import com.syratec.cc.interfaces.CrmCriteriaCondition;
import com.syratec.cc.interfaces.CrmFilter;
import com.syratec.cc.interfaces.QueryAlias;
import com.syratec.cc.interfaces.QueryCampaignNumberStateFieldAlias;
import com.syratec.cc.interfaces.QueryCampaignStateFieldAlias;
import com.syratec.cc.interfaces.QueryCrmFieldAlias;
import com.syratec.cc.interfaces.QueryDbAliasVisitor;
import com.syratec.cc.interfaces.QueryDbFieldAlias;
import com.syratec.cc.interfaces.QueryDbFunctionAlias;
import com.syratec.cc.interfaces.QueryMasterFieldAlias;
import com.syratec.cc.interfaces.StateDialingRule;
import com.syratec.cc.interfaces.TimeZoneAssignment;
import com.syratec.inf.crm.CrmCriteriaQueryBuilder;
import com.syratec.inf.crm.CrmCriteriaQueryBuilderUtils;
import com.syratec.inf.crm.sql.CampaignStateDateTimeField;
import com.syratec.inf.crm.sql.CampaignStateField;
import com.syratec.inf.crm.sql.CrmDateTimeField;
import com.syratec.inf.crm.sql.CrmField;
import com.syratec.inf.crm.sql.CustomazibleSqlQueryParameterFactory;
import com.syratec.inf.crm.sql.CustomazibleSqlQueryParameterFactory.CustomParam;
import com.syratec.inf.crm.sql.CustomazibleSqlQueryParameterFactory.CustomParamType;
import com.syratec.inf.crm.sql.CustomazibleSqlQueryParameterFactory.SimpleCustomParam;
import com.syratec.inf.crm.sql.GetLastAttemptedNumberIndex;
import com.syratec.inf.crm.sql.GetLastDisposition;
import com.syratec.inf.crm.sql.GetLastDispositionTime;
import com.syratec.inf.crm.sql.GetNumberOfDialAttempts;
import com.syratec.inf.crm.sql.GetTimeZoneGmtOffset;
import com.syratec.inf.crm.sql.MasterDateTimeField;
import com.syratec.inf.crm.sql.MasterField;
import com.syratec.inf.crm.sql.SqlQueryParameter;
import com.syratec.inf.crm.sql.SqlQueryParameterFactory;
import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.inf.interfaces.CRMFieldInfo;
import com.syratec.util.Pair;
import com.google.common.base.Strings;
import com.google.common.base.Verify;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public final class RestrictionsImpl implements Restrictions
{
        private final DomainInfoProvider         domainInfoProvider;
		private final CampaignDialSettings       campaignDS;
		
        private final CrmCriteriaQueryBuilder    queryBuilder;
        /**
         * Null until setActiveSets is called; until then getActiveCrmFkFragment returns "()", and
         * isCrmIdInActiveSet and isActiveCrmFkList return false.
         */
        private ActiveRecords                    activeRecords              = null;

        /**
         * Resolves aliases for the extended-strategy filters and the select-alias helpers below.
         * getSqlQueryParameterFactory returns this same instance, so callers reuse the same
         * per-field objects and their numbered select aliases.
         */
        private final RestrictionsImplSelectDataFactory queryFieldFactory;
        
        /**
         * Supplied by the caller rather than computed here; doesCriteriaContainCrm only reports
         * it.
         */
        private final boolean                    doesCriteriaContainCrmOrMasterFields;
        
        /**
         * Join fragments keyed by the key string plus both flags; getJoinFragment fills an entry
         * on first request.
         */
        private final HashMap<StrBool2Key, String> cachedJoinFragments      = new HashMap<StrBool2Key, String>(); 
        
        /**
         * A String.format pattern for the sort-field table join, fetched from the query builder on
         * the first getJoinFragmentSortField call and formatted with a table alias on every call.
         */
        private String                           cachedJoinForSortFieldAndList    = null;
        /**
         * The master-table join on l.crm_fk followed by the criteria-field joins, built once by
         * getJoinFragmentForCriteriaFieldsOnly and then reused.
         */
        private String                           cachedJoinForCriteriaFields      = null;
        
        // The flag helps to know if query needs to specify the modified_time field(s) in select clause. 
        private final boolean isModifiedTimeFieldRequired;
        
        // The flag helps to know if query needs to specify the state field(s) in select clause. 
        private final boolean isStateFieldRequired;
        
        // The flag helps to know if query needs to specify the postcode field(s) in select clause. 
        private final boolean isZipFieldRequired;
        
        // cached filter objects for an extended strategy dialer mode  
        private final List<CrmFilter> extendedStrategiesCrmFilters;
        
        /**
         * Lookup schemas that the get...SearchTable methods return unchanged; each name pairs a
         * lookup source with a result of timezone (Tz) or region.
         */
        private final SearchSchema postcodeTz;
        private final SearchSchema phoneIntTz;
        private final SearchSchema phoneNpanxxTz;
        private final SearchSchema regionTz;
        private final SearchSchema phoneNpanxxRegion;
        private final SearchSchema postcodeRegion;
        
        /**
         * Only reported through needToOptimizeLookupTzByNumber; each where-clause builder receives
         * its own isTzByNumberOptimized argument and does not read this field.
         */
        private final boolean needToOptimazeLookupTzByNumber;
        
        /**
         * Holds the precomputed select fragments for both query levels; the get...Fragment and
         * ...Alias methods below delegate to it.
         */
        private final QueryAliasFactory queryAliasFactory;
        private final CrmFieldInfoProvider crmFieldInfoProvider;
        
        /**
         * Composite cache key for cachedJoinFragments. equals and hashCode cover the string and
         * both flags and accept a null string, so two requests with equal strings and flags map to
         * the same cache entry.
         */
        private static class StrBool2Key
        {
            private final String strKey;
            private final boolean withoutSortJoin;
            private final boolean withExtCrmCriteria;
            
            public StrBool2Key(String strKey, boolean withoutSortJoin, boolean withExtCrmCriteria)
            {
                this.strKey = strKey;
                this.withoutSortJoin = withoutSortJoin;
                this.withExtCrmCriteria = withExtCrmCriteria;
            }

            @Override
            public int hashCode()
            {
                final int prime = 31;
                int result = 1;
                // 1231 and 1237 are the values Boolean.hashCode returns for true and false, so
                // each flag contributes what a boxed Boolean would.
                result = prime * result + (withoutSortJoin ? 1231 : 1237);
                result = prime * result + (withExtCrmCriteria ? 1231 : 1237);
                result = prime * result + ((strKey == null) ? 0 : strKey.hashCode());
                return result;
            }

            @Override
            public boolean equals(Object obj)
            {
                if (this == obj)
                    return true;
                if (obj == null)
                    return false;
                if (getClass() != obj.getClass())
                    return false;
                StrBool2Key other = (StrBool2Key) obj;
                if (withoutSortJoin != other.withoutSortJoin)
                    return false;
                if (withExtCrmCriteria != other.withExtCrmCriteria)
                    return false;
                if (strKey == null)
                {
                    if (other.strKey != null)
                        return false;
                }
                else if (!strKey.equals(other.strKey))
                    return false;
                return true;
            }
        }
            
        /**
         * A factory to generate unique instances of different types of SQL query parameters
         */
        public static class RestrictionsImplSelectDataFactory implements CustomazibleSqlQueryParameterFactory
        {    
            // a storage for all crm parameters used in sql query
            private final Map<String, CrmField>  crmFields         = new HashMap<>();                     
            // a storage for all sql functions used in sql query
            private final Map<Pair<QueryDbFunctionAlias, Map<CustomParamType,? extends CustomParam>>, SqlQueryParameter> dbFunctions      = new HashMap<>();                    
            // a storage for all state fields used in sql query
            private final Map<String, CampaignStateField>    stateFields      = new HashMap<>();
            // a storage for all master fields used in sql query
            private final Map<Long, MasterField>   masterFields      = new HashMap<>();
                        
            /**
             * In getCrmParameter, any SET or MULTISET restriction on a field makes it a plain
             * CrmField, even if its data type is a date or time.
             */
            private final EnumSet<CRMFieldRestrictionType> setRestrictions = EnumSet
                    .of(CRMFieldRestrictionType.SET, CRMFieldRestrictionType.MULTISET);
            
            /**
             * Resolves field ids to CRMFieldInfo for CRM and master fields, and is also passed to
             * GetTimeZoneGmtOffset.
             */
            private final CrmFieldInfoProvider crmFieldInfoProvider;
            private final DomainInfoProvider domainInfoProvider;
            private final CampaignDialSettings campaignDialSettings;

            
            public RestrictionsImplSelectDataFactory(DomainInfoProvider domainInfoProvider, CrmFieldInfoProvider crmFieldInfoProvider, CampaignDialSettings settings)
            {
                this.domainInfoProvider = domainInfoProvider;  
                this.crmFieldInfoProvider = crmFieldInfoProvider;
                this.campaignDialSettings = settings;
            }
            
            /**
             * Dispatches on the runtime type of the alias. Any other type ends in
             * IllegalArgumentException; a null alias fails every instanceof test and gives the
             * message "unsupported value type: null".
             */
            @Override
            public SqlQueryParameter getParameter(QueryAlias parameter, Map<CustomParamType,? extends CustomParam> customParams)
            {
                if(parameter instanceof QueryCrmFieldAlias)
                    return getCrmParameter((QueryCrmFieldAlias) parameter);
                else if(parameter instanceof QueryCampaignStateFieldAlias)
                    return getCampaignStateParameter((QueryCampaignStateFieldAlias) parameter);
                else if(parameter instanceof QueryDbFunctionAlias)
                    return getDbFunction((QueryDbFunctionAlias) parameter, customParams);
                else if(parameter instanceof QueryMasterFieldAlias)
                    return getMasterField((QueryMasterFieldAlias) parameter);
                else
                    throw new IllegalArgumentException("unsupported value type: " + parameter);
            }
            
            /**
             * Without custom parameters, a function is cached under an empty map. It is therefore
             * a separate cache entry from the same function requested with parameters.
             */
            @Override
            public SqlQueryParameter getParameter(QueryAlias parameter)
            {
                return getParameter(parameter, Collections.<CustomParamType,CustomParam>emptyMap());
            }
            
            /**
             * Keeps one MasterField per field id, created on first use. Every master field is
             * built as a date-time field with table alias "master" and select alias "master_" plus
             * the column name; a column x_col gives master_x_col.
             */
            private MasterField getMasterField(QueryMasterFieldAlias alias)
            {
                Long fieldId = alias.getFieldId();
                MasterField field = masterFields.get(fieldId);
                if(field == null)
                {  
                    // A null result from the provider fails at fieldInfo.getTableName() before
                    // anything is cached.
                    CRMFieldInfo fieldInfo = crmFieldInfoProvider.getCRMFieldInfoById(fieldId);
                    String tableAlias = "master";
                    field = new MasterDateTimeField(alias, tableAlias, fieldInfo.getTableName(), 
                            fieldInfo.getTableFieldName(), 
                            tableAlias + "_" + fieldInfo.getTableFieldName(),
                            domainInfoProvider::getDomainTz);
                    masterFields.put(fieldId, field);
                }
                return field;
            }
            
            /**
             * Number-state fields are keyed by field id followed by number type, other state
             * fields by id alone. For field 5 with number type 2 the key is "52" and the table
             * alias "ns2", so the field alias becomes "ns2.<column>"; a plain state field uses
             * table alias "s".
             */
            private CampaignStateField getCampaignStateParameter(QueryCampaignStateFieldAlias alias)
            {
                Long fieldId = alias.getFieldId();
                String id = fieldId + "";
                if(alias instanceof QueryCampaignNumberStateFieldAlias)
                {
                    id += ((QueryCampaignNumberStateFieldAlias) alias).getNumberType();
                }
                CampaignStateField field = stateFields.get(id);
                if(field == null)
                {
                    // Column name and storage type come from the static campaign table
                    // definitions, not from the CRM field provider.
                    StateTable.Field dbField = CampaignTables.getField(alias.getFieldId());
                    String tableAlias = null;
                    if(alias instanceof QueryCampaignNumberStateFieldAlias)
                    {
                        QueryCampaignNumberStateFieldAlias numberState = (QueryCampaignNumberStateFieldAlias) alias;
                        tableAlias = "ns" + numberState.getNumberType();
                    } else
                    {
                        tableAlias = "s"; 
                    }
                    // EPOCHSECONDS columns get the date-time variant, which also receives the
                    // domain timezone lookup; all other types get a plain CampaignStateField.
                    if(dbField.getDataType() == StateTable.Type.EPOCHSECONDS)
                    {
                        field = new CampaignStateDateTimeField(alias, 
                                dbField.getDataType(), 
                                tableAlias, 
                                dbField.getName(), 
                                tableAlias + "." + dbField.getName(), 
                                domainInfoProvider::getDomainTz);
                    }else
                    {
                        field = new CampaignStateField(alias, 
                                dbField.getDataType(), 
                                tableAlias, 
                                dbField.getName(), 
                                tableAlias + "." + dbField.getName());
                    }
                    stateFields.put(id, field);
                }               
                return field;
            }
            
            /**
             * Get function or creates if it does not already exist 
             * @param function - function definition
             * @param customParams - custom parameters of the function
             * @return - function 
             */
            private SqlQueryParameter getDbFunction(QueryDbFunctionAlias function, Map<CustomParamType,? extends CustomParam> customParams)
            {
                // Looks up by the function alias together with its custom parameters, so one
                // function name can have several cached instances, one for each distinct parameter
                // map.
                SqlQueryParameter sqlFunction = dbFunctions.get(new Pair<QueryDbFunctionAlias, Map<CustomParamType,? extends CustomParam>>(function, customParams));
                
                if(sqlFunction == null)
                {
                    String functionName = function.getName();
                    
                    // Five function names are recognised. Any other name throws
                    // IllegalArgumentException before the put below, so a failed request leaves
                    // the cache unchanged.
                    if(functionName.equals("getTimeZoneGmtOffset"))
                    {
                        sqlFunction = new GetTimeZoneGmtOffset(function, functionName, this, 
                                domainInfoProvider, 
                                crmFieldInfoProvider, 
                                campaignDialSettings.getDialingTimezoneCfg(),
                                customParams);
                    }
                    else if(functionName.equals("getLastDisposition"))
                    {
                        sqlFunction = new GetLastDisposition(function, 3, functionName, this);
                    }
                    
                    else if(functionName.equals("getLastDispositionTime"))
                    {
                        sqlFunction = new GetLastDispositionTime(function, 3, functionName, this, domainInfoProvider::getDomainTz);
                    }
                    
                    else if(functionName.equals("getLastAttemptedNumberIndex"))
                    {
                        sqlFunction = new GetLastAttemptedNumberIndex(function, 3, functionName, this);
                    }
                    
                    else if(functionName.equals("getNumberOfDialAttempts"))
                    {
                        sqlFunction = new GetNumberOfDialAttempts(function, 3, functionName, this);
                    }
                    
                    else
                    {
                        throw new IllegalArgumentException("unknown function: " + function.getName());
                    }
                    // The stored key is built from a new QueryDbFunctionAlias and a HashMap copy
                    // of the custom parameters, so later changes to the caller's map do not alter
                    // the cached key.
                    dbFunctions.put(new Pair<QueryDbFunctionAlias, Map<CustomParamType,? extends CustomParam>>(new QueryDbFunctionAlias(function.getName(), function.getParameters()), new HashMap(customParams)), sqlFunction);
                }
                
                return sqlFunction;
            }
            
            /**
             * Keeps one CrmField per field id and type and chooses its class and aliases from the
             * table name, the restrictions and the data type. Unlike the other resolvers, it
             * queries the field provider before checking the cache.
             */
            private CrmField getCrmParameter(QueryCrmFieldAlias alias)
            {
                Long fieldId = alias.getFieldId();
                CRMFieldInfo fieldInfo = crmFieldInfoProvider.getCRMFieldInfoById(fieldId);
                // Cache key is the field id followed by the field type as text; id 7 with type 1
                // gives "71".
                String id = fieldId + "" + fieldInfo.getType();
                
                Collection<CRMFieldRestrictionValue> restrictions = fieldInfo.getRestrictions();
                CrmField field = crmFields.get(id);
                
                if (field == null)
                {
                    boolean includeIntoJoin = true;
                    String dbTableAlias;
                    boolean numbersTable;
                    
                    // Tables whose name contains "_data" are treated as data tables with alias "d"
                    // plus type and joined. All others are number tables with alias "n" plus type,
                    // kept out of the join, and given a "phone_data" select alias unless a set
                    // restriction or date type applies first.
                    if (fieldInfo.getTableName().contains("_data"))
                    {
                        dbTableAlias = "d" + fieldInfo.getType();
                        numbersTable = false;
                    }
                    else
                    {
                        dbTableAlias = "n" + fieldInfo.getType();
                        includeIntoJoin = false;
                        numbersTable = true;
                    }
                    
                    boolean isSetOrMultiSet = false;
                    
                    for (CRMFieldRestrictionValue restrictionValue : restrictions)
                    {
                        if (setRestrictions.contains(restrictionValue.getRestrictionType()))
                        {
                            isSetOrMultiSet = true;
                            break;
                        }
                    }
                    
                    if (isSetOrMultiSet)
                    {
                        // The select alias suffix is the map size before insertion. The first CRM
                        // field resolved gets data0 and the next data1 (or phone_data1), so
                        // aliases stay unique within this factory.
                        field = new CrmField(alias, fieldInfo, dbTableAlias, "data" + crmFields.size(), includeIntoJoin);
                    }
                    else if (fieldInfo.getDataType() == CRMFieldDataType.DATE ||
                             fieldInfo.getDataType() == CRMFieldDataType.TIME ||
                             fieldInfo.getDataType() == CRMFieldDataType.DATE_TIME)
                    {
                        field = new CrmDateTimeField(alias, fieldInfo, dbTableAlias, "data" + crmFields.size(), includeIntoJoin, domainInfoProvider::getDomainTz);
                    }                    
                    else
                    {
                        if (!numbersTable)
                        {
                            field = new CrmField(alias, fieldInfo, dbTableAlias, "data" + crmFields.size(), includeIntoJoin);
                        }
                        else
                        {
                            field = new CrmField(alias, fieldInfo, dbTableAlias, "phone_data" + crmFields.size(), includeIntoJoin);
                        }
                    }
                                
                    crmFields.put(id, field);
                }
                
                return field;
            }
        }
        
        /**
         * The visitor to detect number of GetTimeZoneGmtOffset functions in CrmFilters.
         * It is almost a stub, the only one goal here it to count function in query.
         */
        final static class GetGMTOffsetFunctionCounter implements QueryDbAliasVisitor
        {
            /**
             * Number of getTimeZoneGmtOffset calls found; it is final once the constructor
             * returns.
             */
            private int count = 0;

            /**
             * Counting happens in the constructor. The left value of every condition in every
             * filter is visited, and each getTimeZoneGmtOffset found adds one, so two conditions
             * using it give 2. Right values are not visited.
             */
            GetGMTOffsetFunctionCounter(Iterable<CrmFilter> crmFilters)
            {
                for (CrmFilter filter : crmFilters)
                {
                    for (CrmCriteriaCondition condition : filter.getConditions())
                    {
                        condition.leftValue.accept(this);
                    }
                }
            }

            public int getCount()
            {
                return count;
            }

            @Override
            public void visit(QueryDbFunctionAlias function)
            {
                // Matches the exact function name; the field-alias visits below contribute nothing
                // to the count.
                if(function.getName().equals("getTimeZoneGmtOffset"))
                {                    
                    ++count;
                }  
            }

            @Override
            public void visit(QueryCrmFieldAlias function)
            {
                
            }

            @Override
            public void visit(QueryMasterFieldAlias function)
            {
                
            }
        }

        /**
         * Only stores its arguments. Active record sets are added later through setActiveSets, and
         * every cache starts empty.
         */
        public RestrictionsImpl(DomainInfoProvider domainInfoProvider,
                                CampaignDialSettings campaignDS, 
                                CrmCriteriaQueryBuilder queryBuilder,
                                RestrictionsImplSelectDataFactory queryFieldFactory,
                                boolean doesCriteriaContainCrmOrMasterFields,
                                boolean isModifiedTimeFieldRequired,
                                boolean isStateFieldRequired,
                                boolean isZipFieldRequired,
                                List<CrmFilter> extendedStrategiesCrmFilters,
                                SearchSchema postcodeTz,
                                SearchSchema phoneIntTz,
                                SearchSchema phoneNpanxxTz,
                                SearchSchema regionTz,
                                SearchSchema phoneNpanxxRegion,
                                SearchSchema postcodeRegion,
                                boolean needToOptimazeLookupTzByNumber,
                                QueryAliasFactory queryAliasFactory,
                                CrmFieldInfoProvider crmFieldInfoProvider)
        {
            this.domainInfoProvider = domainInfoProvider;
            this.campaignDS = campaignDS;
            this.queryBuilder = queryBuilder;
            this.queryFieldFactory = queryFieldFactory;
            this.doesCriteriaContainCrmOrMasterFields = doesCriteriaContainCrmOrMasterFields;
            this.isModifiedTimeFieldRequired = isModifiedTimeFieldRequired;
            this.isStateFieldRequired = isStateFieldRequired;
            this.isZipFieldRequired = isZipFieldRequired;
            this.extendedStrategiesCrmFilters = extendedStrategiesCrmFilters;
            this.postcodeTz = postcodeTz;
            this.phoneIntTz = phoneIntTz;
            this.phoneNpanxxTz = phoneNpanxxTz;
            this.regionTz = regionTz;
            this.phoneNpanxxRegion = phoneNpanxxRegion;
            this.postcodeRegion = postcodeRegion;
            this.needToOptimazeLookupTzByNumber = needToOptimazeLookupTzByNumber;
            this.queryAliasFactory = queryAliasFactory;
            this.crmFieldInfoProvider = crmFieldInfoProvider;
        }

        CrmFieldInfoProvider getCrmFieldInfoProvider()
        {
            return crmFieldInfoProvider;
        }

        /**
         * Exposes the same factory instance used to build the extended-strategy filters and the
         * select aliases.
         */
        SqlQueryParameterFactory getSqlQueryParameterFactory()
        {
            return queryFieldFactory;
        }
        
        /**
         * Replaces any earlier sets. ActiveRecords keeps the given set references rather than
         * copies.
         */
        void setActiveSets(Set<Long> activeSet, Set<Long> remoteActiveSet)
        {
             activeRecords = new ActiveRecords(activeSet, remoteActiveSet); 
        }
        
        @Override
        public boolean checkInDnc()
        {
            return campaignDS.checkDncList();
        }

        /**
         * Asks queryBuilder for the join only on the first request for this key and flag
         * combination, and afterwards returns the stored string.
         */
        public String getJoinFragment(String strKey, boolean withoutSortJoin, boolean withExtCrmCriteria)
        {
            String joinFragmen = null;
            
            StrBool2Key key = new StrBool2Key(strKey, withoutSortJoin, withExtCrmCriteria);
            
            joinFragmen = cachedJoinFragments.get(key);
            if(joinFragmen == null)
            {
                joinFragmen = queryBuilder.getJoins(strKey, withoutSortJoin, withExtCrmCriteria);
                cachedJoinFragments.put(key, joinFragmen);
            }
            
            return joinFragmen;
        }

        /**
         * Same as the three-argument call with both flags false, and shares its cache entry.
         */
        public String getJoinFragment(String key)
        {
            return getJoinFragment(key, false, false);
        }

        @Override
        public int getMaximumDialAttempts()
        {
            return campaignDS.getMaxDialAttempts();
        }

        /**
         * Picks the ORDER BY text from the request type; for ASAP requests it also depends on the
         * campaign's ASAP order setting.
         */
        public String getOrderByForStateBasedQuery(int requestType)
        {
            // Redial and normal requests sort by consideration_time ascending.
            if(RecordState.REDIAL.hasId(requestType) || RecordState.NORMAL.hasId(requestType))
            {
                return " consideration_time"; 
            }
            else if(RecordState.ASAP.hasId(requestType))
            {
                // ASAP with FIFO sorts by state_change_time ascending and with LIFO descending.
                // Any other setting uses the criteria sort fragment, or "1" when that fragment is
                // empty; SQL reads ORDER BY 1 as the first select column.
                if(campaignDS.getAsapQueryOrder() == AsapQueryOrder.FIFO)
                {
                    return " state_change_time";
                }    
                else if(campaignDS.getAsapQueryOrder() == AsapQueryOrder.LIFO)
                {
                    return " state_change_time DESC";
                }else
                {
                    String fragment = queryBuilder.getSubSelectOrderByFragment();
                    return fragment.length() == 0 ? "1" : fragment;
                }    
            }    
            // Other request types get null, so callers must cope with having no ORDER BY.
            return null;
        }

        /**
         * Only NORMAL requests get an order: l.id when there are no sort conditions, otherwise the
         * criteria sort fragment. Every other type gets null.
         */
        public String getOrderByForListBasedQuery(int requestType)
        {
            if(RecordState.NORMAL.hasId(requestType))
            {
                return isOrderBySimple() ? "l.id" : queryBuilder.getSubSelectOrderByFragment();
            }    
            return null;
        }
        
        /**
         * NORMAL uses upload_id, or the union sort fragment when sort conditions exist. ASAP with
         * PROFILE order and sort conditions also uses the union fragment. Everything else,
         * including ASAP FIFO or LIFO and REDIAL, falls back to the state-based order, which may
         * be null.
         */
        @Override
        public String getOrderByForUnion(int requestType)
        {
            String fragment = null;
            if (RecordState.NORMAL.hasId(requestType))
            {
                fragment = isOrderBySimple() ? " upload_id " : queryBuilder.getUnionOrderByFragment();
            }
            else if (RecordState.ASAP.hasId(requestType)
                    && campaignDS.getAsapQueryOrder() == AsapQueryOrder.PROFILE
                    && !isOrderBySimple())
            {
                fragment = queryBuilder.getUnionOrderByFragment();
            }
            else
            {
                fragment = getOrderByForStateBasedQuery(requestType);
            }
            
            return fragment;
        }

        @Override
        public int getPhoneNumbersCount()
        {
            return 3;
        }

        /**
         * Defaults to the sort variant without null data.
         */
        public String getSelectSortFragment(int level)
        {
            return getSelectSortFragment(false, level);
        }   
        
        /**
         * Fragments are precomputed per level in QueryAliasFactory. The level must be mainLevel()
         * or topLevel(); any other value fails Guava's Verify, which throws.
         */
        public String getSelectSortFragment(boolean withNullData, int level)
        {
            return queryAliasFactory.selectSortFragment(withNullData, level);
        }   

        /**
         * Null when the alias factory was built without a state field; the zip accessors below
         * behave the same way for the zip field.
         */
        public String getSelectStateFragment(int level)
        {
            return queryAliasFactory.stateFieldSelectFragment(level);
        }   
        
        public String getStateFieldAlias(int level)
        {
            return queryAliasFactory.stateFieldAlias(level);
        }

        public String getSelectZipFragment(int level)
        {
            return queryAliasFactory.zipFieldSelectFragment(level);
        }   
        
        public String getZipFieldAlias(int level)
        {
            return queryAliasFactory.zipFieldAlias(level);
        }

        /**
         * Divides the settings value by 1000 using integer truncation, so 90500 becomes 90;
         * getStopDialTime does the same.
         */
        @Override
        public long getStartDialTime(int index)
        {
            return campaignDS.getStartDialTime(index) / 1000;
        }

        @Override
        public long getStopDialTime(int index)
        {
            return campaignDS.getStopDialTime(index) / 1000;
        }

        public String getWhereCondition(QueryFullContext queryFullContext)
        {
            return getWhereCondition(false, queryFullContext);
        }
        
        /**
         * Builds two parameter maps on each call: configuration parameters (timezone-by-number
         * replacement, geo version, cached geo metadata) and session parameters wrapping a new
         * QueryFunctionsBuilder for this context. It then asks queryBuilder for the criteria
         * fragment. A null or empty fragment gives "", otherwise "\n AND (...)", so the result can
         * be appended to an existing WHERE clause.
         */
        public String getWhereCondition(boolean isTzByNumberOptimized, QueryFullContext queryFullContext)
        {
            Map<CustomParamType, CustomParam> configurationParams = buildConfCustomParams(isTzByNumberOptimized,
                    queryFullContext.getGeoVersion(), queryFullContext.getGeoMeta());
            Map<CustomParamType, CustomParam> sessionCustomParams = buildSessionCustomParams(new QueryFunctionsBuilder(this, queryFullContext));
            
            String whereCond =  queryBuilder.getWhereCriteriaFragment(configurationParams, sessionCustomParams);
            
            return whereCond == null || whereCond.length() == 0? 
                           "" : "\n AND (" + whereCond + ")" ;
        }

        @Override
        public boolean isNumberEnabled(int index)
        {
            return campaignDS.isNumberEnabled(index);
        }

        /**
         * Ordering is simple when there are no CRM criteria or their sort condition list is null
         * or empty. getCRMCriteria may be called up to three times.
         */
        @Override
        public boolean isOrderBySimple()
        {
            return campaignDS.getCRMCriteria() == null || 
                   campaignDS.getCRMCriteria().getSortConditions() == null || 
                   campaignDS.getCRMCriteria().getSortConditions().size() == 0;
        }

        @Override
        public boolean useStateDialingRules()
        {
            return campaignDS.getDialingRulesCfg().isEnabled();
        }

        public CampaignDialSettings getCampaignDialSettings()
        {
            return campaignDS;
        }

        /**
         * Returns the base for the first list whose id matches, or 0 when none matches.
         */
        public long calculateUploadBaseByListId(long listId)
        {
            for(CampaignListState list : campaignDS.getCampaignLists())
                if(list.getListId() == listId)
                    return calcUploadBaseByListOrderId(list.getOrderId());
            return 0;
        }

        /**
         * Multiplies the list order id by 10^10, so order id 3 gives 30000000000. Order ids above
         * about 922 million overflow a long.
         */
        public static long calcUploadBaseByListOrderId(long orderId)
        {
            return orderId * 10000000000L;
        }
        
        public boolean doesCriteriaContainCrm() 
        {
            return doesCriteriaContainCrmOrMasterFields;
        }
        
        public String getSelectConditionFragment(int level)
        {
            return(queryAliasFactory.conditionFieldsSelectFragment(level));
        }

        public Set<QueryDbFieldAlias> getSelectConditionFields()
        {
            return queryBuilder.getConditionFields(true);
        }

        public Set<QueryDbFieldAlias> getSelectSortFields()
        {
            return queryBuilder.getSortFields();
        }

        @Override
        public boolean isTrainingMode()
        {
            return campaignDS.isTrainingMode();
        }

        /**
         * The pattern is fetched once. Each call formats it with the given table alias, so the
         * same pattern serves any alias.
         */
        public String getJoinFragmentSortField(String tableAlias)
        {
            if(cachedJoinForSortFieldAndList == null)
            {
                cachedJoinForSortFieldAndList = queryBuilder.getJoinForSortFieldTable();
            }
                                    
            String joinFrag = String.format(cachedJoinForSortFieldAndList, tableAlias);
            									
            return joinFrag;
        }
        
        /**
         * Built on the first call and then returned unchanged. It combines the master-table join
         * on l.crm_fk (flag false) with the criteria-field joins.
         */
        public String getJoinFragmentForCriteriaFieldsOnly()
        {
            if(cachedJoinForCriteriaFields == null)
            {
                cachedJoinForCriteriaFields = queryBuilder.getJoinForMasterTable("l.crm_fk", false) + queryBuilder.getJoinForCriteriaFields();
            } 
             
            return cachedJoinForCriteriaFields;
        }

        public String getSortFieldAlias()
        {
            return queryBuilder.getSortField(0).getFieldAlias();
        }
        
        public String getTableAliasOfSortField()
        {
            return queryBuilder.getSortField(0).getTableAlias();
        }

        public int getDefaultGmtOffset()
        {
            return CampaignEnvironment.DEFAULT_DIALING_TIME_ZONE.getRawOffset();
        }

        /**
         * A field counts as used when a main-level ANI select fragment exists; that fragment is
         * null whenever the builder received no mapped ANI field.
         */
        public boolean useContactFieldUsedAsAni()
        {
            return queryAliasFactory.mappedToAniFieldSelectFragment(0) != null;
        }

        public String getSelectAniMappingFragment(int level)
        {
            return queryAliasFactory.mappedToAniFieldSelectFragment(level);
        }
        
        /**
         * The same test for AMP fields: the main-level fragment is null exactly when the builder's
         * AMP parameter list is empty.
         */
        public boolean useAmpFields()
        {
            return queryAliasFactory.ampFieldsSelectFragment(0) != null;
        }

        public String getSelectAmpFieldsFragment(int level)
        {
            return queryAliasFactory.ampFieldsSelectFragment(level);
        }

        /**
         * The dialing-rules check counts a field only when the rules are enabled, while the
         * timezone check below has no enabled test. Both match by field name.
         */
        private static boolean isFieldUsedInDialingRuleCfg(CampaignDialSettings campaignDS, CRMFieldInfo checkedField)
        {
            DialingRulesCfg cfg = campaignDS.getDialingRulesCfg();
            return cfg.isEnabled() && cfg.getUsedDataFields().contains(checkedField.getName());
        }

        private static boolean isFieldUsedInDialingTZCfg(CampaignDialSettings campaignDS, CRMFieldInfo checkedField)
        {
            DialingTimezoneCfg cfg = campaignDS.getDialingTimezoneCfg();
            return cfg.getUsedDataFields().contains(checkedField.getName());
        }

        /**
         * With no mapped ANI field, nothing matches.
         */
        private static boolean isFieldUsedInAniMapping(CampaignDialSettings campaignDS, CRMFieldInfo checkedField)
        {
            CRMFieldInfo mappedAni = campaignDS.getMappedToAniField();
            return mappedAni != null && mappedAni.getName().equals(checkedField.getName());
        }

        public CRMFieldInfo getContactFieldUsedAsAni()
        {
            return getContactFieldUsedAsAni(campaignDS);
        }

        // the ANI field is not selected separately when dialing rules or timezone config already use it
        static CRMFieldInfo getContactFieldUsedAsAni(CampaignDialSettings campaignDS)
        {
            // Also returns null when no ANI field is mapped at all.
            CRMFieldInfo mappedAni = campaignDS.getMappedToAniField();
            if(mappedAni != null && (isFieldUsedInDialingRuleCfg(campaignDS, mappedAni) || 
                                     isFieldUsedInDialingTZCfg(campaignDS, mappedAni)))
                return null;
            
            return mappedAni;
        }

        public List<CRMFieldInfo> getContactFieldUsedAsAmpCrmFields()
        {
            return getContactFieldUsedAsAmpCrmFields(campaignDS);
        }

        // AMP fields already selected for dialing rules, timezone config or ANI mapping are skipped
        static List<CRMFieldInfo> getContactFieldUsedAsAmpCrmFields(CampaignDialSettings campaignDS)
        {
            // An empty set returns Collections.emptyList(). Otherwise a new list is built in the
            // set's iteration order, keeping only fields not used elsewhere.
            Set<CRMFieldInfo> ampCrmFields = campaignDS.getAmpCrmFields();
            if(ampCrmFields.isEmpty())
                return Collections.emptyList();
            
            List<CRMFieldInfo> requiredCrmFields = new ArrayList<>();
            for(CRMFieldInfo fieldInfo : ampCrmFields)
            {
                if(!isFieldUsedInDialingRuleCfg(campaignDS, fieldInfo) && 
                   !isFieldUsedInDialingTZCfg(campaignDS, fieldInfo) && 
                   !isFieldUsedInAniMapping(campaignDS, fieldInfo))
                {
                    requiredCrmFields.add(fieldInfo);
                }
            }
            return requiredCrmFields;
        }

                
        /**
         * Holds the local and remote active CRM id sets. Either may be null, and the methods treat
         * a null set like an empty one.
         */
        private static class ActiveRecords
        {
            private final Set<Long> activeSet;
            private final Set<Long> remoteActiveSet;
            
            ActiveRecords(Set<Long> activeSet, Set<Long> remoteActiveSet)
            {
                this.activeSet = activeSet;
                this.remoteActiveSet = remoteActiveSet;                
            }
            
            /**
             * Builds a parenthesized, comma-separated id list: {1,2} and {5} give "( 1,2,5 )",
             * both sets null give "()", and both sets empty give "(  )".
             */
            public String getActiveCrmFkFragment()
            {                
                if(activeSet == null && remoteActiveSet == null)
                    return "()";
                
                StringBuilder sb = new StringBuilder();
                
                sb.append("( ");
                // StringUtils.join returns null for a null set and "" for an empty one; isNotBlank
                // treats both as absent, so the joining comma is added only when both parts
                // contain ids.
                String activeSetString = StringUtils.join(activeSet, ',');
                String remoteActiveSetString = StringUtils.join(remoteActiveSet, ',');
                
                if(StringUtils.isNotBlank(activeSetString))
                    sb.append(activeSetString);

                if(StringUtils.isNotBlank(remoteActiveSetString))
                {
                    if(StringUtils.isNotBlank(activeSetString))
                        sb.append(',');
                    
                    sb.append(remoteActiveSetString);
                
                }
                sb.append(" )");
                
                return sb.toString();
            }
            
            public boolean isActiveCrmFkList()
            {
                // True when either set contains at least one id.
                return (activeSet != null && activeSet.size() > 0) || 
                           (remoteActiveSet != null && remoteActiveSet.size() > 0);
            }
            
            /**
             * Checks the local set first and the remote set only when the id was not found
             * locally.
             */
            public boolean isCrmIdInActiveSet(Long crmId)
            {                
                boolean result = false;
                
                if(activeSet != null)
                {
                    result  = result ||  activeSet.contains(crmId);
                }
                if(!result && remoteActiveSet != null)
                {
                    result  = result || remoteActiveSet.contains(crmId);
                }
                return result;
            }
        }
             
        @Override
        public String getActiveCrmFkFragment()
        {
            // "()" until setActiveSets has been called.
            if(activeRecords == null)
                return "()";
            
            return activeRecords.getActiveCrmFkFragment();
        }
        
        public boolean isCrmIdInActiveSet(long crmId)
        {                
            // The long is boxed for the set lookup. The result is false when no sets were given.
            if(activeRecords == null)
                return false;
            
            return activeRecords.isCrmIdInActiveSet(crmId);
        }

        @Override
        public boolean isActiveCrmFkList()
        {
            if(activeRecords == null)
                return false;
            
            return activeRecords.isActiveCrmFkList();
        }
        
        public boolean isModifiedTimeFieldRequired() { return isModifiedTimeFieldRequired; }
        
        /**
         * The master key expression is inserted verbatim into a correlated subselect, and the
         * result is cached per key string within each level.
         */
        public String getSelectFragmentForModifiedTimeField(String masterTableKey, int level)
        {
            return queryAliasFactory.selectFragmentForModifiedTimeField(level, masterTableKey);
        }
        
        public String getSelectFragmentForAllExtraCrmFields(String masterTableKey, int level)
        {
            return queryAliasFactory.selectFragmentForAllExtraCrmFields(level, masterTableKey);
        }

        public boolean isE164()
        {
            return domainInfoProvider.isE164NumberFormat();
        }
        
        public boolean isExtendedStrategy()
        {
            return getCampaignDialSettings().getDialMode() == CampaignDialMode.EXTENDED_STRATEGY;
        }
        
        /**
         * Builds one clause per dialing strategy, pairing each strategy with the filter at the
         * same position in extendedStrategiesCrmFilters, and ORs the clauses together. The filter
         * list needs at least as many entries as there are strategies, or the iterator throws
         * NoSuchElementException. Returns null when there are no strategies.
         */
        private String buildFilterForExtendedStrategy(
                CampaignStrategiesInf strategies, 
                long minInSec, long maxInSec,
                Map<CustomParamType,? extends CustomParam> configurationParams, 
                Map<CustomParamType,? extends CustomParam> sessionParams)
        {            
            if(strategies.getCampaignStrategies().size() > 0)
            {
                Iterator<CampaignStrategyInf> campaignStrategiesItr = strategies.getCampaignStrategies().iterator();
                Iterator<CrmFilter> crmFiltersItr = extendedStrategiesCrmFilters.iterator();
            
                StringBuilder result = new StringBuilder("(");
            
                while(campaignStrategiesItr.hasNext())
                {
                    // Each strategy's start-after time shifts the time_added window back: bounds
                    // 100000 and 200000 with a start-after of 30000 give "l.time_added BETWEEN
                    // 70000 AND 170000".
                    long timeout = campaignStrategiesItr.next().getStartAfterTime();
                    CrmFilter filter = crmFiltersItr.next();
                
                    String conditionStatment = CrmCriteriaQueryBuilderUtils.getWhereFragmentForFilter(filter, queryFieldFactory, configurationParams, sessionParams);
                
                    result.append("(");
                
                    // A strategy whose filter yields no condition is limited only by its time
                    // window.
                    if(conditionStatment != null && conditionStatment.length() > 0)
                    {
                        result.append("(").append(conditionStatment).append(") AND ");
                    }
                
                    result.append(" l.time_added BETWEEN ").append(minInSec - timeout).
                    append(" AND ").append(maxInSec - timeout).append(" )");
                
                    // " OR " is added only between strategies, so two strategies produce "((...)
                    // OR (...))".
                    if(campaignStrategiesItr.hasNext())
                    {
                        result.append(" OR ");
                    }
                }
                result.append(")");
            
                return result.toString();
            }
            return null;
        }
        
        /**
         * Multiplies the window bounds by 1000 before building, so 100 and 200 become 100000 and
         * 200000. The parameter maps are built the same way as in getWhereCondition.
         */
        public String getFilterForExtendedStrategy(long minInSec, long maxInSec, boolean isTzByNumberOptimized, QueryFullContext queryFullContext)
        {
            Map<CustomParamType,? extends CustomParam> configurationParams = 
                    buildConfCustomParams(isTzByNumberOptimized, queryFullContext.getGeoVersion(), queryFullContext.getGeoMeta());
            Map<CustomParamType,? extends CustomParam> sessionCustomParams =
                    buildSessionCustomParams(new QueryFunctionsBuilder(this, queryFullContext));
            
            return buildFilterForExtendedStrategy(
                    campaignDS.getDialingStrategies(), 
                    minInSec * 1000, 
                    maxInSec * 1000,
                    configurationParams,
                    sessionCustomParams
                    );
        }

        public boolean isStateFieldRequired()
        {
            return isStateFieldRequired;
        }

        public boolean isZipFieldRequired()
        {
            return isZipFieldRequired;
        }

        public String getDefaultTimezoneName()
        {
            // In the IANA database, Etc zones invert the sign, so "Etc/GMT+8" is eight hours
            // behind UTC.
            return "Etc/GMT+8";
        }
        
        /**
         * Region lookups apply only when dialing rules are enabled, and each of these three
         * methods tests for one rule mode, so at most one of them is true.
         */
        public boolean findRegionByState()
        {
            return campaignDS.getDialingRulesCfg().isEnabled() && 
                    campaignDS.getDialingRulesCfg().getMode() == StateDialingRule.REGION;
        }

        public boolean findRegionByStateAndPhone()
        {
            return campaignDS.getDialingRulesCfg().isEnabled() && 
                    campaignDS.getDialingRulesCfg().getMode() == StateDialingRule.REGION_THEN_PHONE_NUMBER;
        }

        public boolean findRegionByStateAndZip()
        {
            return campaignDS.getDialingRulesCfg().isEnabled() && 
                    campaignDS.getDialingRulesCfg().getMode() == StateDialingRule.REGION_THEN_POSTCODE;
        }
        
        public boolean findTzByPostcodeThenNumber()
        {
            // The timezone lookup checks test only the timezone config mode and have no enabled
            // flag; again, at most one is true.
            return campaignDS.getDialingTimezoneCfg().getMode() == TimeZoneAssignment.POSTCODE_THEN_PHONE_NUMBER; 
        }

        public boolean findTzByNumber()
        {
            return campaignDS.getDialingTimezoneCfg().getMode() == TimeZoneAssignment.PHONE_NUMBER;
        }

        public boolean findTzByRegionThenNumber()
        {
            return campaignDS.getDialingTimezoneCfg().getMode() == TimeZoneAssignment.REGION_THEN_PHONE_NUMBER;
        }

        public SearchSchema getPhoneIntTzSearchTable()
        {
            return phoneIntTz;
        }

        public SearchSchema getRegionTzSearchTable()
        {
            return regionTz;
        }

        public SearchSchema getPostcodeTzSearchTable()
        {
            return postcodeTz;
        }

        public SearchSchema getPhoneNpanxxTzSearchTable()
        {
            return phoneNpanxxTz;
        }

        public SearchSchema getPhoneNpanxxRegionSearchTable()
        {
            return phoneNpanxxRegion;
        }

        public SearchSchema getPostcodeRegionSearchTable()
        {
            return postcodeRegion;
        }

        public String getTimezoneDefinitionTableName()
        {
            return "olson_tz_def";
        }

        public long getGeoSearchUndefinedVersion()
        {
            return 0L;
        }

        public String getTzSearchMetaTable()
        {
            // getTzSearchMetaTable also picks which metadata entry buildConfCustomParams passes as
            // CACHED_GEO_META.
            return "tz_search_metadata";
        }

        public String getRegionSearchMetaTable()
        {
            return "region_search_metadata";
        }

        /**
         * Renders the prefix check as "1" or "0" for template output and has the same precondition
         * as isPrefixExistInMeta.
         */
        @VelocityCallback
        public String evalMeta(SearchSchema schema, 
                Map<String, Map<Long, Set<Integer>>> metaInfo, 
                Long version, int prefixLen)
        {
            return isPrefixExistInMeta(schema, metaInfo, version, prefixLen) ? "1" : "0";
        }

        /**
         * False for null or empty metadata; otherwise true when an entry exists for the schema's
         * meta table.
         */
        @VelocityCallback
        public boolean isMetaCached(SearchSchema schema, Map<String, Map<Long, Set<Integer>>> metaInfo)
        {
            return metaInfo == null || metaInfo.isEmpty() ? false : metaInfo.get(schema.metaTable()) != null;
        }

        /**
         * metaInfo maps a meta table name to versions and their prefix ids. The schema's meta
         * table must have an entry, as isMetaCached checks, otherwise the first get returns null
         * and the second throws NullPointerException. A missing version gives false; otherwise the
         * schema's id for the prefix length is looked up.
         */
        @VelocityCallback
        public boolean isPrefixExistInMeta(SearchSchema schema, Map<String, Map<Long, Set<Integer>>> metaInfo, Long version, Integer prefixLen)
        {
            Set<Integer> ids = metaInfo.get(schema.metaTable()).get(version);
            return ids != null ? ids.contains(schema.getPrefixDbId(prefixLen)) : false;
        }

        public Long getDomainId()
        {
            return domainInfoProvider.getDomainId();
        }

        @VelocityCallback
        public Long getProviderId()
        {
            return domainInfoProvider.getProviderId();
        }

        @VelocityCallback
        public Long getPartitionId()
        {
            return domainInfoProvider.getPartitionId();
        }
        
        /**
         * Builds "_n" plus the index plus "_tzDef", so index 2 gives "_n2_tzDef".
         */
        @VelocityCallback
        public String buildTzByNumberDefTableAlias(int numberIndex)
        {
            return buildTzByNumberDefTableAlias(Integer.toString(numberIndex));
        }
        
        private String buildTzByNumberDefTableAlias(String numberIndex)
        {
            return new StringBuilder(QueryAliasFactory.tzByNumberJoinNumberTableAliasPrefix).append(numberIndex).append("_tzDef").toString();
        }

        /**
         * The geo version is always set. REPLACE_TZ_BY_NUMBER is added only when optimized, with
         * an alias that keeps the literal ${numberIndexHere} text in place of an index
         * ("_n${numberIndexHere}_tzDef"). CACHED_GEO_META is added only for non-null geoMeta and
         * carries only its tz_search_metadata entry, which may itself be null.
         */
        private Map<CustomParamType,CustomParam> buildConfCustomParams(boolean isTzByNumberOptimized, long geoVersion, Map<String, Map<Long, Set<Integer>>> geoMeta)
        {
            Map<CustomParamType,CustomParam> customParams = new HashMap<>();
        
            if (isTzByNumberOptimized)
            {
                customParams.put(CustomParamType.REPLACE_TZ_BY_NUMBER,new GetTimeZoneGmtOffset.ReplaceTzByNumberParam(buildTzByNumberDefTableAlias("${numberIndexHere}")));
            }
            
            customParams.put(CustomParamType.SET_GEO_VERSION,    new GetTimeZoneGmtOffset.CurrGeoVersion(geoVersion));
            
            if (geoMeta != null)
            {
                customParams.put(CustomParamType.CACHED_GEO_META, new GetTimeZoneGmtOffset.CachedGeoMeta(
                                 geoVersion, geoMeta.get(getTzSearchMetaTable())));
            }
            return customParams;
        }
        
        private Map<CustomParamType,CustomParam> buildSessionCustomParams(QueryFunctionsBuilder queryFunctions)
        {
            // Builds a fresh map on each call, holding the QueryFunctionsBuilder for one query
            // context under QUERY_FUNCTIONS.
            Map<CustomParamType,CustomParam> customParams = new HashMap<>();
            customParams.put(CustomParamType.QUERY_FUNCTIONS, new SimpleCustomParam<QueryFunctionsBuilder>(queryFunctions, true));        
                    
            return customParams;
        }
        
        public boolean needToOptimizeLookupTzByNumber()
        {
            return needToOptimazeLookupTzByNumber;
        }
        
        /**
         * Resolves the field through queryFieldFactory. A field not seen before is registered
         * there and takes the next dataN index, which affects the aliases of fields resolved after
         * it.
         */
        public String getCrmDataFieldSelectAlias(long crmFieldId, int level)
        {
            return QueryAliasFactory.getCrmDataFieldSelectAlias(queryFieldFactory.getCrmParameter(new QueryCrmFieldAlias(crmFieldId)), level);
        }
        
        public String getCrmNumberFieldSelectAlias(long crmFieldId, int level)
        {
            return QueryAliasFactory.getCrmNumberFieldSelectAlias(queryFieldFactory.getCrmParameter(new QueryCrmFieldAlias(crmFieldId)), level);
        }

        /**
         * The master field is cached by id in the factory, so repeated calls return the same
         * select alias.
         */
        public String getMasterFieldSelectAlias(long masterFieldId, int level)
        {
            return QueryAliasFactory.getMasterFieldSelectAlias(queryFieldFactory.getMasterField(new QueryMasterFieldAlias(masterFieldId)), level);
        }

        public QueryAliasFactory getQueryAliasFactory()
        {
            return queryAliasFactory;
        }

        /**
         *  Use this factory to generate unique query aliases
         *
         *  Many query aliases would have corresponding level versions differemtiated by 'wrap_' prefix.
         *  The idea is not to mix aliases variations.
         *  Tas is done for aliases capable of participating in Union operation and the application
         *  is in chain of select statements (select from (select from..)). Application of aliases
         *  on several levels withot generating unique names helps with Union operation..
         */
        public final static class QueryAliasFactory
        {
            /**
             *  Alias of campaign_list table
             *  The returned value is not affected by a level.
             */
            public  final static String normalQueueListTableAlias = "l";

            /**
             *  Alias of campaign_list table within tzByNumber query
             */
            private final static String tzByNumberJoinListTableAlias = "_" + normalQueueListTableAlias;

            /**
             *  Prefix of names of all number tables
             */
            private final static String numberTableAliasPrefix = "n";

            /**
             *  Prefix of names of all number tables within tzByNumber query
             */
            private final static String tzByNumberJoinNumberTableAliasPrefix = "_" + numberTableAliasPrefix;

            /**
             *  Prefix of names of all data tables
             */
            private final static String dataTableAliasPrefix = "d";

            /**
             * Level numbers also set the number of "wrap_" prefixes added by applyLevel, so
             * top-level aliases get exactly one prefix.
             */
            private final static int MAIN_SELECT = 0;
            private final static int TOP_SELECT  = 1;                        

            /**
             * Query aliases are used differently on two major levels:
             * -- main select statement -- main_level
             * -- select statement which obtains state/postcode and select from the main select statement -- top_level 
             */

            /**
             * Top level entities
             */
            private final static String TOP_TABLE_ALIAS = "wTbl";

            /**
             * Different aliases are used at different levels.
             * For example the number state table is referenced as "ns2" on <mainLevel>,
             * while on <topLevel> the same data is referenced through the 'wTbl' table alias.
             */
            private final static class QueryAliasCache
            {                                
                /**
                 * The alias and fragment fields stay null when the builder received no such field.
                 */
                private final String stateFieldSelectFragment;
                private final String stateFieldAlias;
                private final String zipFieldSelectFragment;
                private final String zipFieldAlias;
                private final String mappedToAniFieldSelectFragment;
                private final String ampFieldsSelectFragment;
                
                /**
                 * Index 0 holds the variant with null data and index 1 the variant without; see
                 * getSortFieldsCacheIndex.
                 */
                private final String[] cachedSortFieldsSelectFragment = new String[2];

                /**
                 * Each condition field's fragment is added with a leading ", "; with no condition
                 * fields this is "".
                 */
                private final String cachedConditionFieldsSelectFragment;
                
                /**
                 * Filled lazily, one entry per master table key; the extra-CRM map below works the
                 * same way.
                 */
                private final HashMap<String, String> cachedSelectFragmentForModifiedTimeField = new HashMap<>();
                private final MasterField modifiedTimeField;
                private final int queryLevel;
                private final List<CrmField> extraCrmFields;
                private final Map<String, String> cachedSelectFragmentForExtraCrmFields = new HashMap<>();

                /**
                 * Computes every fixed fragment for one level up front; the modified-time and
                 * extra-CRM fragments depend on a master key and are built on demand. sortFields,
                 * conditionFields and ampFields must be non-null, since all three are iterated or
                 * tested here.
                 */
                private QueryAliasCache(final int level, 
                        SqlQueryParameter stateField, SqlQueryParameter zipField, SqlQueryParameter mappedToAniField, 
                        List<CrmField> sortFields, List<SqlQueryParameter> conditionFields, 
                        MasterField modifiedTimeField, List<SqlQueryParameter> ampFields, List<CrmField> extraCrmFields)
                {
                    queryLevel = level;
                    
                    if(stateField != null)
                    {
                        stateFieldAlias = fieldAlias(stateField, level);
                        stateFieldSelectFragment = selectFragment(stateField, level);
                    }else
                    {
                        stateFieldAlias = null;
                        stateFieldSelectFragment = null;
                    }
                    
                    if(zipField != null)
                    {
                        zipFieldAlias = fieldAlias(zipField, level);
                        zipFieldSelectFragment = selectFragment(zipField, level);
                    }else
                    {
                        zipFieldAlias = null;
                        zipFieldSelectFragment = null;
                    }
                    // The ANI field gets only a select fragment, no separate alias.
                    if (mappedToAniField != null)
                    {                        
                        mappedToAniFieldSelectFragment = selectFragment(mappedToAniField, level);
                    }
                    else
                    {
                        mappedToAniFieldSelectFragment = null;
                    }
                    
                    // An empty AMP list gives null rather than "", which is what useAmpFields
                    // tests. Each entry gets a leading ", " so the fragment can follow other
                    // select items.
                    if (!ampFields.isEmpty())
                    {
                        StringBuilder selectFragment = new StringBuilder();
                        
                        for (SqlQueryParameter field : ampFields)
                        {
                            selectFragment.append(", ").append(selectFragment(field, level));
                        }
                        ampFieldsSelectFragment = selectFragment.toString();
                    }
                    else
                    {
                        ampFieldsSelectFragment = null;
                    }
                
                    StringBuilder selectFragment = new StringBuilder();
                    
                    for (SqlQueryParameter field : conditionFields)
                    {
                        selectFragment.append(", ").append(selectFragment(field, level));
                    }
                    cachedConditionFieldsSelectFragment = selectFragment.toString(); 
                    
                    //build cachedSortFieldsSelectFragment
                    {                   
                        // Both sort variants are built now. At TOP_SELECT the withNullData flag is
                        // ignored, so both entries hold the same text.
                        boolean withNullData = true;
                        final int indx = getSortFieldsCacheIndex(withNullData);
                        selectFragment = new StringBuilder();
                        
                        for(CrmField field : sortFields)
                        {
                            selectFragment.append(", ").append(selectFragmentWithNullData(field, withNullData, level));
                        }
                        
                        cachedSortFieldsSelectFragment[indx] = selectFragment.toString();
                    }
                    {  
                        boolean withNullData = false;
                        final int indx = getSortFieldsCacheIndex(withNullData);
                        selectFragment = new StringBuilder();
                        
                        for(CrmField field : sortFields)
                        {
                            selectFragment.append(", ").append(selectFragmentWithNullData(field, withNullData, level));
                        }
                        
                        cachedSortFieldsSelectFragment[indx] = selectFragment.toString();
                    }
                    
                    this.modifiedTimeField = modifiedTimeField;
                    this.extraCrmFields = extraCrmFields;
                }
                
                /**
                 * At MAIN_SELECT the field's own alias; at TOP_SELECT the column of the wrapped
                 * table, such as "wTbl.data0". Any other level fails Verify, which throws, so the
                 * null return is never reached.
                 */
                private static String fieldAlias(SqlQueryParameter field, int level)
                {
                    if (level == MAIN_SELECT)
                    {
                        return field.getFieldAlias();
                    }
                    else if (level == TOP_SELECT)
                    {
                        return TOP_TABLE_ALIAS + "." + field.getSelectAlias();
                    }
                    else
                    {
                        Verify.verify(false);
                        return null;
                    }
                }
                
                /**
                 * At TOP_SELECT it re-exports the wrapped column under a level-prefixed name, so
                 * select alias data0 gives "wTbl.data0 AS wrap_data0".
                 */
                private static String selectFragment(SqlQueryParameter field, int level)
                {
                    if(level == MAIN_SELECT)
                    {
                        return field.getSelectFragment();
                    }
                    else if(level == TOP_SELECT)
                    {
                        return TOP_TABLE_ALIAS + "." + field.getSelectAlias() + " AS " + alias(field.getSelectAlias(), level);
                    }
                    else
                    {
                        Verify.verify(false);
                        return null;
                    }
                }
                
                /**
                 * Only the main level distinguishes the null-data variant; the top level reuses
                 * the plain fragment.
                 */
                private static String selectFragmentWithNullData(CrmField field, boolean withNullData, int level)
                {
                    if(level == MAIN_SELECT)
                    {
                        return field.getSelectFragment(withNullData);
                    }
                    else if(level == TOP_SELECT)
                    {
                        return selectFragment(field, level);
                    }
                    else
                    {
                        Verify.verify(false);
                        return null;
                    }
                }
                
                /**
                 * Produces ", ( SELECT <alias> FROM <table> AS <tAlias> WHERE <masterKey> =
                 * <tAlias>.id ) AS <levelled select alias> " and caches it per master key.
                 * modifiedTimeField must have been set on the builder.
                 */
                public String selectFragmentForModifiedTimeField(String masterTableKey)
                {
                    String selectFragment = cachedSelectFragmentForModifiedTimeField.get(masterTableKey);
                    if(selectFragment == null)
                    {
                        StringBuilder builder = new StringBuilder(", ");
                        
                        builder.append(" ( SELECT ").append(modifiedTimeField.getFieldAlias())
                                .append(" FROM ").append(modifiedTimeField.getTableName())
                                .append(" AS ").append(modifiedTimeField.getTableAlias())
                                .append(" WHERE ").append(masterTableKey)
                                .append(" = ").append(modifiedTimeField.getTableAlias())
                                .append(".id ) AS ").append(alias(modifiedTimeField.getSelectAlias(), queryLevel))
                                .append(" ");
                        selectFragment = builder.toString();
                        cachedSelectFragmentForModifiedTimeField.put(masterTableKey, selectFragment);
                    }
                    return selectFragment;
                }
                
                /**
                 * Builds one correlated subselect per extra CRM field, matching the field's type
                 * and the master key against crm_fk; an empty list caches "". extraCrmFields must
                 * have been set on the builder.
                 */
                public String selectFragmentForAllExtraCrmFields(String masterTableKey)
                {
                    String selectFragment = cachedSelectFragmentForExtraCrmFields.get(masterTableKey);
                    if(selectFragment == null)
                    {
                        StringBuilder builder = new StringBuilder();
                        
                        for(CrmField crmField : extraCrmFields)
                        {
                            builder.append(", ( SELECT ").append(crmField.getFieldAlias())
                            .append(" FROM ").append(crmField.getTableName())
                            .append(" AS ").append(crmField.getTableAlias())
                            .append(" WHERE ").append(crmField.getTableAlias())
                            .append(".type = ").append(crmField.getFieldType())
                            .append(" AND ").append(masterTableKey)
                            .append(" = ").append(crmField.getTableAlias())
                            .append(".crm_fk) AS ")
                            .append(alias(crmField.getSelectAlias(), queryLevel))
                            .append(" ");
                        }
                        selectFragment = builder.toString();
                        cachedSelectFragmentForExtraCrmFields.put(masterTableKey, selectFragment);
                    }
                    return selectFragment;
                }
                
                /**
                 * Returns the text built in the constructor for the requested variant.
                 */
                public String cachedSortFieldsSelectFragment(boolean withNullData)
                {
                    final int indx = getSortFieldsCacheIndex(withNullData);
                if(cachedSortFieldsSelectFragment[indx] == null)
                    cachedSortFieldsSelectFragment[indx] = cachedSortFieldsSelectFragment[indx];
                    
                    return cachedSortFieldsSelectFragment[indx];
                }                
            }
             
            /**
             * Both caches are built from the same inputs in the constructor; cache(level) picks
             * between them.
             */
            private final QueryAliasCache topCache ;
            private final QueryAliasCache mainCache;
            
            /**
             * sortFields and conditionFields must be set before build, because the cache
             * constructors iterate them. ampQueryParams defaults to an empty list and every other
             * field to null.
             */
            static final class QueryAliasFactoryBuilder
            {
                private SqlQueryParameter stateField;
                private SqlQueryParameter zipField;
                private SqlQueryParameter mappedToAniField;
                private List<SqlQueryParameter> ampQueryParams;
                private List<CrmField> sortFields;
                private List<SqlQueryParameter> conditionFields;
                private MasterField modifiedTimeField;
                private List<CrmField> extraCrmFields;
                
                QueryAliasFactoryBuilder()
                {
                    ampQueryParams = Collections.<SqlQueryParameter>emptyList();
                }
                
                void stateField(SqlQueryParameter val)
                {
                    stateField = val;
                }

                void zipField(SqlQueryParameter val)
                {
                    zipField = val;
                }

                void mappedToAniField(SqlQueryParameter val)
                {
                    mappedToAniField = val;
                }

                void ampQueryParams(List<SqlQueryParameter> val)
                {
                    ampQueryParams = val;
                }

                void sortFields(List<CrmField> val)
                {
                    sortFields = val;
                }

                void conditionFields(List<SqlQueryParameter> val)
                {
                    conditionFields = val;
                }

                void modifiedTimeField(MasterField val)
                {
                    modifiedTimeField = val;
                }

                void extraCrmFields(List<CrmField> val)
                {
                    extraCrmFields = val;
                }

                public QueryAliasFactory build()
                {
                    return new QueryAliasFactory(stateField, zipField, mappedToAniField, sortFields, conditionFields, modifiedTimeField, ampQueryParams, extraCrmFields);
                }
            }
            
            public static QueryAliasFactoryBuilder builder()
            {
                return new QueryAliasFactoryBuilder();
            }
            
            private QueryAliasFactory(
                    SqlQueryParameter stateField, SqlQueryParameter zipField, SqlQueryParameter mappedToAniField, 
                    List<CrmField> sortFields, List<SqlQueryParameter> conditionFields, 
                    MasterField modifiedTimeField, List<SqlQueryParameter> ampQueryParams, List<CrmField> extraCrmFields)
            {                
                // Neither cache reads the other, so the order in which they are built does not
                // affect the results.
                topCache = new QueryAliasCache(TOP_SELECT, 
                        stateField, zipField, mappedToAniField, 
                        sortFields, conditionFields, modifiedTimeField, ampQueryParams, extraCrmFields);
                
                mainCache = new QueryAliasCache(MAIN_SELECT, 
                        stateField, zipField, mappedToAniField, 
                        sortFields, conditionFields, modifiedTimeField, ampQueryParams, extraCrmFields);
            }
            
            /**
             * Maps 0 to the main cache and 1 to the top cache; any other value fails Verify.
             */
            private QueryAliasCache cache(int level)
            {
                if (level == MAIN_SELECT)
                {
                    return mainCache;
                }
                else if (level == TOP_SELECT)
                {
                    return topCache;
                }
                else
                {
                    Verify.verify(false);
                    return null;
                }
            }

            
            public static String getTopTableAlias()
            {
                return TOP_TABLE_ALIAS;
            }
            
            public static int topLevel()
            {
                return TOP_SELECT;
            }
            
            public static int mainLevel()
            {
                return MAIN_SELECT;
            }

            /**
             * The main level uses "ns" plus the number index, the same table alias
             * getCampaignStateParameter gives number-state fields; the top level reads everything
             * from wTbl.
             */
            public static String getNumberStateTableAlias(int indx, int queryLevel)
            {
                if(queryLevel == MAIN_SELECT)
                {
                    return "ns" + indx;
                }
                else if(queryLevel == TOP_SELECT)
                {
                    return TOP_TABLE_ALIAS;
                }
                else
                {
                    Verify.verify(false);
                    return null;
                }
            }
            
            public String getNormalQueueListTableAlias()
            {
                return normalQueueListTableAlias;
            }

            public String getTzByNumberJoinListTableAlias()
            {
                return tzByNumberJoinListTableAlias;
            }

            public String getNumberTableAliasPrefix()
            {
                return numberTableAliasPrefix;
            }

            public String getTzByNumberJoinNumberTableAliasPrefix()
            {
                return tzByNumberJoinNumberTableAliasPrefix;
            }
            
            public static String column(final String name, int level)
            {
                if (level == MAIN_SELECT)
                {
                    return name;
                }
                else if (level == TOP_SELECT)
                {
                    return alias(name, 0);
                }
                else
                {
                    Verify.verify(false);
                    return null;
                }
            }
            
            public static String column(final String name, int indx, int level)
            {
                if (level == MAIN_SELECT)
                {
                    return name;
                }
                else if (level == TOP_SELECT)
                {
                    return alias(name, indx, 0);
                }
                else
                {
                    Verify.verify(false);
                    return null;
                }
            }
            
            /**
             *  NOTE!!! It is client responsibility to apply 'appropriate' level
             */
            public static String alias(final String name, int level)
            {
                // Accepts only levels 0 and 1, although applyLevel handles other values;
                // alias("data0", 1) gives "wrap_data0".
                if ((level == MAIN_SELECT)  || (level == TOP_SELECT))
                {
                    return applyLevel(name, level);
                }
                else
                {
                    Verify.verify(false);
                    return null;
                }
            }
            
            /**
             *  NOTE!!! It is client responsibility to apply 'appropriate' level
             */
            public static String alias(final String name, int indx, int level)
            {
                // Appends the index before applying the level, so alias("number", 2, 1) gives
                // "wrap_number2".
                return alias(name + indx, level);
            }

            /**
             * The main level returns the factory's "master_" select alias unchanged; the top level
             * adds the "wrap_" prefix.
             */
            public static String getMasterFieldSelectAlias(MasterField field, int level)
            {
                if (level == MAIN_SELECT)
                {
                    return field.getSelectAlias(); // master date time field select alias
                }
                else if (level == TOP_SELECT)
                {
                    return alias(field.getSelectAlias(), level);
                }
                else
                {
                    Verify.verify(false);
                }
                return null;
            }
            
            public static String getCrmDataFieldSelectAlias(CrmField field, int level)
            {
                if (level == MAIN_SELECT)
                {
                    return field.getSelectAlias(); // crm data field select alias
                }
                else if (level == TOP_SELECT)
                {
                    //NOTE: aliases must differ from main crm field select alias to make data fields filterable in a top query
                    return alias(field.getSelectAlias(), level);
                }
                else
                {
                    Verify.verify(false);
                }
                return null;
            }

            /**
             * Built from the field type rather than the select alias: type 2 gives "number2" on
             * the main level and "wrap_number2" on the top level.
             */
            public static String getCrmNumberFieldSelectAlias(CrmField field, int level)
            {
                if (level == MAIN_SELECT)
                {
                    return "number" + field.getFieldType();
                }
                else if (level == TOP_SELECT)
                {
                    return alias("number" + field.getFieldType(), level);
                }
                else
                {
                    Verify.verify(false);
                }
                return null;
            }

            /**
             * At MAIN_SELECT the given list itself is returned; other levels get a new list with
             * each alias transformed.
             */
            private static List<String> applyLevel(List<String> aliases, int level)
            {
                if (level == MAIN_SELECT)
                {
                    return aliases;
                }
                ArrayList<String> result = new ArrayList<>();
                
                for (String alias : aliases)
                {
                    result.add(applyLevel(alias, level));
                }
                
                return result;
            }
            
            /**
             * @param level - positive values add 'wrap_' prefixes, negative values add '_down' suffixes
             */
            private static String applyLevel(String alias, int level)
            {
                // For example, level 2 gives "wrap_wrap_" plus the alias, and level -1 gives the
                // alias plus "_down".
                if(level == MAIN_SELECT)
                {
                    return alias;
                }
                else if(level > MAIN_SELECT)
                {
                    return Strings.repeat("wrap_", level) + alias;
                }
                else
                {
                    return alias + Strings.repeat("_down", -level);
                }
            }
            
            private static final int getSortFieldsCacheIndex(boolean withNullData)
            {
                return withNullData? 0 : 1;
            }
            
            /**
             * Each accessor returns the value precomputed in the cache for that level and can be
             * null when the builder lacked that field.
             */
            public String stateFieldSelectFragment(int level)
            {
                return cache(level).stateFieldSelectFragment;
            }

            public String stateFieldAlias(int level)
            {
                return cache(level).stateFieldAlias;
            }

            public String zipFieldSelectFragment(int level)
            {
                return cache(level).zipFieldSelectFragment;
            }

            public String zipFieldAlias(int level)
            {
                return cache(level).zipFieldAlias;
            }
            
            public String mappedToAniFieldSelectFragment(int level)
            {
                return cache(level).mappedToAniFieldSelectFragment;
            }

            public String ampFieldsSelectFragment(int level)
            {
                return cache(level).ampFieldsSelectFragment;
            }
            
            public String selectFragmentForModifiedTimeField(int level, String masterTableKey)
            {
                return cache(level).selectFragmentForModifiedTimeField(masterTableKey);
            }
            
            public String conditionFieldsSelectFragment(int level)
            {
                return cache(level).cachedConditionFieldsSelectFragment;
            }
            
            public String selectSortFragment(boolean withNullData, int level)
            {
                return cache(level).cachedSortFieldsSelectFragment(withNullData);
            }        
            
            public String selectFragmentForAllExtraCrmFields(int level, String masterTableKey)
            {
                return cache(level).selectFragmentForAllExtraCrmFields(masterTableKey);
            }
        }

        /**
         *  Marks methods called back by Velocity during template rendering.
         */
        @Target(ElementType.METHOD)
        @Retention(RetentionPolicy.SOURCE)
        public static @interface VelocityCallback {}
}
