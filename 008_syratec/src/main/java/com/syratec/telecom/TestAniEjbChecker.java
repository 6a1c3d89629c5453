/*
 * Keeps an in-memory set of test ANIs loaded from the entity home, and reloads it when a
 * SyncTestAniMessage arrives over DCCOM. The constructor registers the listener, then does the
 * first load. A reload builds a new set and swaps the volatile reference, so isTestAni reads
 * without locking.
 */
package com.syratec.telecom;

import com.syratec.dccom.DCComMessageListener;
import com.syratec.inf.SyncTestAniMessage;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.ServiceUtil;
import com.syratec.inf.interfaces.TestANILocal;
import com.syratec.inf.interfaces.TestANILocalHome;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.ejb.FinderException;

public class TestAniEjbChecker implements TestAniChecker, DCComMessageListener
{	
	private static final String RCSID = "$Id$";
	
	 volatile Set <String> testAnis;
	 TestANILocalHome		m_testAniHome;
	
	public TestAniEjbChecker()
	{
		m_testAniHome = LocalHomes.getTestANIHome(false);
		ServiceUtil.getDCComProvider().addListener(this);
		syncWithDB();
	}
	
	private void syncWithDB() 
	{
		Set<String> newAnis = new HashSet<String>();

		try {
			@SuppressWarnings("unchecked")
			Collection<TestANILocal> anis = m_testAniHome.findAll();
			for( TestANILocal ani : anis )
				newAnis.add(ani.getAni());
		} catch (FinderException ex) {
			// A failed lookup surfaces as a RuntimeException to the constructor or message caller,
			// and the previous set stays in use.
			throw new RuntimeException(ex);
		}
		
		testAnis = newAnis;
	}

	public boolean isTestAni(String ani)
	{	
		 // A null ANI is never treated as a test number.
		 return ani != null ? testAnis.contains(ani) : false;
	}

	@Override
	public void onDCComMessage(String dataCenterName, String hostname, Serializable message) {
		if (message instanceof SyncTestAniMessage) 
			syncWithDB();

	}
}
