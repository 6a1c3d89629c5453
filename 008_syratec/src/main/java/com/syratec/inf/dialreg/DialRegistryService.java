/*
 * Keeps an in-memory registry of phone numbers in use, where each record pairs a number with a
 * call ID, held in a MultiIndexMap that can be searched by either field. initializeService sizes
 * the map from the host's channel count and must run before any other method, because numbers
 * stays null until then. addNumber and addNumberIfNotUsed insert records and removeNumber deletes
 * them by call ID, each under numbersLock. checkNumber, listAllNumbers and showCollectionSize read
 * the map without taking that lock. The remaining getters and setters expose the sizing values as
 * JMX attributes.
 */
package com.syratec.inf.dialreg;

import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanAttribute;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.service.annotations.VccService;
import com.syratec.util.MultiIndexMap;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.jboss.logging.Logger;

/**
 * DESCRIPTION
 * Dial Registry Service. Keeps track of phone numbers currently in use, indexed by number and call ID.
 * 
 */
@VccService(name="DialRegistry", roles={ "core" }, dependsOn="EJB")
@MBean(objectName=DialRegistryService.OBJECT_NAME, description = "Dial Registry Service.")
public class DialRegistryService implements DialRegistry {
    private static final String RCSID = "$Id: //releases/8.2/mainframe/zion/source/java/com/syratec/inf/dialreg/DialRegistryService.java#1 $";
    public static final String SERVICE_NAME = "DialRegistry";
    public static final String OBJECT_NAME = "five9.inf:service=" + SERVICE_NAME;
    //---------- FIELDS //-----------------------------------------------------------------------------------//
    //----------         Inherited         //-------------------------------------------------------------//
    //these fields are injected before bean creation.
    @Inject private Logger log;    

    //----------         Own         //---------------------------------------------------------------------//
    // contains all records in collection
    private MultiIndexMap<DialRegistryServiceNumberRecord> numbers = null;
    // With fairness on, the longest-waiting thread gets the lock next, so adds and removes are
    // granted roughly in arrival order.
    private final Lock numbersLock = new ReentrantLock(true); // fair=true

    // Floor for the map's initial capacity; initializeService replaces it with the scaled value
    // that getCollectionCapacity reports.
    private int capacity = 100;
    // Read only inside initializeService, so setting it afterwards changes what getCapacityFactor
    // returns but not the existing map.
    private float capacityFactor = 2f;

    // Replaced in initializeService by round(concurrencyFactor * available processors) and
    // reported through getCollectionConcurrency.
    private int concurrency = 1;
    private float concurrencyFactor = 2f;

    private float loadFactor = 0.75f;
    
    //---------- METHODS //----------------------------------------------------------------------------------//
    //----------         Lifetime         //--------------------------------------------------------------//

    @PreDestroy
    protected void destroyService() {
    }
    @PostConstruct
    protected void initializeService() throws Exception {
        try {
            // The local domain host supplies the total channel count, which can raise the map size
            // above the default.
            DomainHostLocal dh = EJBUtils.getThisDomainHost(false);
            int channelsNum = dh.getTotalACChannels();
            // Scales the larger of the default and the channel count: factor 2 with 150 channels
            // gives round(2*150)=300, and with 40 channels gives round(2*100)=200.
            capacity = Math.round(capacityFactor * Math.max(capacity, channelsNum));
            // For example, factor 2 on 8 available processors gives 16.
            concurrency = Math.round(concurrencyFactor * ManagementFactory.getOperatingSystemMXBean().getAvailableProcessors());
            // Every record is indexed under two extractors: NumberKey, which allows several
            // records per number, and CallIdKey.
            numbers = new MultiIndexMap<DialRegistryServiceNumberRecord>(
                    capacity,
                    new Class[]{
                        DialRegistryServiceNumberRecord.NumberKey.class,
                        DialRegistryServiceNumberRecord.CallIdKey.class
                    }
            );
        }
        catch (final Exception e) {
            // Rethrown after logging so the failure leaves the @PostConstruct callback; numbers
            // then stays null.
            log.debug("Can not start service DialRegistry", e);
            throw e;
        }
    }

    @MBeanAttribute(description = "Internal collection initial capacity")
    public int getCollectionCapacity() {
	return capacity;
    }

    @MBeanAttribute(description = "Internal collection concurrency")
    public int getCollectionConcurrency() {
	return concurrency;
    }

    //----------         Management         //------------------------------------------------------------//
    @MBeanOperation(description = "Show internal collection size", impactType = MBeanOperation.ImpactType.ACTION_INFO)
    public int showCollectionSize() {
	// Counts records by walking the whole iterator, so a number held by several calls counts once
	// per call: records (100,a), (100,b), (200,c) give 3.
	Iterator<DialRegistryServiceNumberRecord> iterator = numbers.iterator();
	int size = 0;
	while (iterator.hasNext()) {
	    size++;
	    iterator.next();
	}
	return size;
    }

    @MBeanOperation(description = "Lists all used numbers", impactType = MBeanOperation.ImpactType.ACTION_INFO)
    public String listAllNumbers() {
	Iterator<DialRegistryServiceNumberRecord> iterator = numbers.iterator();
	// The HashSet collapses numbers shared by several calls, so the records above yield [100,
	// 200], in no fixed order.
	Set<String> set = new HashSet<String>();
	while (iterator.hasNext()) {
	    DialRegistryServiceNumberRecord numberRecord = iterator.next();
	    String number = numberRecord.getNumber();
	    set.add(number);
	}
	return set.toString();
    }

    @MBeanAttribute
    public void setCapacityFactor(float factor) {
	this.capacityFactor = factor;
    }

    @MBeanAttribute(description = "Internal collection initial capacity factor")
    public float getCapacityFactor() {
	return capacityFactor;
    }

    @MBeanAttribute
    public void setConcurrencyFactor(float factor) {
	this.concurrencyFactor = factor;
    }

    @MBeanAttribute(description = "Internal collection concurrency factor")
    public float getConcurrencyFactor() {
	return concurrencyFactor;
    }

    @MBeanAttribute
    public void setLoadFactor(float factor) {
	this.loadFactor = factor;
    }

    @MBeanAttribute(description = "Internal collection load factor")
    public float getLoadFactor() {
	return loadFactor;
    }

    //----------         Operation         //-------------------------------------------------------------//
    @MBeanOperation(description = "Checks number is being used.", impactType = MBeanOperation.ImpactType.ACTION_INFO)
    public String checkNumber(@MBeanParameter(name="number", description="Phone number") String number) {
	if (null != number) {
	    // The NumberKey lookup gathers every record for this number; a null result and an empty
	    // result both mean the number is unused.
	    Collection<DialRegistryServiceNumberRecord> numberRecords = numbers.getCollection(DialRegistryServiceNumberRecord.NumberKey.class, number);
	    if (null != numberRecords && !numberRecords.isEmpty()) {
		final Collection<String> callIds = new ArrayList<String>(numberRecords.size());
		for (final DialRegistryServiceNumberRecord record : numberRecords) {
		    callIds.add(record.getCallId());
		}
		// For example, number 100 held by calls a and b gives "Number 100 is used, callIds=[a,
		// b]", listed in the collection's order.
		return new StringBuilder("Number ").append(number).append(" is used, callIds=").append(callIds.toString()).toString();
	    } else {
		return new StringBuilder("Number ").append(number).append(" is not used").toString();
	    }
	} else {
	    // A null number yields this message instead of a lookup or an exception.
	    return "Null number is not allowed";
	}
    }

    @MBeanOperation(description = "Registers number as being used", impactType = MBeanOperation.ImpactType.ACTION)
    public boolean addNumber(
	    @MBeanParameter(name="number", description="Phone number") String number, 
	    @MBeanParameter(name="callId", description="Call ID") String callId) {
	// The guard skips building the concatenated message when trace logging is off.
	if (log.isTraceEnabled()) {
	    log.trace("Adding number " + number);
	}
	// Both values are checked here because the record constructor only asserts them, and
	// assertions can be disabled.
	if (null != number && null != callId) {
	    DialRegistryServiceNumberRecord numberRecordNew = new DialRegistryServiceNumberRecord(number, callId);
	    try{
		// Holding numbersLock serializes this insert with addNumberIfNotUsed and removeNumber.
		numbersLock.lock();
		// Returns the map's own add result; this method does not ask whether the number is already
		// in use, so one number can gather several call IDs.
		return numbers.add(numberRecordNew);
	    } finally {
		numbersLock.unlock(); 
	    }
	} else {
	    // Invalid input is logged and reported as false, not thrown.
	    log.error(new StringBuilder("Neigher Number or CallId is allowed to be null. (Number=").append(number).append(", callId=").append(callId).append(')'));
	    return false;
	}
    }

    @MBeanOperation(description = "Registers number as being used", impactType = MBeanOperation.ImpactType.ACTION)
    public boolean addNumberIfNotUsed(
	    @MBeanParameter(name="number", description="Phone number") String number, 
	    @MBeanParameter(name="callId", description="Call ID") String callId) {
	if (log.isTraceEnabled()) {
	    log.trace("Adding number if not used " + number);
	}
	if (null != number && null != callId) {
	    DialRegistryServiceNumberRecord numberRecordNew = new DialRegistryServiceNumberRecord(number, callId);
	    try{
		numbersLock.lock();
		// The absence check on NumberKey and the insert are a single map call made under
		// numbersLock, so no other add or remove from this class runs between them.
		return numbers.addIfAbsentInKey(DialRegistryServiceNumberRecord.NumberKey.class, numberRecordNew);
	    } finally {
		numbersLock.unlock(); 
	    }
	} else {
	    log.error(new StringBuilder("Neigher Number or CallId is allowed to be null. (Number=").append(number).append(", callId=").append(callId).append(')'));
	    return false;
	}
    }

    @MBeanOperation(description = "Unregisters used number with callId", impactType = MBeanOperation.ImpactType.ACTION)
    public void removeNumber(
	    @MBeanParameter(name="number", description="Phone number") String number, 
	    @MBeanParameter(name="callId", description="Call ID") String callId) {
	if (log.isTraceEnabled()) {
	    log.trace("Removing call " + callId);
	}
	// Only the call ID is needed here, because CallIdKey indexes each record by its call.
	if (null != callId) {
	    DialRegistryServiceNumberRecord removeResult;
	    try{
		numbersLock.lock();
		// A null result is treated below as no record existing for this call ID.
		removeResult = numbers.remove(DialRegistryServiceNumberRecord.CallIdKey.class, callId);
	    } finally {
		numbersLock.unlock(); 
	    }
	    // The check runs after the lock is released, so logging does not lengthen the critical
	    // section.
	    if (null == removeResult) {
		log.warn(new StringBuilder("Record of callId ").append(callId).append(" has not been added, or removed twice."));
		if (log.isDebugEnabled()) {
		    // A fresh Throwable is logged only for its stack trace, which shows which caller
		    // removed an unknown or already removed call.
		    log.debug("Number has not been added, from ", new Throwable());
		}
	    }
	}
	else {
	    // A null call ID is only logged; nothing is removed.
	    log.error(new StringBuilder("CallId is not allowed ").append("to be null (callId=").append(callId));
	}
    }
}
