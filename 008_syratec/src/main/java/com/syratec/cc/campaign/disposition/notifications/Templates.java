/*
 * Builds sample data and runs a template against it, so a notification template can be previewed
 * without a live call. testTemplate makes a CRM record whose fields hold TEST_-prefixed values. It
 * then builds formatters for the disposition name, customer details, call details, comments and
 * worksheet, keyed by each formatter's name. Finally it runs TemplateFormatterImpl, whose allowed
 * names are the CRM field names plus every DefaultFormatters.Type name.
 */
package com.syratec.cc.campaign.disposition.notifications;

import com.syratec.inf.interfaces.CRMFieldInfoLight;
import com.syratec.inf.interfaces.CRMRecordValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Templates {
    
    /**
     * Each field's value is "TEST_" plus its name; for example, field "CITY" gets "TEST_CITY", so
     * a preview shows which field fills each spot.
     */
    public static CRMRecordValue getTestCRMRecordValue(List<CRMFieldInfoLight> crmInfo){
        CRMRecordValue crmRecordValue = new CRMRecordValue();
        
        for( CRMFieldInfoLight item : crmInfo ){
            String value = "TEST_" + item.getName();
            crmRecordValue.setField(item.getName(), value);
        }
        
        return crmRecordValue;
    }
    
    /**
     * Keys come from CallDetailsFormatter.Fields. CRM_INFO holds the record's display string, the
     * two durations hold "--:--", and the other keys hold fixed upper-case labels.
     */
    public static Map<String, String> getTestCallInfo(CRMRecordValue crmRecordValue){
        
        Map<String, String> callData = new HashMap<String, String>();
        callData.put(CallDetailsFormatter.Fields.NUMBER.toString(), "NUMBER");
        callData.put(CallDetailsFormatter.Fields.CRM_INFO.toString(), CRMRecordValue.displayForRecord(crmRecordValue));
        callData.put(CallDetailsFormatter.Fields.SESSION_ID.toString(), "CALL_SESSION_ID");
        callData.put(CallDetailsFormatter.Fields.CALL_DURATION.toString(), "--:--");
        callData.put(CallDetailsFormatter.Fields.SESSION_DURATION.toString(), "--:--");
        callData.put(CallDetailsFormatter.Fields.CALL_TYPE.toString(), "CALL_TYPE");
        callData.put(CallDetailsFormatter.Fields.AGENT.toString(), "USER_NAME");
        callData.put(CallDetailsFormatter.Fields.CAMPAIGN.toString(), "CAMPAIGN_NAME");

        return callData;
    }

    public static String getTestComments(){
        return "TEST_COMMENTS";
    }
    
    /**
     * HashMap iteration order is not insertion order, so the worksheet text may list these
     * questions in any order.
     */
    public static Map<String, String> getTestWorksheet(){

        Map<String, String> worksheet = new HashMap<String, String>();
        worksheet.put("QUESTION_1", "ANSWER_1_1");
        worksheet.put("QUESTION_2", "ANSWER_2_1");
        worksheet.put("QUESTION_3", "ANSWER_3_1");
        
        return worksheet;
    }
    
    /**
     * Keeps the order of crmInfo; duplicate field names are kept.
     */
    public static List<String> getAllowedCRMFormatters(List<CRMFieldInfoLight> crmInfo){
        ArrayList<String> allowedCRMFormatters = new ArrayList<String>();
        
        for( CRMFieldInfoLight item : crmInfo ){
            allowedCRMFormatters.add(item.getName());
        }
        
        return allowedCRMFormatters;
    }
    
    /**
     * CRM names come first, then each DefaultFormatters.Type name via toString. A template
     * placeholder outside this list stays literal after processing.
     */
    public static List<String> getAllowedFormatters(List<CRMFieldInfoLight> crmInfo){
        ArrayList<String> allowedFormatters = new ArrayList<String>();

        allowedFormatters.addAll(getAllowedCRMFormatters(crmInfo));

        for( DefaultFormatters.Type item : DefaultFormatters.Type.values() ){
            allowedFormatters.add(item.toString());
        }
        
        return allowedFormatters;
    }
    
    /**
     * Keys are each formatter's getName(), which is what TemplateFormatterImpl.process looks up.
     * If two formatters share a name, the later put overwrites the earlier one.
     */
    public static Map<String, Formatter> getTestDefaultFormatters(String dispositionName, 
            List<CRMFieldInfoLight> crmInfo, CRMRecordValue crmRecordValue, String lineSeparator){
        Map<String, Formatter> formatters = new HashMap<String, Formatter>();

        List<String> allowedCRMFormatters = Templates.getAllowedCRMFormatters(crmInfo);
        
        Formatter formatter = null;
        formatter = DefaultFormatters.getDispositionNameFormatter(dispositionName);
        formatters.put(formatter.getName(), formatter);
        
        // Copies only the listed CRM fields from the record, so the customer details formatter
        // sees exactly the allowed field names.
        Map<String, String> crmRecord = new HashMap<String, String>();
        for( String crmFieldName : allowedCRMFormatters ){            
            crmRecord.put(crmFieldName, crmRecordValue.getField(crmFieldName));
        }
        // putAll merges a map of formatters, so customer details can contribute several entries at
        // once.
        formatters.putAll(DefaultFormatters.getCustomerDetailsFormatter(crmRecord, allowedCRMFormatters, lineSeparator));
                
        Map<String, String> callData = Templates.getTestCallInfo(crmRecordValue);
        formatter = DefaultFormatters.getCallDetailsFormatter(callData, lineSeparator);
        formatters.put(formatter.getName(), formatter);
        
        formatter = DefaultFormatters.getCommentsFormatter(Templates.getTestComments());
        formatters.put(formatter.getName(), formatter);

        formatter = DefaultFormatters.getWorksheetFormatter(Templates.getTestWorksheet(), lineSeparator);
        formatters.put(formatter.getName(), formatter);
        
        return formatters;
    }
    
    /**
     * Uses "\n" as the line separator for every multi-line formatter, and builds a new
     * TemplateFormatterImpl for each call.
     */
    public static String testTemplate(String dispositionName, List<CRMFieldInfoLight> crmInfo, String template){
        CRMRecordValue crmRecordValue = getTestCRMRecordValue(crmInfo);
        
        Map<String, Formatter> formatters = getTestDefaultFormatters("TEST_DISPOSITION_NAME", crmInfo, crmRecordValue, "\n");
        
        return new TemplateFormatterImpl(template, getAllowedFormatters(crmInfo)).process(formatters);
    }
}
