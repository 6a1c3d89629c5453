/*
 * Replaces named placeholders in a text template with values taken from formatters. The
 * constructor checks its inputs, copies the allowed names and scans the template once, recording
 * each %name% span whose name is allowed. process then walks those spans in template order and
 * splices in each formatter's value, tracking how far earlier replacements have moved later
 * positions. The spans are fixed at construction, so process can be called repeatedly with
 * different formatter maps.
 */
package com.syratec.cc.campaign.disposition.notifications;

import com.syratec.util.StrUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class TemplateFormatterImpl implements TemplateFormatter {

    /**
     * Span of one placeholder: left is the index of the opening delimiter and right is the index
     * just past the closing one, so size() counts both delimiters as well as the name.
     */
    private static class Variable{
        Variable(String name, int left, int right){
            this.name = name;
            this.left = left;
            this.right = right;
        }
        
        int size(){
            return right - left;
        }
        
        private int left;
        private int right;
        private String name;
    }
    
    /**
     * parse runs from here and reads leftDelimiter and rightDelimiter; that works because field
     * initializers run before this constructor body.
     */
    public TemplateFormatterImpl(String template, Collection<String> allowedFormatters){
        if( StrUtils.isBlank(template) ){
            throw new IllegalArgumentException("Template is blank");
        }
        if( allowedFormatters.size() == 0 ){
            throw new IllegalArgumentException("List with allowed formatters is emmpty");
        }
        
        this.allowedFormatters = new ArrayList<String>(allowedFormatters);
        this.template = template;
        
        parse();       
    }

    private boolean isAllowedFormatter(String name){
        return allowedFormatters.contains(name);
    }
    
    /**
     * Fills variables in ascending position order. For "50% off %NAME%" with NAME allowed, the
     * first pair gives " off ", which is rejected; the % at index 8 then opens "NAME", so the
     * result is Variable(NAME, 8, 14).
     */
    private void parse(){
        int leftPosition = template.indexOf(leftDelimiter, 0);

        while( leftPosition >= 0 ){
            int rightPosition = -1;
            
            rightPosition = template.indexOf(rightDelimiter, leftPosition + leftDelimiter.length());
            
            // The search starts after the opening delimiter, so any match is at least 1 and this
            // test only fails when no closing delimiter remains.
            if( rightPosition > 0 ){                
                String varName = template.substring(leftPosition + leftDelimiter.length(), rightPosition);
                
                if( isAllowedFormatter(varName) ){                    
                    variables.add(new Variable(varName, leftPosition, rightPosition + rightDelimiter.length()));
                    
                    leftPosition = template.indexOf(leftDelimiter, rightPosition + rightDelimiter.length());
                }else{                    
                    // The rejected closing delimiter is reused as the next opening one, so a stray
                    // % before a real placeholder does not swallow it.
                    leftPosition = rightPosition; 
                }
            }else{
                break;
            }
        }
    }
    
    /**
     * Placeholders with no formatter in the map are left as literal text and do not change the
     * shift.
     */
    @Override
    public String process(Map<String, Formatter> formatters) {        
        StringBuilder result = new StringBuilder(template);
        
        int leftShift = 0;
        
        for( Variable variable : variables ){
            Formatter formatter = formatters.get(variable.name);
            if( formatter != null ){
                String newValue = formatter.getValue();
                
                result.replace(variable.left + leftShift, variable.right + leftShift, newValue);
                // Later spans move by the difference in length. For "%A%%B%" with A replaced by
                // "xy", the shift becomes 2 - 3 = -1, so B's span 3..6 is applied at 2..5.
                leftShift += (newValue.length() - variable.size());
            }            
        }
        
        return result.toString();
    }

    public static final String DEFAULT_DELIMITER = "%";
    
    private final String template; 
    private final Collection<String> allowedFormatters;
    private List<Variable> variables = new ArrayList<Variable>();
    
    //Delimiters are not constructor parameters
    private String leftDelimiter = DEFAULT_DELIMITER; 
    private String rightDelimiter = DEFAULT_DELIMITER;
}
