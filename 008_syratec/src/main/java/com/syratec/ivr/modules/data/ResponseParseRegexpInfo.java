/*
 * Holds a regular expression for parsing a response, an integer of flags, and the RegexpParameter
 * entries that bind capture groups to variable names. The constructors copy the given parameters
 * into an internal list, and the getter returns a read-only view. getCopy builds a copy with new
 * parameter objects.
 */
package com.syratec.ivr.modules.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
@lombok.EqualsAndHashCode
@lombok.ToString
public class ResponseParseRegexpInfo {
    private static final String RCSID = "$Id$";
    private String regexp;
    private Collection<RegexpParameter> regexpParameters = new ArrayList<>();

    /**
     * Stays 0 unless the three-argument constructor sets it.
     */
    private int regexpFlags;

    @SuppressWarnings("unused")
    ResponseParseRegexpInfo() {
        regexp = null;
        regexpFlags = 0;
    }

    public ResponseParseRegexpInfo(String regexp, Collection<RegexpParameter> regexpParameters) {
        this.regexpParameters.addAll(regexpParameters);
        this.regexp = regexp;
        regexpFlags = 0;
    }

    public ResponseParseRegexpInfo(String regexp, Collection<RegexpParameter> regexpParameters, int regexpFlags) {
        this.regexpParameters.addAll(regexpParameters);
        this.regexp = regexp;
        this.regexpFlags = regexpFlags;
    }

    public String getRegexp() {
        return regexp;
    }

    public Collection<RegexpParameter> getRegexpParameters() {
        return Collections.unmodifiableCollection(regexpParameters);
    }

    public int getRegexpFlags() {
        return regexpFlags;
    }

    /**
     * Creates deep copy of object
     *
     * @return copy of object
     */
    public ResponseParseRegexpInfo getCopy() {
        ResponseParseRegexpInfo copy = new ResponseParseRegexpInfo();
        copy.regexp = this.regexp;
        copy.regexpFlags = this.regexpFlags;

        // Each parameter is rebuilt rather than shared, so the copy's collection holds no element
        // in common with this one.
        for (RegexpParameter p : this.regexpParameters) {
            copy.regexpParameters.add(new RegexpParameter(p.
                    getGroupIndex(), p.getVariable()));
        }

        return copy;
    }
}
