package com.syratec.inf.recording.export.interfaces.jaxb;

import com.syratec.cc.cav.CAVValue;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.inf.interfaces.CRMFieldInfoLight;
import com.syratec.inf.recording.export.interfaces.FilenamePattern;

import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

/**
 * Reads file name patterns from their XML form. Contact fields and call variables are stored by
 * id; they are resolved through the storages given here.
 */
public class FilenamePatternXml {

    /**
     * Shared by all instances and built on first use.
     */
    private static volatile JAXBContext context;

    /**
     * The adapters hold this instance's storages, so each instance resolves ids through its own
     * storages.
     */
    private final CRMFieldInfoLightAdapter crmFieldAdapter;
    private final CAVValueAdapter cavAdapter;

    public FilenamePatternXml(ObjectStorage<? extends CRMFieldInfoLight> crmStorage,
                              ObjectStorage<? extends CAVValue> cavStorage) {
        this.crmFieldAdapter = new CRMFieldInfoLightAdapter(crmStorage);
        this.cavAdapter = new CAVValueAdapter(cavStorage);
    }

    private static JAXBContext getContext() throws JAXBException {
        JAXBContext res = context;
        if (res == null) {
            // JAXBContext is thread safe; creating it twice on a race is harmless.
            res = JAXBContext.newInstance(FilenamePattern.class);
            context = res;
        }
        return res;
    }

    public FilenamePattern unmarshal(String xml) throws JAXBException {
        // A new Unmarshaller each call, since only the context is shared across threads. The
        // adapters are set here because they have no no-argument constructor for JAXB to create
        // them.
        Unmarshaller unmarshaller = getContext().createUnmarshaller();
        unmarshaller.setAdapter(CRMFieldInfoLightAdapter.class, crmFieldAdapter);
        unmarshaller.setAdapter(CAVValueAdapter.class, cavAdapter);
        // Needs no storage, so a new one serves each call.
        unmarshaller.setAdapter(RecordingVarAdapter.class, new RecordingVarAdapter());
        return (FilenamePattern) unmarshaller.unmarshal(new StringReader(xml));
    }
}
