/*
 * Immutable outcome of one test, rendered as "name: RESULT: comment", for example "VOICE PATH
 * TEST: TEST_ERROR: PLAY ERROR"; the enum gives the four possible outcomes.
 */
package com.syratec.telecom.ac.embeddedtest;

public class ACTestResult
{
	public enum Result
	{
		TEST_RESULT_UNKNOWN,
		TEST_OK,
		TEST_ERROR,
		TEST_INTERRUPTED;
	}

	private final String testResultComment;
	private final Result result;
	private final String testName;
	
	public ACTestResult(String testName, Result result, String comment)
	{
		this.testResultComment = comment;
		this.result = result;
		this.testName = testName;
	}
	
	@Override
	public String toString() {
		return testName +": " + result + ": " + testResultComment;
	}
	
	public Result getResult()
	{
		return result;
	}
}
