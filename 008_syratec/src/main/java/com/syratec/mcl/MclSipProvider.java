/*
 * Rewrites a dialed number using one SIP provider's pattern list, and carries that provider's ID,
 * URI, inbound-script setting, names and aliases. formatNumber holds the only logic: it sorts the
 * patterns, applies the first one that matches, and returns the number unchanged when nothing
 * matches or any error occurs.
 */
package com.syratec.mcl;

import com.syratec.inf.interfaces.SipProviderPatternsValue;
import com.syratec.telecom.interfaces.TelecomException;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MclSipProvider {
    private final Logger log = LoggerFactory.getLogger(getClass());
    final String uri;
    final Long id;
    final SipProviderPatternsValue[] patterns;
    final boolean inbScriptEnabled;
    final Collection<String> names;
    final Collection<String> aliases;

    public MclSipProvider(String uri, Long id, List<SipProviderPatternsValue> patterns, boolean inbScriptEnabled, Collection<String> names, Collection<String> aliases) {
        this.uri = uri;
        this.id = id;
        // The list is copied into a new array, so later changes to the caller's list do not reach
        // this object; a null list stays null and turns formatting off.
        this.patterns = patterns == null ? null : patterns.toArray(new SipProviderPatternsValue[patterns.size()]);
        this.inbScriptEnabled = inbScriptEnabled;
        this.names = names;
        this.aliases = aliases;
    }


    public String toString(){
        return "{SipProviderId=" + id + "uri=" + uri + "}";
    }

    /**
     * Returns the output of the first matching pattern, in sorted order, if that output is
     * non-empty. An empty output throws TelecomException, which the catch below logs, so the
     * caller still gets the original number. A null or empty pattern array returns the input as
     * is.
     */
    public String formatNumber(String number) {
        int i;
        if(patterns != null && patterns.length > 0)
            try {
                // Sorts the shared array in place by the elements' natural ordering on every call;
                // this ordering decides which pattern wins when several match.
                Arrays.sort(patterns);


                for(i = 0; i < patterns.length; ++i) {
                    SipProviderPatternsValue pattern = this.patterns[i];
                    if(pattern != null && pattern.patternMatch(number)) {
                        String transformed = pattern.transform(number);
                        if(transformed != null && transformed.length() != 0) {
                            this.log.debug(this.toString() + ": DIAL - number \'" + number + "\' transformed to \'" + transformed + "\' using pattern [" + pattern.getPattern() + ',' + pattern.getOutput() + ']');
                            return transformed;
                        }

                        throw new TelecomException("transformation returned empty, pattern: [" + pattern.getPattern() + ',' + pattern.getOutput() + ']');
                    }
                }

                if(i >= this.patterns.length) {
                    this.log.debug("no matched pattern(s) found");
                }
            } catch (Throwable e){
                log.warn(e.getMessage(), e);

            }

        return number;
    }

    public Long getId() {
        return id;
    }

    public String getUri() {
        return uri;
    }

    public boolean isInbScriptEnabled() {
        return inbScriptEnabled;
    }

    public Collection<String> getNames() {
        return names;
    }

    public Collection<String> getAliases() {
        return aliases;
    }
}
