/*
 * Declares what a geo-rule finder answers: rules from the dataset, rules from corrections, and a
 * single dialer-view rule. It also holds the length bounds the factory checks on input keys, and
 * the immutable Rule value the queries return.
 */
package com.syratec.cc.geo.search.interfaces;

import com.google.common.base.Preconditions;

import java.util.List;

/**
 * Interface that abstract DB access to geo datasets.
 */
public interface GeoRulesFinder {
    /**
     * The bounds are inclusive, so a phone key of 10 to 20 characters passes the factory checks.
     */
    int MAX_PHONE_LEN  = 20;
    int MIN_PHONE_LEN  = 10;
    int MAX_REGION_LEN  = 255;
    int MIN_REGION_LEN  = 1;
    int MAX_POSTCODE_LEN  = 255;
    int MIN_POSTCODE_LEN  = 1;
    
    List<Rule> findInDataset();
    List<Rule> findInCorrections();
    Rule findDialersView();

    final class Rule {
        private final String key;
        private final String value;
        private final boolean isDialerView;
        public Rule(String key, String value, boolean isDialerView) {
            // Only the key is required; value may be null.
            Preconditions.checkNotNull(key);
            this.key = key;
            this.value = value;
            this.isDialerView = isDialerView;
        }
        public String getKey() {
            return key;
        }
        public String getValue() {
            return value;
        }
        
        public boolean isDialerView() {
            return isDialerView;
        }
        
        @Override
        public String toString() {
            return "Rule [key=" + key + ", value=" + value + ", isDialerView=" + isDialerView + "]";
        }
    }
}
