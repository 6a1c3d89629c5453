/*
 * Runs one embedded test on the calling thread and returns its result text. A test is chosen by
 * exact name and built from whatever parameters the singleton currently holds. There are two ways
 * in: the numeric runTest stores three integers in fields, and the command runTest parses a string
 * with Clu into a name and a map. Each call overwrites only its own fields, so values from an
 * earlier call stay for tests that read the others.
 */
package com.syratec.telecom.ac.embeddedtest;

import com.syratec.telecom.ac.embeddedtest.impl.TestH110Dtmf;
import com.syratec.telecom.ac.embeddedtest.impl.TestRtpOnReInvite;
import com.syratec.telecom.ac.embeddedtest.impl.TestSendRtp;
import com.syratec.telecom.ac.embeddedtest.impl.TestVoiceBridges;
import com.syratec.telecom.ac.embeddedtest.impl.TestVoicePath;
import com.syratec.util.Pair;

import java.util.Collections;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ACEmbeddedTestManagerImpl 
{
	public static final String H110_DTMF_TEST = "H110 DTMF TEST";
	public static final String VOICE_PATH_TEST = "VOICE PATH TEST";
	public static final String VOICE_BRIDGES_TEST = "VOICE BRIDGES TEST";
	public static final String REINVITE_TEST = "REINVITE";
	public static final String SEND_RTP_TEST = "SENDRTP";
	
	public static ACEmbeddedTestManagerImpl getInstance()
	{
		return impl;
	}
	
	/**
	 * getInstance only returns this field, which is set once when the class is initialized.
	 */
	private final static ACEmbeddedTestManagerImpl impl = new ACEmbeddedTestManagerImpl();
	
	Logger log = LoggerFactory.getLogger(ACEmbeddedTestManagerImpl.class);
	
	private int par1 = 0;
	private int par2 = 0;
	private int par3 = 0;
	private Map<String, String> parameters = Collections.emptyMap();
	
	public String runTest(String name, int value1, int value2, int value3)
	{
		par1 = value1;
		par2 = value2;
		par3 = value3;
		return runTestEx(name);
	}

	public String runTest(String command)
	{
		try {
			// parseCommand upper-cases the input and accepts only REINVITE or SENDRTP, so the
			// names containing spaces cannot be reached from here: "sendrtp ip=1 port=2 nat=0 ss=3
			// c=4" runs SEND_RTP_TEST.
			Pair<String, Map<String, String>> params = Clu.parseCommand(command);
			parameters = params.second;
			return runTestEx(Clu.parseCommand(command).first);
		} catch (Exception e) {
			log.error("Error running command",e);
			// Parse and test errors come back as the exception message instead of being thrown.
			return e.getMessage();
		}
		
	}
	
	/**
	 * The comparison is exact and case-sensitive, and an unknown name makes no test and returns
	 * "Test not found".
	 */
	private String runTestEx(String name)
	{
		ACTestEmbedded test = null;
		if(name.equals(ACEmbeddedTestManagerImpl.H110_DTMF_TEST))
		{
			test = new TestH110Dtmf();
		}
		else if (name.equals(ACEmbeddedTestManagerImpl.VOICE_PATH_TEST))
		{
			test = new TestVoicePath(par1, par2);
		}
		else if (name.equals(ACEmbeddedTestManagerImpl.VOICE_BRIDGES_TEST))
		{
			test = new TestVoiceBridges(par1, par2, par3);
		}
		else if (name.equals(ACEmbeddedTestManagerImpl.REINVITE_TEST))
		{
			test = new TestRtpOnReInvite();
		}
		else if (name.equals(ACEmbeddedTestManagerImpl.SEND_RTP_TEST))
		{
			test = new TestSendRtp(parameters);
		}
		
		if(test != null)
		{
			test.runTest();
			return test.getResult();
		}
		return "Test not found";
	}

}
