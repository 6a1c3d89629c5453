/*
 * Holds the single two-number statistic from the stat query, accepting it once and exposing it to
 * the task that builds the response.
 */
package com.syratec.cc.campaign.lf.impl.stat;

import com.syratec.cc.campaign.lf.LFStatistic;
import com.syratec.cc.campaign.nlm.db.executors.NumbersResultReceiver;
import com.google.common.base.Verify;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class LFStatResultReceiver implements NumbersResultReceiver {
    private final AtomicReference<LFStatistic> result;

    public LFStatResultReceiver() {
        result = new AtomicReference<>();
    }

    @Override
    public void onResult(List<Integer> numbers) {
        Verify.verify(numbers.size() == 2);
        // Exactly two numbers are required, or Verify throws VerifyException. compareAndSet from
        // null accepts only the first result, so a second call throws IllegalStateException. Until
        // then getStat returns null.
        if (!result.compareAndSet(null, new LFStatistic(numbers.get(0), numbers.get(1)))) {
            throw new IllegalStateException();
        }
    }

    public LFStatistic getStat() {
        return result.get();
    }
}
