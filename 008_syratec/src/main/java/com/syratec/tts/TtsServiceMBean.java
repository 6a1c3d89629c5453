package com.syratec.tts;

/**
 * JMX interface for TTS service
 */
public interface TtsServiceMBean {

    String getRemotingURI();

    /** Force resource manager to recache the DB for given domain. */
    String recacheDatabaseForDomain(Long domainId);

    /** Force resource manager to recache the DB. */
    String recacheDatabase();
}
