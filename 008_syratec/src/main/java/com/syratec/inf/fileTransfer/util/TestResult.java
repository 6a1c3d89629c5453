package com.syratec.inf.fileTransfer.util;

/**
 * point test result to combine several test results
 */
public class TestResult {
    /**
     * aggregate string buffer
     */
    public StringBuilder buffer = new StringBuilder();
    /**
     * total number of tests
     */
    public int nTest;
    /**
     * total number of successful tests
     */
    public int nSuccess;

    /**
     * combine two test results into one
     * @param another - another test result
     * @return combined test result
     */
    public TestResult add(TestResult another)
    {
        // Builds a new object and leaves both inputs unchanged; for example 3 of 4 plus 1 of 2
        // gives 4 of 6, with the texts joined in order.
        return new TestResult(buffer.toString() + another.buffer.toString(), nTest + another.nTest, nSuccess + another.nSuccess);
    }

    /**
     * empty constructor create object with empty string and zero tests
     */
    public TestResult()
    {
        nTest = 0;
        nSuccess = 0;
    }

    /**
     * get string representation of test result. It depends on whether all tests were successful or not.
     * If all test ere successful then we display just test result string.
     * If some test failed we display additional string telling how many tests failed
     * @return string representation of test results
     */
    @Override
    public String toString() {
        // The header appears only when some test failed, for example nTest 6 and nSuccess 4 gives
        // "2 failed from 6 tests".
        if (nTest != nSuccess) {
            return "\n" + (nTest - nSuccess) + " failed from " + nTest + " tests\n\n" + buffer.toString();
        }
        return buffer.toString();
    }

    /**
     * create test result from given string, number of tests and numbers of successful tests
     * @param buffer - resulting string
     * @param test - number of tests
     * @param success - number of successful tests
     */
    public TestResult(String buffer, int test, int success) {
        // Copies the text into this object's own buffer, so later appends here do not alter the
        // caller's string.
        this.buffer.append(buffer);
        this.nTest = test;
        this.nSuccess = success;
    }
}
