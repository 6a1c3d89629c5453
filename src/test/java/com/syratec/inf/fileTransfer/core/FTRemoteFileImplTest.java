/*
 * Checks how FTRemoteFileImpl and FTRemoteDirImpl split and rebuild paths. Empty parts from a
 * leading or doubled slash are not kept as directory levels. The full name joins the levels with
 * single slashes, while getPath returns the text as it was given. A directory's text form parses
 * back to an equal directory.
 */
package com.syratec.inf.fileTransfer.core;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syratec.inf.fileTransfer.interfaces.FTRemoteDir;

import org.junit.jupiter.api.Test;

class FTRemoteFileImplTest {

	@Test
	void pathIsSplitIntoDirectoriesAndName() {
		// The leading slash and the doubled slash produce empty parts, which are not kept as
		// levels.
		FTRemoteFileImpl file = new FTRemoteFileImpl("/recordings//campaign/rec.wav");
		assertArrayEquals(new String[] {"recordings", "campaign"}, file.getDirectory().getDirs());
		assertEquals("rec.wav", file.getName());
		assertEquals("recordings/campaign/rec.wav", file.getFullName());
		assertEquals("/recordings//campaign/rec.wav", file.getPath());
		// Built from a directory and a name, the file is equal to the one parsed from the path.
		assertEquals(new FTRemoteFileImpl(new FTRemoteDirImpl("recordings/campaign"), "rec.wav"), file);
	}

	/**
	 * The text form of a directory is what the file request queue stores and reads back.
	 */
	@Test
	void directoryTextRoundTripsAndParentDropsTheLastLevel() {
		FTRemoteDir dir = new FTRemoteDirImpl(new FTRemoteDirImpl("recordings"), "2021_12_9");
		assertEquals(dir, new FTRemoteDirImpl(dir.toString()));
		// With 1, the last level is dropped from two, which leaves recordings.
		assertEquals(new FTRemoteDirImpl("recordings"), new FTRemoteDirImpl(dir, 1));
		// Dropping 5 levels from two leaves none, and no exception is thrown.
		assertEquals(0, new FTRemoteDirImpl(dir, 5).getDirs().length);
	}
}
