/*
 * Keeps NlmRecords sorted by a chain of comparators in caller-supplied storage, refusing
 * duplicates by CRM key through a companion set of keys. Every change to the list refreshes an
 * observable empty flag built with the listener given at construction. Inserts use a binary search
 * over the sorted list, oversize trimming removes the last record, and the Builder supplies
 * storage, comparator and listener.
 */
package com.syratec.cc.campaign.nlm.queues;

import com.syratec.cc.campaign.nlm.Assert;
import com.syratec.cc.campaign.nlm.NlmRecord;
import com.syratec.cc.campaign.nlm.ObservableProperty;
import com.syratec.cc.campaign.nlm.ObservablePropertyListener;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public final class RecordsBuffer {

	/**
	 * Kept in ascending comparator order, so index 0 sorts first.
	 */
	private final List<NlmRecord> records;
	private final List<Comparator<NlmRecord>> comparators;
	/**
	 * CRM keys of the held records; it must mirror records, so every add, remove and clear updates
	 * both.
	 */
	private final HashSet<Long> recordsIdx;
  /**
   * Reads records.isEmpty; refresh is called after each change so it re-reads that value.
   */
  private final ObservableProperty<Boolean> emptyStatus;

  RecordsBuffer(List<NlmRecord> records, Comparator<NlmRecord> comparator, ObservablePropertyListener<Boolean> stateListener) {
    // A null comparator fails the assertion. This comparator stays first unless addComparator puts
    // another ahead.
    Assert.assertTrue(comparator != null);

    this.records = records;
    this.comparators = new LinkedList<>();
	this.comparators.add(comparator);

    this.recordsIdx = new HashSet<>();
    this.emptyStatus = new ObservableProperty<>(this.records::isEmpty, stateListener);
  }

	/**
	 * Defines is a before b
   */
	private boolean shouldBeBefore(NlmRecord a, NlmRecord b) {
    return (compare(a, b) < 0);
	}

	/**
	 * Comparators are tried in list order and the first non-zero result wins; zero means equal
	 * under all of them.
	 */
	private int compare(NlmRecord r1, NlmRecord r2) {
		int result = 0;
		for(Comparator<NlmRecord> comparator : this.comparators) {
			result = comparator.compare(r1, r2);
			if(result != 0) {
				break;
			}
		}
		return result;
	}

	/**
	 * Adds the comparator to list, as first if asFirst is set, ie with bigger priority in defining before and after states.
	 */
	public void addComparator(Comparator<NlmRecord> comparator, boolean asFirst) {
		Assert.assertTrue(comparator != null);
		if(asFirst) {
			this.comparators.add(0, comparator);
		} else {
			this.comparators.add(comparator);
		}
	}

	/**
	 * Drops the record at the end, which sorts last, and returns null when the buffer is empty.
	 */
	public NlmRecord removeByOversize() {
    return this.records.size() > 0 ? remove(this.records.size() - 1) : null;
	}

  public boolean addToList(NlmRecord value) {
    // Duplicates are detected by CRM key, not by equals, so a different record object with the
    // same key is refused.
    if (this.recordsIdx.contains(value.getCrmFk())) {
      // do not add if already in queue
      return false;
    }

    // binary search for the insert position
    int index = 0;
    if(this.records.size() > 0) {
      // Fast paths: a value strictly before the head goes to 0, and one not before the tail is
      // appended, so records that compare equal to the tail go after it.
      if (this.shouldBeBefore(value, this.records.get(0))) {
        index = 0;
      } else if (!this.shouldBeBefore(value, this.records.get(this.records.size() - 1))) {
        index = this.records.size();
      } else {
		// Narrows [leftIdx, index] to the first record that value sorts before; equal records are
		// passed over. Inserting 25 into 10,20,30,40 moves leftIdx to 1, then index to 2, then
		// leftIdx to 2, and returns 2.
		int leftIdx = 0; index = this.records.size() - 1; int medIdx;
        while(leftIdx != index) {
			medIdx = (leftIdx + index) / 2;
			NlmRecord medRecord = this.records.get(medIdx);
			if(this.shouldBeBefore(value, medRecord)) {
				index = (index == medIdx) ? medIdx - 1 : medIdx;
			} else {
				leftIdx = (leftIdx == medIdx) ? leftIdx + 1 : medIdx;
			}
		}
      }
    }

    // List and key set are updated together, then the empty flag is re-read.
    this.records.add(index, value);
    this.recordsIdx.add(value.getCrmFk());
    this.emptyStatus.refresh();
    return true;
  }

  /**
   * Out-of-range indexes return null instead of throwing.
   */
  public NlmRecord remove(int idx) {
    if (idx < 0 || idx >= this.records.size()) {
      return null;
    }

    NlmRecord record = this.records.remove(idx);
    this.recordsIdx.remove(record.getCrmFk());
    this.emptyStatus.refresh();
    return record;
  }

  public boolean remove(NlmRecord record) {
    // The list removes by equals, while the key set drops the removed record's CRM key.
    if (this.records.remove(record)) {
      this.recordsIdx.remove(record.getCrmFk());
      this.emptyStatus.refresh();
      return true;
    }

    return false;
  }

  public int size() {
    return this.records.size();
  }

  public NlmRecord get(int idx) {
    return (idx < 0 || idx >= this.records.size()) ? null : this.records.get(idx);
  }

  public void clear() {
    this.records.clear();
    this.recordsIdx.clear();
    this.emptyStatus.refresh();
  }

  /**
   * Answers from the key set by CRM key, without scanning the list.
   */
  public boolean contains(Long id) {
    return this.recordsIdx.contains(id);
  }

    public static final class Builder {
        private List<NlmRecord> records;
        private Comparator<NlmRecord> comparator;
        private ObservablePropertyListener<Boolean> listner;

        /**
         * An ArrayList gives the binary search constant-time get calls.
         */
        public Builder arrayStorage() {
            return recordsStorage(new ArrayList<>());
        }

        public Builder recordsStorage(List<NlmRecord> records) {
            this.records = records;
            return this;
        }

        public Builder comparator(Comparator<NlmRecord> comparator) {
            this.comparator = comparator;
            return this;
        }

        public Builder stateListner(ObservablePropertyListener<Boolean> listner) {
          this.listner = listner;
          return this;
        }

        /**
         * A missing comparator fails the constructor's assertion; storage and listener are passed
         * as set, even if never set.
         */
        public RecordsBuffer build() {
            return new RecordsBuffer(this.records, this.comparator, this.listner);
        }
    }

    public static Builder builder() {
        return new Builder();
    }
}
