package com.syratec.inf.audioEncoder;

import java.io.File;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jboss.logging.Logger;

/**
 * Deleter of encoded files. After timeout encoded file
 * will be deleted from directory.
 * 
 */
class DelayedFileRemover implements Runnable
{

    /**
     * One shared thread runs every deletion in scheduled order for the whole JVM.
     */
    private static ScheduledThreadPoolExecutor executor;

    private static Logger log = Logger.getLogger(DelayedFileRemover.class);

    static
    {
        executor = new ScheduledThreadPoolExecutor(1);
    }

    private File file = null;

    DelayedFileRemover(File file)
    {
        this.file = file;
    }

    /**
     * Adds file to deleting queue. Delay is given in parameters.
     * 
     * @param file File to delete
     * @param seconds Delay in seconds before deleting 
     */
    public static void putToQueue(File file,
                                  long seconds)
    {
        // A null file is silently ignored.
        if (null != file)
        {
            // The delay is in seconds, while the timeouts in AudioEncoderConstants are in
            // milliseconds and must be divided by 1000 before being passed here.
            executor.schedule(new DelayedFileRemover(file),
                                            // run
                                            seconds, // after seconds
                                            TimeUnit.SECONDS);
            if (log.isDebugEnabled())
            {
                log.debug("file " + file.toString()
                                + " will be deleted " + seconds + " seconds later");
            }
        }
    }

    public void run()
    {
        try
        {
            // The boolean result is ignored, so a file that could not be deleted is still logged
            // as deleted.
            file.delete();
            if (log.isInfoEnabled())
            {
                log.info("file " + file + " deleted");
            }
        }
        catch (Exception ex)
        {
            log.error("Fail to delete file " + file, ex);
        }
    }

}
