/*
 * Tests CallingHoursMigrationUpdater, which turns a domain's calls_allowed settings into dialing
 * rule inserts. The updater helper builds it for domain 3 with mocked main and customer
 * statements. migrate feeds settings through the main query and answers rule name lookups from a
 * set of taken names. It then runs the updater and returns every SQL sent to executeUpdate. The
 * tests cover a rule's restricted interval and time zone, the numbering of a rule name already in
 * use, and a database error passing out of run.
 */
package com.syratec.inf.ejb.updates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.syratec.inf.SqlUtil;
import com.syratec.inf.ejb.LocalIdsCache;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.IdGen;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Set;

import org.jboss.logging.Logger;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;
import org.mockito.MockedStatic;

class CallingHoursMigrationUpdaterTest {

	/** Runs the updater on domain 3 with these settings; the dialing rule names in use are taken. */
	private static List<String> migrate(String callsAllowed, Set<String> taken) throws Exception {
		CallingHoursMigrationUpdater updater = updater();
		updater.customerIdFactory = mock(IdGen.class);
		// Every new rule gets id 100; the tests do not check ids.
		when(updater.customerIdFactory.getIdFor("DialingRule")).thenReturn(100L);
		ResultSet settings = rows(true);
		// The settings column holds the given calls_allowed XML inside a settings root.
		when(settings.getString("settings")).thenReturn("<settings>" + callsAllowed + "</settings>");
		when(updater.mainStmt.executeQuery("SELECT settings FROM domain WHERE id=3")).thenReturn(settings);
		// A customer lookup finds a row only when its SQL ends with "=" and a quoted taken name,
		// for example ='Dialing Rule(Friday)' while that name is in the set; all other lookups
		// find nothing.
		when(updater.customerStmt.executeQuery(anyString())).thenAnswer(call -> rows(taken.stream()
				.anyMatch(name -> call.getArgument(0, String.class).endsWith("=" + SqlUtil.quoteSQLString(name)))));

		updater.run();

		ArgumentCaptor<String> inserts = ArgumentCaptor.forClass(String.class);
		// atLeastOnce fails the test when nothing is inserted, and getAllValues keeps every insert
		// in call order.
		verify(updater.customerStmt, atLeastOnce()).executeUpdate(inserts.capture());
		return inserts.getAllValues();
	}

	/** The updater on domain 3, with mocked main and customer statements. */
	private static CallingHoursMigrationUpdater updater() throws Exception {
		CallingHoursMigrationUpdater updater;
		try (MockedStatic<IdFactory> ids = mockStatic(IdFactory.class)) { // the id tables of the main DB
			updater = new CallingHoursMigrationUpdater();
		}
		updater.log = Logger.getLogger(CallingHoursMigrationUpdater.class);
		updater.domain = new LocalIdsCache().new LocalIdContainer(3L, 1L, 1L, 1L, null);
		updater.mainStmt = mock(Statement.class);
		updater.customerStmt = mock(Statement.class);
		return updater;
	}

	/**
	 * next() returns found on every call, so a lookup result either always or never has a row.
	 */
	private static ResultSet rows(boolean found) throws Exception {
		ResultSet rs = mock(ResultSet.class);
		when(rs.next()).thenReturn(found);
		return rs;
	}

	@Test
	void allowedHoursBecomeRulesRestrictingTheRestOfTheDay() throws Exception {
		// 32400 seconds past midnight is 9:00 and 63000 is 17:30; Sunday is NEVER, so calls are
		// not allowed at any hour.
		List<String> inserts = migrate("<calls_allowed time_zone=\"America/New_York\">"
				+ "<monday type=\"RANGE\" start=\"32400\" end=\"63000\"/><sunday type=\"NEVER\"/></calls_allowed>", Set.of());

		assertEquals(2, inserts.size(), inserts.toString()); // the days not listed allow calls all day
		// Picks the Monday insert by its quoted rule name.
		String monday = inserts.stream().filter(sql -> sql.contains("'Dialing Rule(Monday)'")).findFirst().orElseThrow();
		// allowed 9:00-17:30: restricted from 17:30 to 9:00
		assertTrue(monday.endsWith(", 200801011730, 200801010900, 3)"), monday);
		// The rule carries the time zone given on calls_allowed.
		assertTrue(monday.contains("America/New_York"), monday);
		// A NEVER day also yields a rule, which makes the second of the two inserts.
		assertTrue(inserts.stream().anyMatch(sql -> sql.contains("'Dialing Rule(Sunday)'")), inserts.toString());
	}

	@Test
	void aRuleNameInUseGetsTheFirstFreeNumber() throws Exception {
		// The plain name and suffix 1 are both taken, so suffix 2 is the first lookup that finds
		// no row.
		List<String> inserts = migrate("<calls_allowed><friday type=\"NEVER\"/></calls_allowed>",
				Set.of("Dialing Rule(Friday)", "Dialing Rule(Friday)1"));

		assertEquals(1, inserts.size());
		// Only Friday is listed, so there is one insert, and it uses the free name.
		assertTrue(inserts.get(0).contains("'Dialing Rule(Friday)2'"), inserts.get(0));
	}

	@Test
	void aDatabaseErrorFailsTheRunSoTheMigrationIsNotRecordedAsDone() throws Exception {
		CallingHoursMigrationUpdater updater = updater();
		// Every main query fails, so run cannot read the settings.
		when(updater.mainStmt.executeQuery(anyString())).thenThrow(new SQLException("connection lost"));

		// run must throw the SQLException instead of handling it and returning normally.
		assertThrows(SQLException.class, updater::run);
	}
}
