/*
 * Checks two DialingRulesManagerImpl behaviours through StoreStub, a subclass that serves fixed
 * rules from loadDialingRules and turns add and update into no-ops. When removing a dropped rule
 * fails, saveDialingRules must throw and leave every rule in memory. A rule whose type carries the
 * DISABLED bit yields no restrictive intervals over a day.
 */
package com.syratec.cc.conf.dr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syratec.cc.interfaces.DialingRuleValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.RemoveException;

import org.junit.jupiter.api.Test;

class DialingRulesManagerImplTest {

    /** All states, every day of the week, all day. */
    private static final long ALL_DAY_EVERY_DAY = 1L | (0x7fL << 32) | 0x4000000000000000L | 0x2000000000000000L;
    /**
     * ORed into a rule type to switch the rule off, as the second test does.
     */
    private static final long DISABLED = 0x1000000000000000L;

    private static class StoreStub extends DialingRulesManagerImpl {
        private final Collection<DialingRuleValue> stored;
        /**
         * Set between init and the save, so loading succeeds and only the removal fails.
         */
        boolean failRemove;

        StoreStub(DialingRuleValue... stored) {
            this.stored = List.of(stored);
        }

        @Override
        protected void removeDialingRule(DialingRuleValue drv) throws RemoveException {
            if (failRemove) {
                throw new RemoveException("store is down");
            }
        }

        @Override
        protected Collection<DialingRuleValue> loadDialingRules() {
            return stored;
        }

        @Override
        protected void updateDialingRule(DialingRuleValue drv) {
        }

        @Override
        protected void addDialingRule(DialingRuleValue drv) {
        }
    }

    private static DialingRuleValue rule(long id, long type) {
        // The three nulls leave the remaining DialingRuleValue fields unset; only id, name and
        // type are varied by these tests.
        return new DialingRuleValue(id, "rule" + id, type, null, null, null);
    }

    @Test
    void failedRemoveKeepsAllRulesInMemory() throws Exception {
        StoreStub mgr = new StoreStub(rule(1, ALL_DAY_EVERY_DAY), rule(2, ALL_DAY_EVERY_DAY));
        mgr.init();
        List<DialingRule> kept = new ArrayList<>();
        for (DialingRule dr : mgr.getDialingRules()) {
            if (dr.getId() == 1) {
                kept.add(dr);
            }
        }
        mgr.failRemove = true;

        // Rule 2 is left out of the list, so saving must remove it, which the stub makes fail.
        assertThrows(RemoveException.class, () -> mgr.saveDialingRules(kept));

        Set<Long> ids = new HashSet<>();
        for (DialingRule dr : mgr.getDialingRules()) {
            ids.add(dr.getId());
        }
        assertEquals(Set.of(1L, 2L), ids);
    }

    @Test
    void disabledRuleGivesNoRestrictiveIntervals() throws Exception {
        StoreStub mgr = new StoreStub(rule(1, ALL_DAY_EVERY_DAY | DISABLED));
        mgr.init();
        long now = System.currentTimeMillis();

        // 24 * 3600 stays an int (86400) until the long 1000L widens the product, so the span is
        // one day in milliseconds without overflow.
        assertTrue(mgr.getTimeIntervals(now, now + 24 * 3600 * 1000L).isEmpty());
    }
}
