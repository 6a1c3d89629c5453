/*
 * Renders SQL text from Velocity templates. The constructor builds one engine and one context,
 * seeded with the partition id and fixed values, and getSql merges a named template against that
 * shared context. A null partition id leaves the engine unset, so every later getSql call returns
 * an empty string. Init and template failures are logged, and a failed template load or merge also
 * yields an empty string.
 */
package com.syratec.inf.report.server;

import com.syratec.inf.report.interfaces.RepVelocityTemplates;

import java.io.StringWriter;
import java.util.Properties;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.jboss.logging.Logger;

public class ReportVelocityDriver {
    
    /**
     * Context shared by every render; getSql adds templatesFolder to it on each call, so values
     * stay in place between calls.
     */
    private VelocityContext vContext = null;  
    private Properties vProp = null;  
    private VelocityEngine ve = null;  
    
    private final static Logger log = Logger.getLogger(ReportVelocityDriver.class);
    
    public ReportVelocityDriver(Long partitionId){
        int numberBits[] = new int[]{23,24,25};
        
        // Returning early leaves all three fields null; getSql checks only the engine field.
        if (partitionId==null)
            return;
        
        vContext = new VelocityContext();  
        vProp = new Properties();  
        ve = new VelocityEngine();  
        
        vContext.put("partitionId", partitionId);         
        vContext.put("phoneNumbersCount", 3);
        vContext.put("numberBits", numberBits);  
        
        // Velocity tries the loaders in listed order, so the classpath is searched before files
        // under /tmp.
        vProp.put("resource.loader","class, file");
        vProp.put("file.resource.loader.path","/tmp");  
        vProp.put("class.resource.loader.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");  
        // Routes Velocity's own log output to a Log4J logger with the same name as this class's
        // logger.
        vProp.put("runtime.log.logsystem.class","org.apache.velocity.runtime.log.Log4JLogChute");
        vProp.put("runtime.log.logsystem.log4j.logger", log.getName());
        vProp.put("velocimacro.library", "");
        
        try{
            ve.init(vProp);
        }
        catch ( Exception e )
        {
            log.error("Cannot initialize Velocity!");
        }       
    }
    
    /**
     * Synchronized because the shared context is changed before each merge. The template path is
     * the folder string joined directly to the file name, so the folder must end with its own
     * separator.
     */
    public synchronized String getSql(RepVelocityTemplates veloTemplate) {
        if (ve == null)
            return "";
        
        Template tmpl = null;
        StringWriter w = new StringWriter();   
        
        
        try{   
            vContext.put("templatesFolder", veloTemplate.templateFolder);  
            
            tmpl = ve.getTemplate(veloTemplate.templateFolder + veloTemplate.templateFile);  
            

            tmpl.merge(vContext,w);
        }
        catch ( Exception e ){
            log.error("Cannot load Velocity template!",e);
            return "";
        }
        return w.toString();
    }
}
