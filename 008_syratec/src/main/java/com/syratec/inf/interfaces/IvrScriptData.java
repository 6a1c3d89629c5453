package com.syratec.inf.interfaces;

import com.syratec.cc.interfaces.IvrScriptIconValue;

import java.io.Serializable;

/**
 * An IVR script taken from a backup: its definition (XML), description and icons (null when the
 * backup has none).
 */
public class IvrScriptData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The fields are set once in the constructor and never reassigned; description and icon are
     * kept as given, null included.
     */
    private final String xml;
    private final String description;
    private final IvrScriptIconValue icon;

    public IvrScriptData(String xml, String description, IvrScriptIconValue icon) {
        this.xml = xml;
        this.description = description;
        this.icon = icon;
    }

    public String getXml() {
        return xml;
    }

    public String getDescription() {
        return description;
    }

    public IvrScriptIconValue getIcon() {
        return icon;
    }
}
