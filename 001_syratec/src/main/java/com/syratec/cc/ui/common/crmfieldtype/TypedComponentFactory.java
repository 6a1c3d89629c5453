package com.syratec.cc.ui.common.crmfieldtype;

import com.syratec.cc.datatype.common.DataTypeUtils;
import com.syratec.cc.datatype.common.StringComponentType;
import com.syratec.cc.datatype.common.formatter.Formatter;
import com.syratec.cc.datatype.common.formatter.FormatterFactory;
import com.syratec.cc.datatype.common.formatter.NumberFormatter;
import com.syratec.cc.datatype.common.formatter.PhoneFormatter;
import com.syratec.cc.datatype.common.formatter.SetItem;
import com.syratec.cc.datatype.common.formatter.StringFormatter;
import com.syratec.cc.interfaces.CRMFieldRestrictionType;
import com.syratec.cc.interfaces.CRMFieldRestrictionValue;
import com.syratec.cc.interfaces.CurrencyType;
import com.syratec.cc.interfaces.FieldViewType;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.ui.Utils;
import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.ui.DatePanel;
import com.syratec.util.Logger;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Factory of {@link TypedComponent} objects.
 */
public class TypedComponentFactory {
    
    /**
     * Static component modes.
     */
    public enum ComponentMode {
        /** Regular component. */
        NONE,
        
        /** Component that allows wild character. */
        COMPONENT_ALLOW_WILD_CHARACTER,

        /** Regular component but ignores display format. */
        IGNORE_DISPLAY_FORMAT,
    }
    
    private static final Logger LOG = new Logger(TypedComponentFactory.class);
    // types of views suitable for set and multi types
    private static final Collection<FieldViewType> SET_VIEW_TYPES = Arrays.asList(
            FieldViewType.COMBOBOX, FieldViewType.LIST, FieldViewType.BUTTONS);
    
    /**
     * Create a new {@link TypedComponent} object using the given type, restrictions and type settings.
     * 
     * @param type
     *        the data type
     * @param rest
     *            a list of restrictions for the given type
     * @param typeSettings
     *            Type settings if they are common for whole component.
     *                       depends on application. e.g. encoding settings for {@link com.syratec.cc.ui.common.crmfieldtype.StringComponent} component or number format for {@link PhoneComponent} component
     * 
     * @return the new object
     * 
     * @throws IllegalArgumentException
     *             if restriction values are invalid or the type is unknown
     */
    public static TypedComponent create(CRMFieldDataType type,
        Collection<CRMFieldRestrictionValue> rest, TypeSettings typeSettings) {
        LOG.entering("create", type, rest);
        // 250 is the default maximum string length. Worksheet components use 2040 instead.
        return create(type, rest, null, ComponentMode.NONE, 250, typeSettings);
    }
    
    /**
     * Create a new {@link TypedComponent} object using the given type, view type, restrictions and type settings.
     * 
     * @param type
     *        the data type
     * @param rest
     *        a list of restrictions for the given type
     * @param viewType
     *        the visual representation to display
     * @param typeSettings
     *        Type settings if they are common for whole component.
     *                       depends on application. e.g. encoding settings for {@link com.syratec.cc.ui.common.crmfieldtype.StringComponent} component or number format for {@link PhoneComponent} component
     * 
     * @return the new object
     * 
     * @throws IllegalArgumentException
     *             if restriction values are invalid or the type is unknown or the view type is invalid
     */
    public static TypedComponent create(CRMFieldDataType type,
        Collection<CRMFieldRestrictionValue> rest, FieldViewType viewType, TypeSettings typeSettings) {
        LOG.entering("create", type, rest, viewType);
        return create(type, rest, viewType, ComponentMode.NONE, 250, typeSettings);
    }
    
    /**
     * Create a new {@link TypedComponent} object using the given type, restrictions, type settings and component mode.
     * 
     * @param type
     *        the data type
     * @param rest
     *        a list of restrictions for the given type
     * @param mode
     *        the component mode (see {@link ComponentMode} for details)
     * @param typeSettings
     *        Type settings if they are common for whole component.
     *                       depends on application. e.g. encoding settings for {@link com.syratec.cc.ui.common.crmfieldtype.StringComponent} component or number format for {@link PhoneComponent} component
     * 
     * @return the new object
     * 
     * @throws IllegalArgumentException
     *             if restriction values are invalid or the type is unknown
     */
    public static TypedComponent create(CRMFieldDataType type,
        Collection<CRMFieldRestrictionValue> rest, ComponentMode mode, TypeSettings typeSettings) {
        LOG.entering("create", type, rest, mode);
        return create(type, rest, null, mode, 250, typeSettings);
    }
    
    /**
     * Create a new {@link TypedComponent} object suitable only for worksheet component.
     * DATE_TIME and TIME components are wrapped with a time zone decorator.
     *
     * @param type
     *        the data type
     *
     * @param rest
     *        a list of restrictions for the given type
     * @param viewType
     *        the visual representation to display
    *
     * @param typeSettings
     *      Type settings if they are common for whole component.
     *                       depends on application. e.g. encoding settings for {@link com.syratec.cc.ui.common.crmfieldtype.StringComponent} component or number format for {@link PhoneComponent} component

     * @return the new object
     *
     * @throws IllegalArgumentException
     *             if restriction values are invalid or the type is unknown or the view type is invalid
     */
    public static TypedComponent createWorksheetComponent(CRMFieldDataType type,
                          Collection<CRMFieldRestrictionValue> rest,
                          FieldViewType viewType, TypeSettings typeSettings) {
        LOG.entering("create", type, rest, viewType);
        if (type == CRMFieldDataType.DATE_TIME) {
            // Only DATE_TIME and TIME are wrapped. They keep the 250 length, since that limit
            // affects only STRING components. The pattern passed to the decorator includes
            // milliseconds.
            return new TimeZoneDecorator(create(type, rest, viewType, ComponentMode.NONE, 250, typeSettings)
                    , "yyyy-MM-dd HH:mm:ss.SSS");
        }
        else if (type == CRMFieldDataType.TIME) {
            return new TimeZoneDecorator(create(type, rest, viewType, ComponentMode.NONE, 250, typeSettings), "HH:mm:ss.SSS");
        }
        else {
            // worksheet components use a larger maximum string length
            return create(type, rest, viewType, ComponentMode.NONE, 2040, typeSettings);
        }
    }

    /**
     * Create a new {@link TypedComponent} object using the given parameters.
     * 
     * @param type
     *        the data type
     * @param rest
     *        a list of restrictions for the given type
     * @param viewType
     *        the visual representation to display
     * @param typeSettings
     *        Type settings if they are common for whole component.
     *                       depends on application. e.g. encoding settings for {@link com.syratec.cc.ui.common.crmfieldtype.StringComponent} component or number format for {@link PhoneComponent} component
     * @param mode
     *        the component mode (see {@link ComponentMode} for details)
     * @param maxLength
     *        the maximum number of string characters.
     * 
     * @return the new object
     * 
     * @throws IllegalArgumentException
     *             if the type is unknown or the view type is invalid
     */
    public static TypedComponent create(CRMFieldDataType type, Collection<CRMFieldRestrictionValue> rest,
            FieldViewType viewType, ComponentMode mode, int maxLength, TypeSettings typeSettings) {
        
        LOG.entering("create", type, rest, viewType, mode, maxLength);
        try {
            // common parameters
            final boolean isRequired = hasRestrictionValue(rest, CRMFieldRestrictionType.REQUIRED);
            final String precision = getRestrictionValue(rest, CRMFieldRestrictionType.PRECISION);
            final String scale = getRestrictionValue(rest, CRMFieldRestrictionType.SCALE);
            final String defaultValue = getRestrictionValue(rest, CRMFieldRestrictionType.DEFAULT_VALUE);
            String currencyId = CRMFieldRestrictionValue.getValueByType(rest, CRMFieldRestrictionType.CURRENCY_TYPE);
        
            // set and multiset restrictions produce set components
            if (CRMFieldRestrictionValue.getValueByType(rest, CRMFieldRestrictionType.SET) != null) {
                Collection<String> items = getRestrictionValues(rest, CRMFieldRestrictionType.SET);
                return createSetComponent(type, precision, scale, items, isRequired, false, defaultValue, viewType, currencyId, typeSettings.getNumberFormat());
            } else if (CRMFieldRestrictionValue.getValueByType(rest, CRMFieldRestrictionType.MULTISET) != null) {
                Collection<String> items = getRestrictionValues(rest, CRMFieldRestrictionType.MULTISET);
                return createSetComponent(type, precision, scale, items, isRequired, true, defaultValue, viewType, currencyId, typeSettings.getNumberFormat());
            }
        
            // component parameters
        
            //These parameters may be ignored depending on mode
            final String min = getRestrictionValue(rest, CRMFieldRestrictionType.MIN);
            final String max = getRestrictionValue(rest, CRMFieldRestrictionType.MAX);
            final String regExp = getRestrictionValue(rest, CRMFieldRestrictionType.REGEXP);
            // IGNORE_DISPLAY_FORMAT drops the configured time, date and period formats, so the
            // hard-coded default patterns below apply instead.
            final String timeFormat = mode == ComponentMode.IGNORE_DISPLAY_FORMAT ? null : getRestrictionValue(rest, CRMFieldRestrictionType.TIME_FORMAT);
            final String dateFormat = mode == ComponentMode.IGNORE_DISPLAY_FORMAT ? null : getRestrictionValue(rest, CRMFieldRestrictionType.DATE_FORMAT);
            final String timePeriodFormat = mode == ComponentMode.IGNORE_DISPLAY_FORMAT ? null : getRestrictionValue(rest, CRMFieldRestrictionType.TIME_PERIOD_FORMAT);
            final DateFormat defaultDateFormat = FormatterFactory.getDefaultDateFormat();
            final DateFormat defaultTimeFormat = FormatterFactory.getDefaultTimeFormat();
            final DateFormat defaultDateTimeFormat = FormatterFactory.getDefaultDateTimeFormat();
        
            // wild character mode uses a plain string component
            if (mode == ComponentMode.COMPONENT_ALLOW_WILD_CHARACTER && type.isWildCharacterEnabled()) {
                return new StringComponent(typeSettings.isUnicodeAllowed());
            }
            switch (type) {
                case NUMBER:
                    checkViewType(viewType);
                    // Integer.parseInt throws NumberFormatException when PRECISION or SCALE is
                    // missing or not an integer. That exception is logged and rethrown by the
                    // catch at the end of this method.
                    return new NumberComponent(Integer.parseInt(precision), Integer.parseInt(scale), min != null ? Double.valueOf(min) : null,
                            max != null ? Double.valueOf(max) : null, isRequired, type, defaultValue);
                case CURRENCY:
                    checkViewType(viewType);
                    // CURRENCY_TYPE must hold a numeric id, and the currency sign shown comes from
                    // the type with that id.
                    final int currencyTypeId = Integer.parseInt(currencyId);
                    return new CurrencyComponent(Integer.parseInt(precision), Integer.parseInt(scale), min != null ? Double.valueOf(min) : null,
                        max != null ? Double.valueOf(max) : null, isRequired, type, defaultValue,
                            CurrencyType.getCurrencyTypeById(currencyTypeId).getCurrencySign());
                case PERCENT:
                    checkViewType(viewType);
                    return new PercentComponent(Integer.parseInt(precision), Integer.parseInt(scale), min != null ? Double.valueOf(min) : null,
                            max != null ? Double.valueOf(max) : null, isRequired, type, defaultValue);
                case BOOLEAN:
                    checkViewType(viewType);
                    return new BooleanComponent(defaultValue);
                case TIME:
                    try {
                        checkViewType(viewType);
                        // The time constructor takes max before min, and both bounds are parsed
                        // with the default time format, not the display format.
                        TypedComponent component = new TimeComponent(max != null ? defaultTimeFormat.parse(max) : null,
                                                     min != null ? defaultTimeFormat.parse(min) : null, isRequired,
                                timeFormat != null ? timeFormat : "HH:mm:ss.SSS", defaultValue);
                        component.setToolTipText(Utils.getTimeZoneToolTipText());
                        return component;
                    } catch (ParseException e) {
                        // The ParseException is wrapped so callers only deal with
                        // IllegalArgumentException for malformed bounds.
                        throw new IllegalArgumentException("Time value has incorrect format:" + max + ", " + min, e);
                    }
                case DATE:
                    try {
                        TypedComponent component;
                        // A null or single-line view gives the editable spinner, and a multi-line
                        // view gives the widget panel. Any other view type is rejected.
                        if (viewType == null || viewType == FieldViewType.SINGLE_LINE) {
                            component = new DateComponent(DatePanel.Mode.EDITABLE_SPINNER, max != null ? defaultDateFormat.parse(max)
                                                : null, min != null ? defaultDateFormat.parse(min) : null, isRequired,
                                    dateFormat != null ? dateFormat : "yyyy-MM-dd",
                                    defaultValue);
                        } else if (viewType == FieldViewType.MULTI_LINE) {
                            component = new DateComponent(DatePanel.Mode.WIDGETS, max != null ? defaultDateFormat.parse(max)
                                                : null, min != null ? defaultDateFormat.parse(min) : null, isRequired,
                                    dateFormat != null ? dateFormat : "yyyy-MM-dd",
                                    defaultValue);
                        } else {
                            throw new IllegalArgumentException("Invalid view type for Date:" + viewType);
                        }
                        // Date, time and date-time components all carry the time zone tooltip.
                        component.setToolTipText(Utils.getTimeZoneToolTipText());
                        return component;
                    } catch (ParseException e) {
                        throw new IllegalArgumentException("Date value has incorrect format:" + max + ", " + min, e);
                    }
                case DATE_TIME:
                    try {
                        TypedComponent component;
                        if (viewType == null || viewType == FieldViewType.SINGLE_LINE) {
                            component = new DateTimeComponent(DatePanel.Mode.EDITABLE_SPINNER,
                                    max != null ? defaultDateTimeFormat.parse(max) : null,
                                    min != null ? defaultDateTimeFormat.parse(min) : null, isRequired,
                                    dateFormat != null ? dateFormat : "yyyy-MM-dd",
                                    timeFormat != null ? timeFormat : "HH:mm:ss.SSS",
                                    defaultValue);
                        } else if (viewType == FieldViewType.MULTI_LINE) {
                            // A multi-line DATE_TIME view uses a separate widget component class,
                            // unlike DATE, which only switches the panel mode.
                            component = new DateTimeWidgetComponent(DatePanel.Mode.WIDGETS,
                                    max != null ? defaultDateTimeFormat.parse(max) : null,
                                    min != null ? defaultDateTimeFormat.parse(min) : null, isRequired,
                                    dateFormat != null ? dateFormat : "yyyy-MM-dd",
                                    timeFormat != null ? timeFormat : "HH:mm:ss.SSS",
                                    defaultValue);
                        } else {
                            throw new IllegalArgumentException("Invalid view type for DateTime:" + viewType);
                        }
                        component.setToolTipText(Utils.getTimeZoneToolTipText());
                        return component;
                    } catch (ParseException e) {
                        throw new IllegalArgumentException(
                                "Date/Time value has incorrect format:" + max + ", " + min, e);
                    }
                case STRING:
                    // STRING is the only type that accepts a multi-line view, and the only one
                    // that receives maxLength. For strings, MIN and MAX are parsed as integer
                    // lengths.
                    if (viewType == null || viewType == FieldViewType.SINGLE_LINE || viewType == FieldViewType.MULTI_LINE) {
                        return new StringComponent(max != null ? Integer.valueOf(max) : null,
                                                       min != null ? Integer.valueOf(min) : null, isRequired, regExp,
                                                       viewType == FieldViewType.MULTI_LINE ? StringComponentType.MULTILINE_TEXT :
                                    StringComponentType.TEXT, defaultValue, maxLength, typeSettings.isUnicodeAllowed());
                    } else {
                        throw new IllegalArgumentException("Invalid view type for STRING data type: " + viewType);
                    }
                case EMAIL:
                    checkViewType(viewType);
                    // EMAIL and URL take no maxLength argument, so the worksheet limit does not
                    // reach them.
                    return new StringComponent(max != null ? Integer.valueOf(max) : null, min != null ? Integer.valueOf(min) : null, isRequired, regExp, StringComponentType.EMAIL, defaultValue, typeSettings.isUnicodeAllowed());
                case URL:
                    checkViewType(viewType);
                    return new StringComponent(max != null ? Integer.valueOf(max) : null,
                            min != null ? Integer.valueOf(min) : null, isRequired, regExp, StringComponentType.URL, defaultValue, typeSettings.isUnicodeAllowed());
                case PHONE:
                    checkViewType(viewType);
                    return new PhoneComponent(isRequired, regExp, defaultValue, typeSettings.getNumberFormat());
                case TIME_PERIOD:
                    checkViewType(viewType);
                    // Time period bounds are parsed as long values. The default pattern uses
                    // lowercase "hh", unlike the "HH" used for TIME.
                    return new TimePeriodComponent(max != null ? Long.valueOf(max) : null, min != null ? Long.valueOf(min) : null, isRequired,
                            timePeriodFormat != null ? timePeriodFormat : "hh:mm:ss.SSS", defaultValue);
                default:
                    throw new IllegalArgumentException("unknown CRMFieldDataType");
            }
        } catch (NumberFormatException e) {
            LOG.error("Couldn't create the typed component", e);
            throw e;
        }
    }
    
    /**
     * @return a list of view types suitable for the given parameters but not just all view types available for given data type
     */
    public static Collection<FieldViewType> getViewTypes(CRMFieldDataType type, Collection<CRMFieldRestrictionType> rest) {
        LOG.entering("getViewTypes", type, rest);
        Collection<FieldViewType> viewTypes = new ArrayList<FieldViewType>();
        // This mirrors the checks in create: sets offer the three set views, and only DATE,
        // DATE_TIME and STRING add a multi-line view before single-line.
        if (rest.contains(CRMFieldRestrictionType.MULTISET) || rest.contains(CRMFieldRestrictionType.SET)) {
            viewTypes.add(FieldViewType.COMBOBOX);
            viewTypes.add(FieldViewType.LIST);
            viewTypes.add(FieldViewType.BUTTONS);
        } else {
            if (type == CRMFieldDataType.DATE || type == CRMFieldDataType.DATE_TIME
                    || type == CRMFieldDataType.STRING) {
                viewTypes.add(FieldViewType.MULTI_LINE);
            }
            viewTypes.add(FieldViewType.SINGLE_LINE);
        }
        return viewTypes;
    }
    
    /**
     * Returns values of the specified type found in the given restrictions
     * 
     * @param rest
     *        restrictions
     * @param type
     *        restriction type to find values for
     * @return corresponding values
     */
    public static Collection<String> getRestrictionValues(Collection<CRMFieldRestrictionValue> rest,
                                  CRMFieldRestrictionType type) {
        return DataTypeUtils.getRestrictionValues(rest, type);
    }

    /**
     * Returns value of the specified type found in the given restrictions or null if not found
     *
     * @param rest
     *        restrictions
     * @param type
     *        restriction type to find value for
     * @return corresponding value or null if not found
     */
    public static String getRestrictionValue(Collection<CRMFieldRestrictionValue> rest,
                                  CRMFieldRestrictionType type) {
        return DataTypeUtils.getRestrictionValue(rest, type);
    }

    public static boolean hasRestrictionValue(Collection<CRMFieldRestrictionValue> rest, CRMFieldRestrictionType type) {
        return DataTypeUtils.hasRestrictionValue(rest, type);
    }
    
    private static TypedComponent createSetComponent(CRMFieldDataType type, String precision, String scale, final Collection<String> items,
            boolean isRequired, boolean multi, String defaultItem, FieldViewType viewType, String currencyId, PhoneUtils.NumberFormat nf) {
        
        Collection<String> ids = new ArrayList<String>();
        
        // The default value holds item ids separated by single backslashes, and the regex "\\\\"
        // matches one literal backslash: "3\5" yields ids "3" and "5". The length check excludes
        // only input made entirely of backslashes, because split drops trailing empty strings.
        if (defaultItem != null && defaultItem.split("\\\\").length > 0) {
            ids.addAll(Arrays.asList(defaultItem.split("\\\\")));
        }
        
        Collection<String> defaultValues = new ArrayList<String>();
        final List<String> sortedItems = new ArrayList<String>();
        for(String s: items) {
            SetItem i = SetItem.createFromDB(s);
            // The raw strings are kept, so the comparator below has to parse each item again on
            // every comparison.
            sortedItems.add(s);
            // Defaults are matched by the parsed item id, but the raw stored string is collected.
            // Defaults therefore stay in the order the items arrived, not in sorted order.
            if (ids.contains(String.valueOf(i.getId()))) {
                defaultValues.add(s);
            }
        }
        // sort items by their order id
        Collections.sort(sortedItems, new Comparator<String>() {
            public int compare(String o1, String o2) {
                final SetItem item1 = SetItem.createFromDB(o1);
                final SetItem item2 = SetItem.createFromDB(o2);
                // The sign of the order id difference decides the order: order ids 2 and 5 give
                // -3, so the first item sorts before the second.
                Long l = item1.getOrderId() - item2.getOrderId();
                return l.intValue();
            }
        });
        
        // default view type
        FieldViewType fieldViewType = viewType == null ? FieldViewType.COMBOBOX : viewType;
        
        // validate view type
        if (! SET_VIEW_TYPES.contains(fieldViewType)) {
            throw new IllegalArgumentException("Invalid view type: " + fieldViewType);
        }
        
        //formatters to be applied for each type
        Formatter<Double> numberFormatter = null;
        
        // Precision and scale are parsed only for numeric types, so string and phone sets can do
        // without those restrictions.
        switch(type) {
        case NUMBER:
            numberFormatter = NumberFormatter.create(Integer.parseInt(precision), Integer.parseInt(scale), null, null);
        // NUMBER falls through to CURRENCY and then to PERCENT. The null checks keep a formatter
        // made by an earlier case, so all three numeric types share the view-type branching that
        // follows.
        case CURRENCY:
            if (numberFormatter == null) {
                final int currencyTypeId = Integer.parseInt(currencyId);
                final CurrencyType currency = CurrencyType.getCurrencyTypeById(currencyTypeId);
                numberFormatter = NumberFormatter.create(Integer.parseInt(precision), Integer.parseInt(scale), currency, null);
            }
        case PERCENT:
            if (numberFormatter == null) {
                numberFormatter = NumberFormatter.create(Integer.parseInt(precision), Integer.parseInt(scale), null, "%");
            }
            // Combo box is the only view with separate single and multi classes. List and buttons
            // views take the multi flag as an argument, and buttons views get no phone number
            // format.
            if (fieldViewType == FieldViewType.COMBOBOX) {
                return multi
                    ? new MultiComponent<Double>(type, sortedItems, isRequired, numberFormatter, defaultValues, nf)
                    : new SetComponent<Double>(type, sortedItems, isRequired, numberFormatter, defaultValues, nf);
            } else if (fieldViewType == FieldViewType.LIST) {
                return new ListComponent<Double>(type, sortedItems, isRequired, numberFormatter, defaultValues, multi, nf);
            } else {
                return new ButtonsGroupComponent<Double>(sortedItems, isRequired, numberFormatter, defaultValues, multi);
            }
        case STRING:
        case EMAIL:
        case URL:
            if (fieldViewType == FieldViewType.COMBOBOX) {
                return multi
                    ? new MultiComponent<String>(type, sortedItems, isRequired, StringFormatter.INSTANCE, defaultValues, nf)
                    : new SetComponent<String>(type, sortedItems, isRequired, StringFormatter.INSTANCE, defaultValues, nf);
            } else if (fieldViewType == FieldViewType.LIST) {
                return new ListComponent<String>(type, sortedItems, isRequired, StringFormatter.INSTANCE, defaultValues, multi, nf);
            } else {
                return new ButtonsGroupComponent<String>(sortedItems, isRequired, StringFormatter.INSTANCE, defaultValues, multi);
            }
        case PHONE:
            if (fieldViewType == FieldViewType.COMBOBOX) {
                return multi
                    ? new MultiComponent<String>(type, sortedItems, isRequired, new PhoneFormatter(nf), defaultValues, nf)
                    : new SetComponent<String>(type, sortedItems, isRequired, new PhoneFormatter(nf), defaultValues, nf);
            } else if (fieldViewType == FieldViewType.LIST) {
                return new ListComponent<String>(type, sortedItems, isRequired, new PhoneFormatter(nf), defaultValues, multi, nf);
            } else {
                return new ButtonsGroupComponent<String>(sortedItems, isRequired, new PhoneFormatter(nf), defaultValues, multi);
            }
        default:
            throw new IllegalArgumentException("The type doesn't support the CRMFieldRestrictionType.SET");
        }
    }

    /**
     * A null view type counts as single line. Any other value raises IllegalArgumentException.
     */
    private static final void checkViewType(FieldViewType viewType) {
        LOG.entering("checkViewType", viewType);
        if (viewType != null && viewType != FieldViewType.SINGLE_LINE) {
            throw new IllegalArgumentException("Invalid view type: " + viewType);
        }
    }
}
