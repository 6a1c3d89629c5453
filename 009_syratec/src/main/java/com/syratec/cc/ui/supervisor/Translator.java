/*
 * Maps gauges, gauge groups, comparison types, time ranges and rolling periods to display string
 * constants, through one lazily created shared instance. The constructor fills the tables, running
 * the inherited initTranslations between the group and comparison-type entries, and refuses to
 * finish if the long time-range table and TimeRange.VALUES differ in size. Each translate method
 * looks up its key and throws IllegalArgumentException when no entry was registered, so callers
 * never receive null. Disposition gauges are added later, as storage change events arrive, and
 * each is named and described by its disposition value.
 */
package com.syratec.cc.ui.supervisor;

import com.syratec.cc.interfaces.TimeRange;
import com.syratec.cc.interfaces.supervisor.SupervisorDispositionValue;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.objects.ObjectStorageChangeEvent;
import com.syratec.cc.objects.ObjectStorageChangeListener;
import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.stats.FieldTranslator;
import com.syratec.cc.stats.StatsObjectType;
import com.syratec.cc.ui.i18n.supervisor.Strings;
import com.syratec.cc.ui.supervisor.alert.ComparisonType;
import com.syratec.cc.ui.supervisor.gauge.Gauge;
import com.syratec.cc.ui.supervisor.gauge.GaugeGroup;
import com.syratec.cc.ui.supervisor.gauge.GaugeNames;
import com.syratec.cc.ui.supervisor.gauge.GaugesManager;
import com.syratec.cc.ui.supervisor.settings.RollingTimePeriod;
import com.syratec.constants.client.supervisor.UIConstants;
import com.syratec.helper.Supplier;

import java.util.HashMap;
import java.util.Map;

public class Translator extends FieldTranslator implements ObjectStorageChangeListener<SupervisorDispositionValue> {
    /**
     * Created on first call. Synchronized so that two threads calling at once cannot build two
     * instances.
     */
    public static synchronized Translator getInstance() {
        if (instance == null) {
            instance = new Translator();
        }
        return instance;
    }

    /**
     * Gauge entries are keyed by the Gauge that GaugesManager returned when the translation was
     * added, so the argument must equal that object.
     */
    public String translateGauge(Gauge gauge) throws IllegalArgumentException {
        GaugeDescription gd = gauges.get(gauge);
        if (gd == null) {
            throw new IllegalArgumentException("No displayable name were provided for " + gauge);
        }
        return gd.getName();
    }

    /**
     * For a ComplexGaugeDescription the tooltip is recomputed by its supplier on every call.
     */
    public String translateGaugeTooltip(Gauge gauge) {
        GaugeDescription gd = gauges.get(gauge);
        if (gd == null) {
            throw new IllegalArgumentException("No displayable name were provided for " + gauge);
        }
        return gd.getTooltip();
    }

    public String translateGaugeGroup(GaugeGroup gaugeGroup) throws IllegalArgumentException {
        String name = gaugeGroups.get(gaugeGroup);
        if (name == null) {
            throw new IllegalArgumentException("No displayable name were provided for " + gaugeGroup);
        }
        return name;
    }

    public String translateComparisonType(ComparisonType type) {
        String name = comparisonTypes.get(type);
        if (name == null) {
            throw new IllegalArgumentException("No displayable name were provided for " + type);
        }
        return name;
    }

    /**
     * Long form. A missing entry, including a null range, ends in the exception below.
     */
    public String translateTimeRange(TimeRange range) {
        String name = timeRangeDescriptions.get(range);
        if (name == null) {
            throw new IllegalArgumentException("No displayable name were provided for " + range);
        }
        return name;
    }

    /**
     * Short form. LIFE and SHIFT reuse their long strings, and the constructor's count check does
     * not cover this table.
     */
    public String translateTimeRangeShort(TimeRange range) {
        String name = timeRangeShortDescriptions.get(range);
        if (name == null) {
            throw new IllegalArgumentException("No displayable name were provided for " + range);
        }
        return name;
    }

    /**
     * Throws without a message, unlike the other lookups.
     */
    public String translateRollingTimePeriod(RollingTimePeriod rtp) {
        String name = rollingTimePeriodDescriptions.get(rtp);
        if (name == null) {
            throw new IllegalArgumentException();
        }
        return name;
    }

    /**
     * Empty: no state in this class depends on the object type.
     */
    protected void setObjectType(StatsObjectType type) {
        // do nothing
    }

    /**
     * Resolves the gauge through GaugesManager and replaces any earlier description for it, so a
     * repeated name keeps only the latest name and tooltip.
     */
    protected void addTranslation(String name, String value, String tooltip) {
        gauges.put(GaugesManager.getInstance().getGauge(name), new GaugeDescription(value, tooltip));
    }

    /**
     * Same lookup, but the tooltip is produced by the supplier each time it is requested.
     */
    protected void addTranslation(String name, String value, Supplier<String> tooltipSupplier) {
        gauges.put(GaugesManager.getInstance().getGauge(name), new ComplexGaugeDescription(value, tooltipSupplier));
    }

    private void addGaugeGroup(GaugeGroup group, String value) {
        gaugeGroups.put(group, value);
    }

    private void addComparisonType(ComparisonType type, String value) {
        comparisonTypes.put(type, value);
    }

    /**
     * Refreshes disposition gauge entries whenever a storage reports a change, and ignores events
     * from storages of other object types. Each disposition value gets one entry per disposition
     * gauge group, so N values and G groups give N×G puts, and existing entries are replaced.
     * Entries for dispositions no longer in the storage stay in the map.
     */
    public void onObjectStorageChanged(ObjectStorageChangeEvent<SupervisorDispositionValue> event) {
        ObjectStorage<SupervisorDispositionValue> objectStorage = event.getSource();

        if (objectStorage.getObjectType() != ObjectType.DISPOSITION) {
            return;
        }

        for(SupervisorDispositionValue pddv : objectStorage.getValues()) {
            for(GaugeGroup group : GaugeNames.getDispositionGroups()) {
                String gaugeID = GaugeNames.getDispositionGaugeName(group, pddv.getId());

                final String desc = pddv.getDescription();
                // The tooltip falls back to the name when the description is null or empty. For
                // example, name "Sale" with description "" gives the tooltip "Sale".
                addTranslation(gaugeID, pddv.getName(),
                        desc != null && desc.length() != 0 ? desc : pddv.getName());
            }
        }
    }


    /**
     * Field declarations initialise the maps before this body runs, so they exist when the add
     * methods are called.
     */
    protected Translator() {
        addGaugeGroup(GaugeGroup.AGENT_STATE, UIConstants.TITLE_AGENT_STATE);
        addGaugeGroup(GaugeGroup.AGENT_STATS, UIConstants.TITLE_AGENT_STATISTICS);
        addGaugeGroup(GaugeGroup.CAMPAIGN_STATE, UIConstants.TITLE_CAMPAIGN_STATE);
        addGaugeGroup(GaugeGroup.OUTBOUND_CAMPAIGN_STATS, UIConstants.TITLE_OUTBOUND_CAMPAIGN_STATISTICS);
        addGaugeGroup(GaugeGroup.AUTODIAL_CAMPAIGN_STATS, UIConstants.TITLE_AUTODIAL_CAMPAIGN_STATISTICS);
        addGaugeGroup(GaugeGroup.INBOUND_CAMPAIGN_STATS, UIConstants.TITLE_INBOUND_CAMPAIGN_STATISTICS);
        addGaugeGroup(GaugeGroup.OUTBOUND_CAMPAIGN_MGR, UIConstants.TITLE_OUTBOUND_CAMPAIGN_MANAGER);
        addGaugeGroup(GaugeGroup.ACD_STATS, UIConstants.TITLE_ACD_STATUS);
        addGaugeGroup(GaugeGroup.ACTIVE_USER_SESSIONS, UIConstants.TITLE_ACTIVE_USER_SESSIONS);
        addGaugeGroup(GaugeGroup.STATIONS, UIConstants.TITLE_STATIONS_LICENSED);
        addGaugeGroup(GaugeGroup.ACTIVE_CHAT_SESSIONS, UIConstants.TITLE_ACTIVE_CHAT_SESSION);
        addGaugeGroup(GaugeGroup.CAMPAIGN_LIST_STATS, Strings.CAPTION_CAMPAIGN_LIST_STATS);

        initTranslations();

        addComparisonType(ComparisonType.LESS, Strings.TEXT_LESS);
        addComparisonType(ComparisonType.MORE, Strings.TEXT_MORE);
        addComparisonType(ComparisonType.EQUAL, Strings.TEXT_EQUAL);
        addComparisonType(ComparisonType.NOT_EQUAL, Strings.TEXT_NOT_EQUAL);
        addComparisonType(ComparisonType.CONTAIN, Strings.TEXT_CONTAIN);
        addComparisonType(ComparisonType.NOT_CONTAIN, Strings.TEXT_NOT_CONTAIN);

        timeRangeDescriptions.put(TimeRange.HOUR, Strings.TEXT_RANGE_HOUR);
        timeRangeDescriptions.put(TimeRange.DAY, Strings.TEXT_RANGE_DAY);
        timeRangeDescriptions.put(TimeRange.WEEK, Strings.TEXT_RANGE_WEEK);
        timeRangeDescriptions.put(TimeRange.MONTH, Strings.TEXT_RANGE_MONTH);
        timeRangeDescriptions.put(TimeRange.LIFE, Strings.TEXT_RANGE_LIFE);
        timeRangeDescriptions.put(TimeRange.SHIFT, Strings.TEXT_RANGE_SHIFT);
        timeRangeShortDescriptions.put(TimeRange.HOUR, Strings.TEXT_RANGE_HOUR_SHORT);
        timeRangeShortDescriptions.put(TimeRange.DAY, Strings.TEXT_RANGE_DAY_SHORT);
        timeRangeShortDescriptions.put(TimeRange.WEEK, Strings.TEXT_RANGE_WEEK_SHORT);
        timeRangeShortDescriptions.put(TimeRange.MONTH, Strings.TEXT_RANGE_MONTH_SHORT);
        timeRangeShortDescriptions.put(TimeRange.LIFE, Strings.TEXT_RANGE_LIFE);
        timeRangeShortDescriptions.put(TimeRange.SHIFT, Strings.TEXT_RANGE_SHIFT);

        rollingTimePeriodDescriptions.put(RollingTimePeriod.RTP_5_MIN, Strings.TEXT_ROLLING_TIME_PERIOD_5_MIN);
        rollingTimePeriodDescriptions.put(RollingTimePeriod.RTP_10_MIN, Strings.TEXT_ROLLING_TIME_PERIOD_10_MIN);
        rollingTimePeriodDescriptions.put(RollingTimePeriod.RTP_15_MIN, Strings.TEXT_ROLLING_TIME_PERIOD_15_MIN);
        rollingTimePeriodDescriptions.put(RollingTimePeriod.RTP_30_MIN, Strings.TEXT_ROLLING_TIME_PERIOD_30_MIN);
        rollingTimePeriodDescriptions.put(RollingTimePeriod.RTP_1_HOUR, Strings.TEXT_ROLLING_TIME_PERIOD_1_HOUR);
        rollingTimePeriodDescriptions.put(RollingTimePeriod.RTP_2_HOURS, Strings.TEXT_ROLLING_TIME_PERIOD_2_HOURS);
        rollingTimePeriodDescriptions.put(RollingTimePeriod.RTP_3_HOURS, Strings.TEXT_ROLLING_TIME_PERIOD_3_HOURS);
        rollingTimePeriodDescriptions.put(RollingTimePeriod.RTP_TODAY, Strings.TEXT_ROLLING_TIME_PERIOD_TODAY);

        // Stops construction with an Error, not an exception, when the long-name table and
        // TimeRange.VALUES differ in size, for example after a TimeRange is added without a string
        // here.
        if (timeRangeDescriptions.size() != TimeRange.VALUES.size()) {
            throw new Error("Invalid TimeRange count");
        }

    }


    /**
     * Keyed by the Gauge objects GaugesManager returns for gauge names.
     */
    final private Map<Gauge, GaugeDescription> gauges = new HashMap<Gauge, GaugeDescription>();
    final private Map<GaugeGroup, String> gaugeGroups = new HashMap<GaugeGroup, String>();
    final private Map<ComparisonType, String> comparisonTypes = new HashMap<ComparisonType, String>();
    final private Map<TimeRange, String> timeRangeDescriptions = new HashMap<TimeRange, String>();
    final private Map<TimeRange, String> timeRangeShortDescriptions = new HashMap<TimeRange, String>();
    final private Map<RollingTimePeriod, String> rollingTimePeriodDescriptions = new HashMap<RollingTimePeriod, String>();

    /**
     * Created lazily by getInstance and never reset.
     */
    private static Translator instance = null;

    /**
     * Holds a display name plus a fixed tooltip for one gauge.
     */
    private static class GaugeDescription {
        public GaugeDescription(String name, String tooltip) {
            this.name = name;
            this.tooltip = tooltip;
        }

        public String getName() {
            return name;
        }

        public String getTooltip() {
            return tooltip;
        }

        final private String name;
        final private String tooltip;
    }

    /**
     * Keeps the name from its superclass but overrides getTooltip, so the placeholder passed to
     * the super constructor is never returned.
     */
    private static class ComplexGaugeDescription extends GaugeDescription {
        public ComplexGaugeDescription(String name, Supplier<String> tooltipSupplier) {
            super(name, "oops"); // not used, the tooltip comes from the supplier
            this.tooltipSupplier = tooltipSupplier;
        }

        public String getTooltip() {
            return tooltipSupplier.get();
        }

        /**
         * Queried on every getTooltip call, so the tooltip text can differ between calls.
         */
        private Supplier<String> tooltipSupplier;
    }
}
