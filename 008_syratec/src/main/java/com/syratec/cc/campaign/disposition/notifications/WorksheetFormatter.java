/*
 * Turns a question-to-answer map into one block of text, once, at construction; getValue returns
 * that cached string, or "" when the map was null or empty.
 */
package com.syratec.cc.campaign.disposition.notifications;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class WorksheetFormatter implements Formatter {

    public WorksheetFormatter(Map<String, String> data, String lineSeparator){        
        parse(data, lineSeparator);        
    }

    /**
     * With {Q1=A1} and "\n", the result is "\nQ1: A1\n". A null question is skipped, and a null
     * answer leaves "Q: ". The trailing separator is added only if at least one line was written.
     */
    protected void parse(Map<String, String> data, String lineSeparator){
        if( data == null || data.size() == 0 ){
            return;
        }
        
        StringBuilder formattedData = new StringBuilder();
        
        Iterator<Entry<String, String>> iter = data.entrySet().iterator();
        while( iter.hasNext() ){
            Entry<String, String> entry = iter.next();
            String question = entry.getKey();
            String answer = entry.getValue();
            
            if( question != null ){
                formattedData.append(lineSeparator);
                formattedData.append(question);
                formattedData.append(": ");
                
                if( answer != null ) {
                    formattedData.append(answer);
                }
            }
            
        }
        
        if( formattedData.length() > 0 ) {
            formattedData.append(lineSeparator);
        }
        
        formattedString = formattedData.toString();
    }
    
    @Override
    public String getName() {
        return DefaultFormatters.Type.WORKSHEET.toString();
    }

    @Override
    public String getValue() {        
        return formattedString;
    }
    
    private String formattedString = "";
}
