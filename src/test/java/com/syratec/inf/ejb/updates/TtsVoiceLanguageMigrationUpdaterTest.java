package com.syratec.inf.ejb.updates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.IdGen;
import com.syratec.testdb.TestMariaDb;

import java.lang.reflect.Constructor;
import java.sql.Connection;
import java.sql.Statement;

import org.jboss.logging.Logger;
import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

class TtsVoiceLanguageMigrationUpdaterTest {

	@Test
	void voicesOfACodeThatAlreadyHasALanguageRowAreLinkedToIt() throws Exception {
		// Voice 10 takes the existing row 1, so no new id is drawn.
		assertEquals("10 1", migrate("INSERT INTO tts_language VALUES (1, 'English (US)', 'en-US')",
				"INSERT INTO tts_voice VALUES (10, 'Jennifer', 'English (US)', 'en-US', NULL, 0)"));
	}

	@Test
	void aCodeWhoseLanguageNameIsTakenLinksNoVoiceToALanguageThatWasNotStored() throws Exception {
		// en-GB's row is not stored (its name is taken by en-US), so its voice stays unlinked
		assertEquals("10 100,11 NULL", migrate(
				"INSERT INTO tts_voice VALUES (10, 'Joanna', 'English', 'en-US', NULL, 0), (11, 'Amy', 'English', 'en-GB', NULL, 0)"));
	}

	/** Runs the data step of the updater on tts_voice/tts_language after the given inserts; returns "voice tts_language_fk" rows. */
	private static String migrate(String... inserts) throws Exception {
		// A database of its own per run, dropped again in the finally block.
		String db = TestMariaDb.dbName("tts_lang");
		try (Connection conn = TestMariaDb.connect()) {
			try {
				// The unique keys on name and code are what make a second row with a taken name
				// fail.
				TestMariaDb.execute(conn, "DROP DATABASE IF EXISTS " + db, "CREATE DATABASE " + db, "USE " + db,
						"CREATE TABLE tts_language (id bigint PRIMARY KEY, name varchar(100), code varchar(20),"
								+ " UNIQUE KEY uk_tts_language_name (name), UNIQUE KEY uk_tts_language_code (code))",
						"CREATE TABLE tts_voice (id bigint PRIMARY KEY, name varchar(100), language varchar(100),"
								+ " language_code varchar(20), tts_language_fk bigint, default_flag tinyint NOT NULL DEFAULT 0)");
				TestMariaDb.execute(conn, inserts);

				MainDBUpdater dataStep = dataStep();
				dataStep.log = Logger.getLogger(TtsVoiceLanguageMigrationUpdater.class);
				dataStep.idFactory = mock(IdGen.class);
				// Ids are handed out from 100 up, in the order they are asked for.
				long[] next = {100};
				when(dataStep.idFactory.getIdFor(anyString())).thenAnswer(call -> next[0]++);
				try (Statement stmt = conn.createStatement()) {
					dataStep.mainStmt = stmt;
					dataStep.run();
				}

				// COALESCE turns an unlinked voice into the text NULL, as the expected strings
				// write it.
				return TestMariaDb.rows(conn, "SELECT id, COALESCE(tts_language_fk, 'NULL') FROM tts_voice ORDER BY id");
			} finally {
				TestMariaDb.execute(conn, "DROP DATABASE IF EXISTS " + db);
			}
		}
	}

	/**
	 * The last child of the composite: the step that fills tts_language and links the voices. It is
	 * built on its own, as the composite's schema steps need the entity model to be built.
	 */
	private static MainDBUpdater dataStep() throws Exception {
		// "$1" is the first anonymous class declared in the updater; declaring another one before
		// it makes this load a different class. Its constructor takes the enclosing instance.
		Constructor<?> step = Class.forName(TtsVoiceLanguageMigrationUpdater.class.getName() + "$1")
				.getDeclaredConstructor(TtsVoiceLanguageMigrationUpdater.class);
		step.setAccessible(true);
		try (MockedStatic<IdFactory> ids = mockStatic(IdFactory.class)) {
			// The step's constructor reaches the IdFactory statics, so they are mocked while it
			// runs.
			return (MainDBUpdater) step.newInstance(mock(TtsVoiceLanguageMigrationUpdater.class));
		}
	}
}
