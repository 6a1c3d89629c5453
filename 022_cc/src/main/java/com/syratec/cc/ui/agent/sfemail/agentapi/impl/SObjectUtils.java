/*
 * Converts Salesforce SObject field values, which are read as XML Schema lexical strings, into
 * Java types, writes dates back as Calendar values, and joins field names into a query field list.
 */
package com.syratec.cc.ui.agent.sfemail.agentapi.impl;

import com.sforce.soap.partner.sobject.SObject;

import java.util.Calendar;
import java.util.Date;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.lang.StringUtils;

public class SObjectUtils {

    public static String getString(SObject sObject, String fieldName) {
        return (String) sObject.getField(fieldName);
    }

    public static Date getDate(SObject sObject, String fieldName) {
        String dateXML = (String) sObject.getField(fieldName);
        // A missing (null) field gives null without parsing; any other value must be an
        // xsd:dateTime string.
        return dateXML != null ? DatatypeConverter.parseDateTime(dateXML).getTime() : null;
    }

    public static void setDate(SObject sObject, String fieldName, Date date) {
        // The date is wrapped in a Calendar in the default time zone before being set on the
        // field.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        sObject.setField(fieldName, calendar);
    }

    public static boolean getBoolean(SObject sObject, String fieldName) {
        String lexicalXSDBoolean = (String) sObject.getField(fieldName);
        return DatatypeConverter.parseBoolean(lexicalXSDBoolean);
    }

    public static byte[] getByteArray(SObject sObject, String fieldName) {
        String lexicalXSDBase64Binary = (String) sObject.getField(fieldName);
        return DatatypeConverter.parseBase64Binary(lexicalXSDBase64Binary);
    }

    public static int getInt(SObject sObject, String fieldName) {
        String lexicalXSDInt = (String) sObject.getField(fieldName);
        return DatatypeConverter.parseInt(lexicalXSDInt);
    }
    
    public static String generateQueryFields(String... fields) {
        // For example ("Id", "Subject") becomes "Id, Subject".
        return StringUtils.join(fields, ", ");
    }
}
