/*
 * Describes how one response case is handled: an integer range from..to, a description, a parsing
 * method, and the regexp or function data that goes with it. getCopy duplicates the nested regexp
 * and function details through their own getCopy methods.
 */
package com.syratec.ivr.modules.data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

@Data
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class ResponseInfo {

    public static final int SUCCESS_CODE_FROM = 101;
    public static final int SUCCESS_CODE_TO = 399;
    private int from;
    private int to;
    private String description;
    private QueryData.ResponseParsingMethod method;
    private ResponseParseRegexpInfo regexp;
    private ResponseFunctionInfo func;

    /**
     * Leaves from and to at 0 and every reference field null.
     */
    public ResponseInfo() {
    }

    public ResponseInfo(int from, int to, String description, QueryData.ResponseParsingMethod method, ResponseParseRegexpInfo regexp, ResponseFunctionInfo func) {
        this.from = from;
        this.to = to;
        this.description = description;
        this.method = method;
        this.regexp = regexp;
        this.func = func;
    }
    
    /**
     * Creates deep copy of object
     *
     * @return copy of object
     */
    public ResponseInfo getCopy() {
        ResponseInfo copy = new ResponseInfo();
        copy.from = this.from;
        copy.to = this.to;
        copy.description = this.description;
        // The function copy still shares its ValueHolder arguments with this object, since
        // ResponseFunctionInfo.getCopy shares them.
        copy.func = (this.func != null)
                ? this.func.getCopy() : null;
        copy.regexp = (this.regexp != null)
                ? this.regexp.getCopy() : null;
        copy.method = this.method;
        return copy;
    }
    
}
