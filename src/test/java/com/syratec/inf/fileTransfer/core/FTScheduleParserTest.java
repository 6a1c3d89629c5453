/*
 * Checks that checkConfig rejects a mistyped day name, and that a later schedule with short,
 * mixed-case day names still passes after that failure.
 */
package com.syratec.inf.fileTransfer.core;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.syratec.inf.media.shaperConf.ParseConfigException;

import org.junit.jupiter.api.Test;

class FTScheduleParserTest {

	@Test
	void aMistypedDayNameDoesNotBreakShortDayNamesOfLaterSchedules() {
		assertThrows(ParseConfigException.class, () -> FTScheduleParser.checkConfig("Mnday*9am-5pm"));

		// Runs after the failed check on purpose, so that the earlier failure cannot affect this
		// parse.
		assertDoesNotThrow(() -> FTScheduleParser.checkConfig("mon,Tue*9am-5pm"));
	}
}
