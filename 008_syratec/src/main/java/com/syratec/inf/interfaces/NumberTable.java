package com.syratec.inf.interfaces;

import com.syratec.cc.interfaces.PhoneUtils;

import java.util.Collection;
import java.util.List;

import javax.ejb.FinderException;

/**
 * Numbers are read as NumberEntryValue rows. The add methods check input against expectedFormat,
 * and areNumbersInTable returns one flag per input, in input order.
 */
public interface NumberTable extends MetaTable, ReadableTable<NumberEntryValue> {

    /**
     * Adds a number to the numbers table.
     */
    int add(NumberEntryValue number, PhoneUtils.NumberFormat expectedFormat) throws Exception;

    /**
     * Adds a number to the numbers table.
     */
    int add(String number, PhoneUtils.NumberFormat expectedFormat) throws Exception;

    /**
     * Adds a set of numbers to the numbers table.
     */
    int addAll(Collection<NumberEntryValue> numbers, PhoneUtils.NumberFormat expectedFormat) throws Exception;

    /** Finds a number in a numbers table. */
    NumberEntryValue findByNumber(String number) throws FinderException;

    /**
     * Checks whether numbers are available in the table.
     *
     * @param numbers Ordered list of numbers.
     *
     * @return Flags for each number. True if number is in the table, False otherwise.
     */
    boolean[] areNumbersInTable(String[] numbers) throws FinderException;

    /**
     * Removes a number from a numbers table.
     */
    int removeByNumber(String number) throws Exception;

    /**
     * Removes a set of numbers from a numbers table.
     */
    int removeNumbers(String[] numbers) throws Exception;

    /**
     * Finds any entries from the table that match the filter spec.
     *
     * @param number not null to match to number field
     * @param state any value if not null to match to table entry state
     */
    List<NumberEntryValue> find(String number, Integer state) throws FinderException;
}
