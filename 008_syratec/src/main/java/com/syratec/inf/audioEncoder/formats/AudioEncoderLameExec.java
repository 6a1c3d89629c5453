/*
 * Encodes audio by running the external lame command and reports success from its exit status.
 * encode turns the configuration into lame options, adds the default flags and maps tag properties
 * to lame's tag options. lame() then builds the argument list, runs the process and waits for it
 * to exit. main offers a command-line batch mode that encodes each named file with default flags
 * only and prints timings.
 */
package com.syratec.inf.audioEncoder.formats;

import com.syratec.inf.audioEncoder.EncodingConfiguration;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

import javax.sound.sampled.UnsupportedAudioFileException;

import org.jboss.logging.Logger;

/* run the lame encoder as an external process
 */
public class AudioEncoderLameExec extends AudioEncoderBase {
    public AudioEncoderLameExec() {
        super("mp3");   //mp3 is the default extension
    }
    
    //set defaults
    static void setupDefaultKeys(Properties keys) {
        //disable messages
        if (keys.containsKey("--quiet") == false)
            keys.setProperty("--quiet", "");
        // As with --quiet, an empty value marks a flag without argument, so lame() adds only the
        // key; entries already present are left untouched.
        if (keys.containsKey("-t") == false)
            keys.setProperty("-t", "");
    }
    
    public boolean encode(File inputFile, File outputFile, 
        EncodingConfiguration config, Properties props)
        throws UnsupportedAudioFileException, 
               FileNotFoundException, IOException
    {
        Properties lameProperties = new Properties();

        // The config's getters are read while holding its lock, so callers that also lock the
        // config see quality, bitrate and channels taken together. transformConfig re-enters the
        // same lock, which Java monitors allow.
        synchronized(config) {
            transformConfig(lameProperties, config);
        }
        setupDefaultKeys(lameProperties);
        
        // setup tag (chunk) with passed properties
        if (props != null) {
            // Only these six keys are forwarded, and any other tag property is ignored; a null
            // props simply yields no tag options.
            if (props.containsKey("title"))
                lameProperties.setProperty( "--tt", 
                        props.getProperty("title"));
            if (props.containsKey("author"))
                lameProperties.setProperty( "--ta", 
                        props.getProperty("author"));
            if (props.containsKey("album"))
                lameProperties.setProperty( "--tl",
                        props.getProperty("album"));
            if (props.containsKey("year"))
                lameProperties.setProperty( "--ty", 
                        props.getProperty("year"));
            if (props.containsKey("comment"))
                lameProperties.setProperty( "--tc", 
                        props.getProperty("comment"));
            if (props.containsKey("genre"))
                lameProperties.setProperty( "--tg", 
                        props.getProperty("genre"));
        }
        // Set outside the null check, so an ID3v2 tag is requested on every call.
        lameProperties.setProperty( "--add-id3v2", "");
        
        //now do conversion
        return lame(inputFile, outputFile, lameProperties);
    }

    //return true if lame exited with status 0
    private static boolean lame(File inFile, File outFile, Properties keys) 
        throws FileNotFoundException, IOException
    {
        ArrayList<String> varg = new ArrayList<String>();
        varg.add("lame");
        
        //add options
        Enumeration e = keys.keys();
        // Properties is a hash table, so options reach the command line in hash order, not the
        // order they were set. Each key is followed by its value only when the value is non-empty:
        // "-q" "7", but "--quiet" alone.
        while (e.hasMoreElements()) {
            String key = (String)e.nextElement();
            String value = keys.getProperty(key);
            varg.add(new String(key));
            if (value.length() != 0)
                varg.add(new String(value));
        }
        //add files
        varg.add(inFile.toString());
        // The output path follows the input path as the final argument.
        varg.add(outFile.toString());
        
        String[] args = new String[varg.size()];
        for (int i = 0; i < varg.size(); i++)
            args[i] = varg.get(i);
        
        if (log.isDebugEnabled()) {
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < args.length; i++)
                buf.append(args[i] + " ");
            String arg = buf.toString();
            log.debug("Going to execute " + arg);
        }
                
        // The array form of exec starts the program directly without a shell, so paths and tag
        // values containing spaces stay single arguments.
        Process proc = Runtime.getRuntime().exec(args);
        
        int result = -1;
        // If waiting is interrupted, result stays -1 and the method reports failure even though
        // the process may still be running.
        try {
            result = proc.waitFor();
        } catch(Throwable t) {
            log.warn("caught ", t);
        }
        
        if (result != 0) {
            log.error("Exit status = " + result + " : fail to encode file " +
                    inFile.toString());
        } else {
            if (log.isDebugEnabled())
                log.debug("File " + inFile.toString() + 
                    " has been successfully encoded");
        }
        return (result == 0);
    }
    
    /**
     * Batch helper for main: it encodes with default flags only, with no config or tags, and turns
     * every exception into a printed message and false.
     */
    private static boolean encode(File file) {
        File outFile = null;
        try {
            outFile = new File("");
            Properties lameProperties = new Properties();
            setupDefaultKeys(lameProperties);
            return lame(file, outFile, lameProperties);
        } catch (FileNotFoundException e) {
            System.out.println("File not found: \"" + file + "\". Message: " +
                    e.getMessage());
            return false;
        } catch (IOException e) {
            System.out.println("IOException: file \""+file+"\". Message: " +
                    e.getMessage());
            return false;
        } catch (Exception e) {
            System.out.println("can't create encoder for file \""+file+"\". " +
            "Message: " + e.getMessage() + e.toString());
            for (int i = 0; i < e.getStackTrace().length; i++)
                System.out.println("  -> " + e.getStackTrace()[i].toString());
            return false;
        }
    }
    private void transformConfig(Properties keys, EncodingConfiguration config)
    {
        int confBitrate = 0;
        String confQuality = null;
        int confChannels = 1;
        synchronized(config) {
            // Any failure from the config is swallowed, leaving bitrate 0 and one channel.
            try {
                confQuality = config.getQuality();
                confBitrate = Math.round(config.getBitrate());
                confChannels = config.getChannels();
            } catch(Throwable e) {
                
            }
        }
        
        // The bitrate is rounded down to a multiple of 8192 bits and then converted to kilobits:
        // 20000 loses 3616 to become 16384, which becomes 16.
        if (confBitrate % (8*1024) != 0) {
                confBitrate -= confBitrate % (8*1024);
                log.warn("only multiple of 8192 is accepted" +
                    " (see list of accepted values)");
        }
        confBitrate /= 1024;        
        int acceptedValues[] = {8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 
                                128, 144, 160, 192, 224, 256, 320};
        // A kilobit value that is not listed is raised to the next listed rate: 72 becomes 80 and
        // 0 becomes 8. Values above 320 pass through unchanged because no entry is larger.
        for (int i = 0; i < acceptedValues.length; i++) {
            int bitrateFixed;
            if (confBitrate == acceptedValues[i]) break;
            else if (confBitrate < acceptedValues[i]) {
                bitrateFixed = acceptedValues[i];
                log.warn("unaccepted value " + confBitrate * 1024 + 
                        ": changed to " + (bitrateFixed * 1024));
                confBitrate = bitrateFixed;
                break;
            }
        }
        //average bitrate from config
        keys.setProperty("--abr", ""+confBitrate);
        //set encoding quality
        String quality = null;
        // Quality names map to lame -q levels, where lower means slower and better: fast 7, normal
        // 5, slow 2, and any other name 7. The channel count then picks mono for 1 and joint
        // stereo for any other value.
        if (confQuality.compareToIgnoreCase("fast") == 0)
            quality = "7";
        else if (confQuality.compareToIgnoreCase("normal") == 0)
            quality = "5";
        else if (confQuality.compareToIgnoreCase("slow") == 0)
            quality = "2";
        else
            quality = "7";  //unknown value - pass some default
        
        keys.setProperty("-q", quality);
        //quality set - now count channels
        if (confChannels == 1) 
            keys.setProperty("-m", "mono");
        else
            keys.setProperty("-m", "joint");
    }
    
    /**
     * Prints each file's timing after success, so 75500 ms reads "1m 15s 500ms (75s)". The program
     * exits with status 1 when no file was converted and otherwise returns normally.
     */
    public static void main(String[] args) {
        int nFileConverted = 0;
        long totalTime = System.currentTimeMillis();
        System.out.println("starting...");
        try {
            for (int i = 0; i < args.length; i++) {
                long time = System.currentTimeMillis();
                boolean success = false;
                System.out.println("File " + args[i]);
                try {
                    success = encode(new File(args[i]));
                } catch (Exception e) {
                     System.out.println("Fail to encode file \"" + 
                            args[i] + "\": " + e.getMessage());
                }
                if (success) {
                    time = System.currentTimeMillis() - time;
                    nFileConverted++;
                    String message = "File " + args[i] +
                        " converted in " + (time/60000) +"m " + (time/1000)%60 +
                        "s " + time%1000 + "ms (" + (time/1000) + "s).";
                    System.out.println(message);
                }   
            }
        } catch (Exception ex) {
             System.out.println("Exception: message: " + ex.getMessage() +
            "\nexception: " + ex.toString() + "\nstackTrace: " + 
                    ex.getStackTrace().toString());
        }
        totalTime = System.currentTimeMillis() - totalTime;
        String message = nFileConverted + " file" +
            ((nFileConverted == 1)?" was":"s were") +
            " converted successfully in "+ (totalTime/60000) +"m " + 
            (totalTime/1000)%60 +"s  ("+(totalTime/1000)+"s).";
        System.out.println(message);    
        if (nFileConverted == 0) System.exit(1);
    }
    private static final Logger log = 
        Logger.getLogger(AudioEncoderLameExec.class);
}
