/*
 * Tests SMGenerator, which turns an XML state-machine description into a Class of SM whose actions
 * and guards are methods of Handler called by name. The generate helper writes the XML into a
 * temporary file and builds the class from that file's URI. An SMHolder then drives an instance by
 * events. The tests cover a guarded entry that can refuse, an action that throws, an action that
 * replaces the running machine, and descriptions that name a missing method or state.
 */
package com.syratec.sm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class SMGeneratorTest {

	@TempDir
	Path dir;

	/**
	 * Handler records each call so the test can check both the order of actions and their
	 * arguments.
	 */
	public static class Handler {
		public final List<String> calls = new ArrayList<>();
		public boolean allowActive = true;
		public SMHolder holder;
		/**
		 * This is the machine that evSwitch installs in the holder, set by the test after both
		 * classes are generated.
		 */
		public Class<SM> other;

		public void evStart(SM owner, Object data) { calls.add("start:" + data); }
		/**
		 * As an entry method its boolean return decides whether the target state is kept: false
		 * sends the machine back.
		 */
		public boolean trActive(SM owner) { calls.add("active"); return allowActive; }
		public void evFail(SM owner) { throw new IllegalStateException("fail"); }
		/**
		 * The action replaces the holder's machine from inside a transition, passing itself on as
		 * the handler.
		 */
		public void evSwitch(SM owner) throws Exception { holder.changeSM(other, this); }
	}

	private Class<SM> generate(String name, String xml) throws Exception {
		Path file = dir.resolve(name + ".xml");
		Files.write(file, xml.getBytes(StandardCharsets.UTF_8));
		// The class name is the prefix plus the file's base name, so main.xml becomes
		// Handler$main.
		return SMGenerator.generate(Handler.class.getName() + "$", Handler.class, file.toUri().toString());
	}

	@Test
	void runsTransitionsGuardsAndMachineChange() throws Exception {
		Class<SM> main = generate("main", "<stateMachine initial='IDLE'>"
				+ "<state name='IDLE'><transition event='START' target='ACTIVE' actions='evStart'/></state>"
				+ "<state name='ACTIVE' entry='trActive'>"
				+ "<transition event='FAIL' target='IDLE' actions='evFail'/>"
				+ "<transition event='SWITCH' actions='evSwitch'/></state>"
				+ "</stateMachine>");
		// This description has no initial attribute, and its only state is X.
		Class<SM> other = generate("other", "<stateMachine name='Other'><state name='X'/></stateMachine>");
		assertNotSame(main, other);
		assertEquals(Handler.class.getName() + "$main", main.getName());

		Handler h = new Handler();
		h.other = other;
		SMHolder holder = new SMHolder(main, h, new ReentrantLock(), "test");
		h.holder = holder;
		assertEquals("IDLE", holder.getState());
		// IDLE has no FAIL transition, so the event is not taken and the state is unchanged.
		assertFalse(holder.onEvent("FAIL", null)); // not taken in IDLE

		h.allowActive = false; // entry refuses: back to IDLE
		// Trace: evStart records "start:1", the ACTIVE entry records "active" and returns false,
		// so the machine stays in IDLE and onEvent returns false.
		assertFalse(holder.onEvent("START", 1));
		assertEquals("IDLE", holder.getState());

		h.allowActive = true;
		// The same path runs again, adding "start:2" and "active", and this time the entry accepts
		// the state.
		assertTrue(holder.onEvent("START", 2));
		assertEquals("ACTIVE", holder.getState());
		assertEquals(List.of("start:1", "active", "start:2", "active"), h.calls);

		// The action's exception reaches the caller, and the FAIL target IDLE is never entered.
		assertThrows(IllegalStateException.class, () -> holder.onEvent("FAIL", null));
		assertEquals("ACTIVE", holder.getState());

		// SWITCH has no target; its action swaps in Other, whose getName returns "Other" and whose
		// state is X.
		assertTrue(holder.onEvent("SWITCH", null));
		assertEquals("Other", holder.getSM().getName());
		assertEquals("X", holder.getState());
	}

	@Test
	void rejectsUnknownMethodOrState() {
		// An action naming a method Handler lacks is refused while the class is generated.
		assertThrows(IllegalArgumentException.class, () -> generate("bad1",
				"<stateMachine><state name='A'><transition event='E' actions='evNone'/></state></stateMachine>"));
		// A target naming a state that is not declared is refused in the same way.
		assertThrows(IllegalArgumentException.class, () -> generate("bad2",
				"<stateMachine><state name='A'><transition event='E' target='B'/></state></stateMachine>"));
	}
}
