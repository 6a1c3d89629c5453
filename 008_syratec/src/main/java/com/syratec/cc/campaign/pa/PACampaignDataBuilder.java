/*
 * Gathers and validates campaign settings, then build() creates the campaign data class chosen by
 * the dialer type and passes the builder itself to that class's constructor. Every setter returns
 * the builder for chaining. Range-checked values throw IllegalArgumentException at once. Once
 * build() has stored a result, every setter and any further build throws IllegalStateException, so
 * one builder yields exactly one object. The package-private logger, lock and caMatrix must be set
 * before build, and the old campaign data is captured only during build.
 */
package com.syratec.cc.campaign.pa;

import com.syratec.cc.campaign.pa.interfaces.DialerType;
import com.syratec.cc.campaign.pa.interfaces.PACampaignData;
import com.syratec.util.interfaces.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.TreeSet;
import java.util.concurrent.locks.Lock;

public final class PACampaignDataBuilder {

    // builder validation constants
    public final static double MIN_ABANDONMENT_RATE = 0.01;
    public final static double MAX_ABANDONMENT_RATE = 99d;
    public final static int MIN_CALLS_PRIORITY = 1;
    public final static int MAX_CALLS_PRIORITY = 100;
    public final static double MIN_CALLS_2_AGENT_RATIO = 1d;
    public final static double MAX_CALLS_2_AGENT_RATIO = 20d;

    /**
     * Fixed at construction; build() uses it to choose the implementation class.
     */
    final DialerType dt;

    private Logger logger = null;
    private Lock lock = null;
    private CAMatrix caMatrix = null;
    /**
     * Filled only by build(), from the data passed to it, so constructors can read it back through
     * the getter.
     */
    private CampaignDescriptor oldCampaignDescriptor = null;

    /**
     * Becomes non-null only after a successful build; checkConstructed uses it to freeze the
     * builder.
     */
    private CampaignDescriptor result = null;
    /**
     * Defaults to 0, a value that id() itself refuses.
     */
    private long id = 0L;
    private Collection<Object> skills = Collections.unmodifiableCollection(new ArrayList<Object>());
    private int callsPriority = MIN_CALLS_PRIORITY;
    private double maxAbandonmentRate = 3d;
    private double defaultC2A = 1.5d;
    private int goodCallsCount = 0;
    private int abandonedCallsCount = 0;
    /**
     * Defaults to Integer.MAX_VALUE; the setter accepts 0 and up.
     */
    private int maxActiveCallsCount = Integer.MAX_VALUE;
    private boolean unpredictableTasks = false;
    private boolean alternateTrafficCalculationAlgorithm = false;

    PACampaignDataBuilder(DialerType dt) {
        this.dt = dt;
    }

    private void checkConstructed() {
        if (result != null)
            throw new IllegalStateException("The PACampaignData object already constructed " + result);
    }

    private static void checkCampaignId(long campaignId) {
        if (campaignId == 0)
            throw new IllegalArgumentException("Campaign id cannot be 0");
    }

    PACampaignDataBuilder logger(Logger logger) {
        checkConstructed();
        this.logger = logger;
        return this;
    }

    PACampaignDataBuilder lock(Lock lock) {
        checkConstructed();
        this.lock = lock;
        return this;
    }

    PACampaignDataBuilder caMatrix(CAMatrix caMatrix) {
        checkConstructed();
        this.caMatrix = caMatrix;
        return this;
    }

    public PACampaignDataBuilder id(long id) {
        checkConstructed();
        checkCampaignId(id);
        this.id = id;
         return this;
    }

    /**
     * Null gives an empty collection; otherwise the elements are copied into a TreeSet, so [b, a,
     * b] becomes [a, b]. Elements must be mutually comparable, or the copy throws
     * ClassCastException. Later changes to the caller's collection do not reach the builder.
     */
    public PACampaignDataBuilder skills(Collection<? extends Object> skills) {
        checkConstructed();
        if (skills == null)
            this.skills = Collections.unmodifiableCollection(new ArrayList<Object>());
        else
            this.skills = Collections.unmodifiableCollection(new TreeSet<>(skills));

        return this;
    }

    public PACampaignDataBuilder callsPriority(int callsPriority) {
        checkConstructed();
        // Inclusive, so 1 and 100 pass while 0 and 101 throw.
        if (callsPriority < MIN_CALLS_PRIORITY || callsPriority > MAX_CALLS_PRIORITY)
            throw new IllegalArgumentException("Calls priority should be in between "
                    + MIN_CALLS_PRIORITY + " and " + MAX_CALLS_PRIORITY);

        this.callsPriority = callsPriority;
        return this;
    }

    public PACampaignDataBuilder maxAbandonmentRate(double maxAbandonmentRate) {
        checkConstructed();
        // 0 and 100 are both rejected; 0.01 and 99 are accepted.
        if (maxAbandonmentRate < MIN_ABANDONMENT_RATE || maxAbandonmentRate > MAX_ABANDONMENT_RATE)
            throw new IllegalArgumentException("Maximum abandonment rate should be in between "
                    + MIN_ABANDONMENT_RATE + " and " + MAX_ABANDONMENT_RATE);

        this.maxAbandonmentRate = maxAbandonmentRate;
        return this;
    }

    public PACampaignDataBuilder defaultC2A(double defaultC2A) {
        checkConstructed();
        // Accepted from 1.0 to 20.0 inclusive; the default of 1.5 lies in range.
        if (defaultC2A < MIN_CALLS_2_AGENT_RATIO || defaultC2A > MAX_CALLS_2_AGENT_RATIO)
            throw new IllegalArgumentException("Calls to agent ratio should be in between "
                    + MIN_CALLS_2_AGENT_RATIO + " and " + MAX_CALLS_2_AGENT_RATIO);

        this.defaultC2A = defaultC2A;
        return this;
    }

    public PACampaignDataBuilder goodCallsCount(int goodCallsCount) {
        checkConstructed();
        if (goodCallsCount < 0)
            throw new IllegalArgumentException("goodCallsCount cannot be less than 0");

        this.goodCallsCount = goodCallsCount;
        return this;
    }

    public PACampaignDataBuilder abandonedCallsCount(int abandonedCallsCount) {
        checkConstructed();
        if (abandonedCallsCount < 0)
            throw new IllegalArgumentException("abandonedCallsCount cannot be less than 0");

        this.abandonedCallsCount = abandonedCallsCount;
        return this;
    }

    /**
     * Zero is allowed; only negative counts are refused.
     */
    public PACampaignDataBuilder maxActiveCallsCount(int maxActiveCallsCount) {
        checkConstructed();
        if (maxActiveCallsCount < 0)
            throw new IllegalArgumentException("maxActiveCallsCount cannot be less than 0");
        this.maxActiveCallsCount = maxActiveCallsCount;
        return this;
    }

    public PACampaignDataBuilder unpredictableTasks(boolean yes) {
        checkConstructed();
        this.unpredictableTasks = yes;
        return this;
    }

    public PACampaignDataBuilder alternateTrafficCalculationAlgorithm(boolean enable) {
        checkConstructed();
        this.alternateTrafficCalculationAlgorithm = enable;
        return this;
    }
    /*___getters_generated_______________________________________________*/
    public DialerType getDialerType() {
        return dt;
    }

    Logger getLogger() {
        return logger;
    }

    Lock getLock() {
        return lock;
    }

    CAMatrix getCaMatrix() {
        return caMatrix;
    }

    CampaignDescriptor getOldCampaignDescriptor() {
        return oldCampaignDescriptor;
    }

    public long getId() {
        return id;
    }

    public Collection<Object> getSkills() {
        return skills;
    }

    public int getCallsPriority() {
        return callsPriority;
    }

    public double getMaxAbandonmentRate() {
        return maxAbandonmentRate;
    }

    public double getDefaultC2A() {
        return defaultC2A;
    }

    public int getGoodCallsCount() {
        return goodCallsCount;
    }

    public int getAbandonedCallsCount() {
        return abandonedCallsCount;
    }

    public int getMaxActiveCallsCount() {
        return maxActiveCallsCount;
    }

    public boolean areTasksUnpredictable() {
        return unpredictableTasks;
    }

    public boolean getAlternateTrafficCalculationAlgorithm() {
        return alternateTrafficCalculationAlgorithm;
    }

    /**
     * Builds the campaign data for the configured dialer type; the builder
     * cannot be changed or used again afterwards.
     *
     * @return new instance of {@link PACampaignData}
     */
    public PACampaignData build(PACampaignData oldPaData) {
        // A second build on the same builder throws here.
        checkConstructed();

        // These three have no defaults and are settable only from inside this package.
        if (logger == null)
            throw new IllegalStateException("Could not build object because no logger " + this);

        if (lock == null)
            throw new IllegalStateException("Could not build object because no lock object " + this);

        if (caMatrix == null)
            throw new IllegalStateException("Could not build object because no caMatrix object " + this);

        // Null passes the cast unchanged; any object that is not a CampaignDescriptor throws
        // ClassCastException. It is stored before the constructors run so they can read it.
        this.oldCampaignDescriptor = (CampaignDescriptor) oldPaData;

        switch (dt) {
            case PREVIEW :
                result = new PreviewCampaigData(this);
                break;
            case AUTO :
                result = new AutodialCampaignData(this);
                break;
            case PREDICTIVE :
                result = new PredictiveCampaignData(this);
                break;
            // PROGRESSIVE and POWER build the same class.
            case PROGRESSIVE :
            case POWER :
                result = new PowerCampaignData(this);
                break;
            // Reached for any dialer type not listed above.
            default :
                throw new IllegalArgumentException("Unknown dialer type " + dt);
        }

        // By this point result is set, so the builder is frozen even though the object is returned
        // afterwards.
        logger.info("New PACampaignData object is constructed: ", result);
        return result;
    }

    /**
     * Builds with no previous campaign data, leaving oldCampaignDescriptor null.
     */
    public PACampaignData build() {
        return build(null);
    }

    /*___toString______________________________________________________________*/
    @Override
    public String toString() {
        // The defaults print as maxAbandonmentRate=3.00% and defaultC2A=1.50.
        return "PACampaignDataBuilder{" + this.dt +
                String.format(", id=%d, callsPriority=%d, maxAbandonmentRate=%2.2f%%, defaultC2A=%2.2f",
                                id, callsPriority, maxAbandonmentRate, defaultC2A) +
                ", goodCallsCount=" + goodCallsCount +
                ", abandonedCallsCount=" + abandonedCallsCount +
                ", result=" + result + '}';
    }
}
