/*
 * Converts domain schedules to and from XML with JAXB through one shared instance. The JAXB
 * context is built lazily on the first getContext call from the schedule value and every nested
 * type it may contain, and it is then reused. afterUnmarshalling rejects any parsed root that is
 * not a schedule value, and DomainScheduleManagerImpl handles that as a JAXBException.
 */
package com.syratec.ivr.scheduler.domain.impl;

import com.syratec.ivr.scheduler.DateRange;
import com.syratec.ivr.scheduler.DaysOfWeek;
import com.syratec.ivr.scheduler.SpecificDate;
import com.syratec.ivr.scheduler.TimeInterval;
import com.syratec.ivr.scheduler.domain.DomainScheduleValue;
import com.syratec.ivr.scheduler.domain.EventValue;
import com.syratec.ivr.variables.DateValue;
import com.syratec.ivr.variables.TimeValue;
import com.syratec.jaxb.JaxbSerializerBase;
import com.syratec.jaxb.SimpleMarshaller;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

public class DomainScheduleSerializer extends JaxbSerializerBase<DomainScheduleValue> {

    /**
     * The field is volatile so that a context built by one thread is fully visible to others. Two
     * threads racing on first use may each build a context, and the last assignment is the one
     * kept.
     */
    private static volatile JAXBContext CONTEXT;
    private static final DomainScheduleSerializer INSTANCE = new DomainScheduleSerializer();

    private DomainScheduleSerializer() {
        super(SimpleMarshaller.getInstance());
    }

    public static DomainScheduleSerializer getInstance() {
        return INSTANCE;
    }

    @Override
    protected DomainScheduleValue afterUnmarshalling(Object object) throws JAXBException {
        if (object instanceof DomainScheduleValue) {
            return (DomainScheduleValue) object;
        } else {
            // An unexpected root type becomes a JAXBException, so callers handle it like any other
            // parse failure.
            throw new JAXBException("Could not deserialize IVR Schedule. Object returned by unmarshaller" +
                    "is not IVR Schedule");
        }
    }

    @Override
    public JAXBContext getContext() throws JAXBException {
        return createContext();
    }

    private static JAXBContext createContext() throws JAXBException {
        if (CONTEXT == null) {
            // Every class that can appear in the schedule XML has to be listed here, because a
            // nested type that is left out is not bound by this context.
            CONTEXT = JAXBContext.newInstance(
                    DomainScheduleValue.class,
                    EventValue.class,
                    TimeInterval.class,
                    DaysOfWeek.class,
                    SpecificDate.class,
                    DateRange.class,
                    DateValue.class,
                    TimeValue.class);
        }
        return CONTEXT;
    }
}
