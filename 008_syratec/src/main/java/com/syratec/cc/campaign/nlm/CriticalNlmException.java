/*
 * Unchecked exception for number list manager failures; CachedObjectWriterImpl wraps an
 * IOException in it, and AssertionFailedNlmException extends it.
 */
package com.syratec.cc.campaign.nlm;

public class CriticalNlmException extends RuntimeException
{
    private static final long serialVersionUID = 7711505811825702247L;

    public CriticalNlmException(String msg)
    {
        super(msg);
    }

    public CriticalNlmException(Throwable th)
    {
        super(th);
    }

    public CriticalNlmException(String msg, Throwable th)
    {
        super(msg, th);
    }
}
