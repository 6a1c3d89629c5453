/*
 * Turns an IvrSchedule into XML and back through the base serializer, supplying the JAXB context
 * and checking the type of the object read. The one instance is private and reached through
 * getInstance().
 */
package com.syratec.ivr.scheduler;

import com.syratec.ivr.variables.CurrencyEuroValue;
import com.syratec.ivr.variables.CurrencyPoundValue;
import com.syratec.ivr.variables.CurrencyValue;
import com.syratec.ivr.variables.DateValue;
import com.syratec.ivr.variables.ErrorCodeValue;
import com.syratec.ivr.variables.IntegerValue;
import com.syratec.ivr.variables.KVListValue;
import com.syratec.ivr.variables.NumericValue;
import com.syratec.ivr.variables.StringValue;
import com.syratec.ivr.variables.TimeValue;
import com.syratec.jaxb.JaxbSerializerBase;
import com.syratec.jaxb.SimpleMarshaller;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/**
 * Writes the IVR schedule of a campaign to XML and reads it back. There is one shared instance.
 */
public class ScheduleSerializer extends JaxbSerializerBase<IvrSchedule> {

    /**
     * Built on the first getContext() call and stored here for later calls; volatile, so other
     * threads see the stored context fully built.
     */
    private static volatile JAXBContext context;

    private static final ScheduleSerializer INSTANCE = new ScheduleSerializer();

    private ScheduleSerializer() {
        super(SimpleMarshaller.getInstance());
    }

    public static ScheduleSerializer getInstance() {
        return INSTANCE;
    }

    @Override
    protected IvrSchedule afterUnmarshalling(Object object) throws JAXBException {
        if (object instanceof IvrSchedule) {
            return (IvrSchedule) object;
        }
        // Any other root object read from the XML is refused rather than cast, so callers receive
        // only an IvrSchedule.
        throw new JAXBException("Could not deserialize IVR schedule: the XML holds " + object);
    }

    @Override
    public JAXBContext getContext() throws JAXBException {
        JAXBContext result = context;
        if (result == null) {
            // Lists the classes the XML may hold, including the interval subclasses and the value
            // types. A new subclass or value type has to be added here before it can be read or
            // written.
            result = JAXBContext.newInstance(IvrSchedule.class, ScheduleEntry.class, TimeInterval.class,
                    DaysOfWeek.class, SpecificDate.class, DateRange.class, StringValue.class, IntegerValue.class,
                    NumericValue.class, DateValue.class, TimeValue.class, CurrencyValue.class, CurrencyEuroValue.class,
                    CurrencyPoundValue.class, KVListValue.class, ErrorCodeValue.class);
            context = result;
        }
        return result;
    }
}
