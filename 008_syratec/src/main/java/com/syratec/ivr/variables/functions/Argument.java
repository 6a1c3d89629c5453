package com.syratec.ivr.variables.functions;

import com.syratec.ivr.variables.Type;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.EqualsAndHashCode;

/**
 * A named, typed argument of a JavaScript function; the function body sees it under its name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
@EqualsAndHashCode
public class Argument implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The function body sees the argument under this name. Bindings are a map, so a repeated name
     * binds only the later value.
     */
    private String name;
    private Type type;

    // This constructor MUST exist for JAXB binding
    public Argument() {
    }

    public Argument(String name, Type type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }

    public Argument getCopy() {
        // Name and type cannot change, so the copy shares nothing that can change.
        return new Argument(name, type);
    }
}
