/*
 * Serializes IVR scripts to XML and back through one shared instance, whose marshaller is built
 * around a ScriptVersionController that vets the version found in incoming XML. Reading goes
 * through the base class, which hands the parsed object to afterUnmarshalling to check its type
 * and give every module its script back. getContext builds one JAXBContext lazily and shares it
 * through a static field, so later reads and writes reuse it. unmarshall(IvrScriptValue) wraps any
 * JAXB failure in a ScriptException that names the script.
 */
package com.syratec.ivr.common;

import com.syratec.cc.interfaces.IvrScriptValue;
import com.syratec.ivr.common.media.MultiLanguageMenuPrompt;
import com.syratec.ivr.common.media.MultiLanguagesPrompt;
import com.syratec.ivr.common.media.PromptItem;
import com.syratec.ivr.common.speechreco.Alphanum;
import com.syratec.ivr.common.speechreco.Currency;
import com.syratec.ivr.common.speechreco.External;
import com.syratec.ivr.common.speechreco.Phone;
import com.syratec.ivr.variables.CurrencyEuroValue;
import com.syratec.ivr.variables.CurrencyPoundValue;
import com.syratec.ivr.variables.CurrencyValue;
import com.syratec.ivr.variables.DateValue;
import com.syratec.ivr.variables.ErrorCodeValue;
import com.syratec.ivr.variables.IntegerValue;
import com.syratec.ivr.variables.KVListValue;
import com.syratec.ivr.variables.NumericValue;
import com.syratec.ivr.variables.Signature;
import com.syratec.ivr.variables.StringValue;
import com.syratec.ivr.variables.TimeValue;
import com.syratec.ivr.variables.Variable;
import com.syratec.ivr.variables.functions.JSFunction;
import com.syratec.ivr.variables.functions.JSSignature;
import com.syratec.ivr.version.IvrUpdatesHolder;
import com.syratec.jaxb.JaxbSerializerBase;
import com.syratec.jaxb.VersionController;
import com.syratec.jaxb.VersionViolationJAXBException;
import com.syratec.jaxb.VersionedObjectMarshaller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/**
 * Writes IVR scripts to XML and reads them back. The XML carries the format version of the script;
 * a script written by a newer format than this server knows is refused with a
 * {@link VersionViolationJAXBException}.
 */
public class IVRSerializer extends JaxbSerializerBase<IVRScript> {

    /**
     * Static and volatile, so every thread sees a context once one has been built and stored.
     */
    private static volatile JAXBContext context;

    /**
     * Created when the class loads, before any caller asks for it.
     */
    private static final IVRSerializer INSTANCE = new IVRSerializer();

    private IVRSerializer() {
        // The version controller is fixed here, so every marshal and unmarshal of this serializer
        // applies the same version check.
        super(VersionedObjectMarshaller.createInstance(new ScriptVersionController()));
    }

    public static IVRSerializer getInstance() {
        return INSTANCE;
    }

    public static String marshalScript(IVRScript script) throws JAXBException {
        return INSTANCE.marshall(script);
    }

    /**
     * Reads the script stored in the value.
     *
     * @throws ScriptException naming the script, with the XML error as its cause
     */
    public IVRScript unmarshall(IvrScriptValue value) throws ScriptException {
        try {
            // The stored data is handed to the base class's unmarshall, which ends in
            // afterUnmarshalling below.
            return unmarshall(value.getData1());
        } catch (JAXBException e) {
            // A version refusal is a JAXBException too, so a too-new script also ends up here as a
            // ScriptException.
            throw new ScriptException("Cannot read IVR script: " + e.getMessage(), e, value.getName());
        }
    }

    @Override
    protected IVRScript afterUnmarshalling(Object object) throws JAXBException {
        // Also catches null, since null is no IVRScript; the message then reads "holds null".
        if (!(object instanceof IVRScript)) {
            throw new JAXBException("Could not deserialize IVR script: the XML holds " + object);
        }
        IVRScript script = (IVRScript) object;
        // the modules do not store their script; give it back to them
        for (Module module : script.getAllModules()) {
            module.setScript(script);
        }
        return script;
    }

    @Override
    public JAXBContext getContext() throws JAXBException {
        // The volatile field is read once into a local. Two threads that both find it null each
        // build a context, and the last one stored stays.
        JAXBContext result = context;
        if (result == null) {
            List<Class<?>> classes = new ArrayList<Class<?>>();
            classes.add(IVRScript.class);
            // The module classes come from the script, so this list must be extended only for
            // types outside it.
            classes.addAll(IVRScript.getModulesClasses());
            classes.addAll(Arrays.<Class<?>>asList(
                    MultiLanguagesPrompt.class, MultiLanguageMenuPrompt.class, PromptItem.class,
                    Variable.class, Signature.class, JSSignature.class, JSFunction.class,
                    Alphanum.class, External.class, Currency.class, Phone.class,
                    StringValue.class, IntegerValue.class, NumericValue.class, DateValue.class, TimeValue.class,
                    CurrencyValue.class, CurrencyEuroValue.class, CurrencyPoundValue.class, KVListValue.class,
                    ErrorCodeValue.class));
            result = JAXBContext.newInstance(classes.toArray(new Class<?>[classes.size()]));
            context = result;
        }
        return result;
    }

    /**
     * Refuses scripts of a format newer than {@link IvrUpdatesHolder#LATEST_VERSION}; older ones
     * read as they are, since the format only grew.
     */
    private static class ScriptVersionController extends VersionController {

        @Override
        public boolean onVersionDetected(String version) throws JAXBException {
            // XML with no version is accepted unchecked.
            if (version == null) {
                return false;
            }
            long detected;
            try {
                // For example, "12" parses, while "1.2" or "abc" is refused as invalid.
                detected = Long.parseLong(version);
            } catch (NumberFormatException e) {
                throw new VersionViolationJAXBException("Invalid IVR script version: " + version);
            }
            // A version equal to LATEST_VERSION is accepted; LATEST_VERSION + 1 is refused.
            if (detected > IvrUpdatesHolder.LATEST_VERSION) {
                throw new VersionViolationJAXBException("IVR script version " + version
                        + " is newer than the supported version " + IvrUpdatesHolder.LATEST_VERSION);
            }
            // Every path that does not throw returns false.
            return false;
        }

        @Override
        public Object afterUnmarshal(Object result) {
            // Returns the result unchanged; the module relinking happens in afterUnmarshalling
            // instead.
            return result;
        }
    }
}
