/*
 * Base for converters that turn a JSON transcript read from a Reader into text or HTML output.
 * Each subclass names the system property that picks the output format. toDefaultFormat and
 * getResultFileExtension both read that property with "zip" as the fallback. A "zip" setting
 * therefore gives HTML content with a zip extension, and any other value gives text with a txt
 * extension. The reader, JSON parser and date formatter are held in fields for subclasses, and
 * formatTime renders epoch-second timestamps in the time zone given at construction.
 */
package com.syratec.scc.transcript;

import com.syratec.inf.interfaces.PropUtil;

import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;

import org.json.simple.parser.JSONParser;

public abstract class JsonSccConverter implements SccMediaConverter {
	
    public final static String TXT_NEW_LINE = "\r\n";
    public final static String TXT_SPACE = "&nbsp;";
    public final static String HTML_NEW_LINE = "<br/>";
    public final static String DEFAULT_TRANSCRIPT_JSON_ENCODING = "UTF-8";
    public final static String INDEX_FILE_NAME = "index.html";
    
    final Reader reader;
    final JSONParser parser = new JSONParser();
    /**
     * Fixed to the pattern and zone set in the constructor, so every timestamp in one transcript
     * is rendered the same way.
     */
    SimpleDateFormat sdf;
    
    JsonSccConverter(Reader reader, TimeZone tz){
        this.reader = reader;
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(tz);
    }

    String formatTime(Object timestamp){
        if (timestamp == null){
            return "";
        }
        // timestamps are given in epoch seconds
        if (timestamp instanceof Long){
            // The seconds are multiplied by 1000 because Date takes milliseconds; a Long of 90
            // becomes 90000 ms after the epoch.
            return sdf.format(new Date(((Long) timestamp) * 1000));
        }
        // Any other type, such as a Double or a String, yields an empty timestamp instead of an
        // error.
        return "";
    }
    
    @Override
    public String toDefaultFormat() throws Exception{
        String defaultFormat = PropUtil.getSystemPropertyString(getOutputFormatPropertyName(), "zip");
        if ("zip".equals(defaultFormat)){
            return toHtml();
        }
        return toTxt();
    }
    
    @Override
    public String getResultFilename(String base){
        // Each placeholder is replaced literally; with media "chat", base "1234" and extension
        // "zip" the result is "chat_1234.zip".
        return "${media}_${base}.${ext}".replace("${media}", getMediaName()).replace("${base}", base).replace("${ext}", getResultFileExtension());
    }
    
    String getResultFileExtension(){
        String defaultFormat = PropUtil.getSystemPropertyString(getOutputFormatPropertyName(), "zip");
        if ("zip".equals(defaultFormat)){
            return "zip";
        }
        return "txt";
    }
    
    /**
     * @return name of the system property selecting the output format ("zip" by default)
     */
    abstract String getOutputFormatPropertyName();
    
    @Override
    public Collection<String> getAttachments() {
        return Collections.emptySet();
    }
}
