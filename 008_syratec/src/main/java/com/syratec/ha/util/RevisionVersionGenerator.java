/*
 * Shared singleton that produces revision version keys from a UUID key generator. The private
 * constructor catches any failure while creating that generator, logs it and leaves the field
 * null, so every later key comes from the GUID fallback. The package-private constructor takes the
 * generator directly, and null is also accepted.
 */
package com.syratec.ha.util;

import com.syratec.util.GUIDGenerator;

import org.jboss.as.cmp.keygenerator.uuid.UUIDKeyGenerator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RevisionVersionGenerator {

    private static final Logger LOG = LoggerFactory.getLogger(RevisionVersionGenerator.class.getName());

    private static final RevisionVersionGenerator INSTANCE = new RevisionVersionGenerator();

    public static RevisionVersionGenerator get() {
        return INSTANCE;
    }
    
    private final UUIDKeyGenerator generator;

    private RevisionVersionGenerator() {
        // Building into a local lets the final field be assigned exactly once even when
        // construction throws.
        UUIDKeyGenerator gen = null;
        try {
            gen = new UUIDKeyGenerator();
        } catch (Exception e) {
            LOG.error("Can not initiate RevisionVersionGenerator", e);
        }
        this.generator = gen;
    }

    RevisionVersionGenerator(UUIDKeyGenerator generator) {
        this.generator = generator;
    }

    public String generateRevisionVersionKey() {
        // falls back to a plain GUID when the UUID key generator could not be created
        if (this.generator == null) {
            return GUIDGenerator.newGUID();
        }
        // The cast relies on generateKey returning a String.
        return (String) generator.generateKey();
    }
}
