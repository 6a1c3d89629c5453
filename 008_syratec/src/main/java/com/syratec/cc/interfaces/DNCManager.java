package com.syratec.cc.interfaces;

import java.util.Collection;

/**
 * Checks and edits the Do Not Call list of phone numbers.
 */
public interface DNCManager
{

	/**
	 * Answers if the specified ANI number is a Do Not Call number.
	 * 
	 * @return true if the specified number is DNC and can not be called
	 */
	public Boolean isDNCNumber(String number, long domainId);

	/**
	 * Takes the same number and domain as isDNCNumber, but its contract is not stated here.
	 */
	public Boolean checkNumber(String number, long domainId);

	/**
	 * Answers if the specified ANI numbers are DNC numbers (can't be called).
	 * 
	 * @param numbers
	 *            an array of phone numbers
	 * @return an array of the same size answering isDNCNumber on each element
	 */
	public boolean[] areDNCNumbers(String[] numbers);

	/**
	 * Adds specified ANI numbers into the dnc list
	 * 
	 * @param numbers
	 *            a collection of phone numbers
	 * @return the number of added values
	 */
	public int add(Collection<String> numbers) throws Exception;

	/**
	 * Adds specified ANI number into the dnc list
	 */
	public void add(String number) throws Exception;

	/**
	 * Removes specified ANI number from the dnc list
	 */
	public int remove(String number) throws Exception;

	/**
	 * Removes specified ANI numbers from the dnc list
	 */
	public int remove(String[] numbers) throws Exception;

}
