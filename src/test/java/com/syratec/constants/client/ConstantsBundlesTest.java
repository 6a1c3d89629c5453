package com.syratec.constants.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.lang.reflect.Field;
import java.text.MessageFormat;

import javax.swing.KeyStroke;

import org.junit.jupiter.api.Test;

class ConstantsBundlesTest {

	/** Every key the constants read is in its bundle (else the class cannot initialise). */
	@Test
	void everyConstantHasItsText() throws Exception {
		for (Class<?> c : new Class<?>[] { KeyStrokeConstants.class, MessageConstants.class, UIConstants.class,
				UserFormatConstants.class, com.syratec.constants.client.nt.GenericConstants.class,
				com.syratec.constants.client.nt.LogConstants.class,
				com.syratec.constants.client.nt.MessageConstants.class }) {
			for (Field f : c.getFields()) {
				assertNotNull(f.get(null), c.getSimpleName() + "." + f.getName());
			}
		}
		assertEquals("Could not complete the operation: Load Template",
				MessageFormat.format(MessageConstants.MSG_COULD_NOT_COMPLETE,
						com.syratec.constants.client.nt.MessageConstants.MSG_LOADTEMP));
	}

	@Test
	void acceleratorsAreKeyStrokes() throws Exception {
		for (Field f : KeyStrokeConstants.class.getFields()) {
			assertNotNull(KeyStroke.getKeyStroke((String) f.get(null)), f.getName());
		}
	}
}
