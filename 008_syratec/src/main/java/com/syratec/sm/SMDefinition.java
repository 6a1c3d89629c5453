/*
 * Reads a state machine description from XML and turns it into lookup tables for a handler class.
 * read() opens and parses the document, then parse() checks it and fills two maps: state to event
 * to Transition, and state to entry actions. Each method name in the XML is resolved by reflection
 * on the handler class while parsing, so a bad name or signature fails here. All states are
 * registered before any transition is read, so a transition may target a state defined later. Once
 * parse() returns, the maps are only read, through transition() and entryActions().
 */
package com.syratec.sm;

import com.syratec.util.xml.XmlUtils;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A state machine read from XML, with its handler methods resolved.
 *
 * <pre>{@code
 * <stateMachine name="csiSmUnassigned" initial="UNASSIGNED">
 *   <state name="UNASSIGNED">
 *     <transition event="ADD_ACTIVE" target="ACTIVATING" actions="addActive evCallSetCsiCallback"/>
 *   </state>
 *   <state name="ACTIVATING" entry="trActivating">
 *     <transition event="ACTIVE_ACK" target="ACTIVE" actions="evActiveAck"/>
 *     <transition event="PING"/>
 *   </state>
 *   ...
 * </stateMachine>
 * }</pre>
 * Method names are separated by blanks or commas. A method is public, takes {@code (SM, Object)}
 * (the event's application data) or {@code (SM)}, and returns void or boolean. Without
 * {@code initial} the first state is the initial one; a transition without {@code target} keeps
 * the state.
 */
final class SMDefinition {

	/**
	 * withData is true when the resolved method takes (SM, Object), and false when it takes only
	 * (SM).
	 */
	static final class Action {
		final Method method;
		final boolean withData;

		Action(Method method, boolean withData) {
			this.method = method;
			this.withData = withData;
		}

		@Override
		public String toString() {
			return method.getName();
		}
	}

	/**
	 * target is null when the XML transition has no target attribute; actions is an empty or
	 * unmodifiable list.
	 */
	static final class Transition {
		final String target;
		final List<Action> actions;

		Transition(String target, List<Action> actions) {
			this.target = target;
			this.actions = actions;
		}
	}

	final String name;
	final String initialState;
	final Class<?> handlerClass;
	/** state -> event -> transition */
	private final Map<String, Map<String, Transition>> transitions = new LinkedHashMap<>();
	/**
	 * Every parsed state has an entry here, possibly an empty list, so getOrDefault only matters
	 * for unknown state names.
	 */
	private final Map<String, List<Action>> entries = new HashMap<>();

	private SMDefinition(String name, String initialState, Class<?> handlerClass) {
		this.name = name;
		this.initialState = initialState;
		this.handlerClass = handlerClass;
	}

	/**
	 * Returns null both for an unknown state and for an event the state does not handle.
	 */
	Transition transition(String state, String event) {
		Map<String, Transition> byEvent = transitions.get(state);
		return byEvent == null ? null : byEvent.get(event);
	}

	List<Action> entryActions(String state) {
		return entries.getOrDefault(state, Collections.emptyList());
	}

	/**
	 * uri must be an absolute URI that java.net.URL can open; it is also passed as the system id,
	 * so relative references in the document resolve against it.
	 */
	static SMDefinition read(String uri, Class<?> handlerClass) throws Exception {
		Document doc;
		try (InputStream in = URI.create(uri).toURL().openStream()) {
			doc = XmlUtils.getDocumentBuilder().parse(in, uri);
		}
		return parse(doc.getDocumentElement(), handlerClass, uri);
	}

	static SMDefinition parse(Element root, Class<?> handlerClass, String source) {
		List<Element> states = children(root, "state");
		if (states.isEmpty())
			throw new IllegalArgumentException(source + ": no <state>");
		String name = root.getAttribute("name");
		if (name.isEmpty()) {
			// Without a name attribute the name comes from the source, e.g.
			// "file:/x/csiSmUnassigned.xml?v=2" loses "?v=2", keeps "csiSmUnassigned.xml" after
			// the last slash, then drops ".xml" to give "csiSmUnassigned".
			String path = source.replaceAll("[?#].*$", "");
			name = path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.xml$", "");
		}
		String initial = root.getAttribute("initial");
		if (initial.isEmpty())
			initial = states.get(0).getAttribute("name");
		SMDefinition def = new SMDefinition(name, initial, handlerClass);

		// First pass: register every state name and its entry actions, rejecting duplicates,
		// before any target is checked.
		for (Element state : states) {
			String stateName = state.getAttribute("name");
			if (stateName.isEmpty() || def.transitions.containsKey(stateName))
				throw new IllegalArgumentException(source + ": state without name or defined twice: '" + stateName + "'");
			def.transitions.put(stateName, new LinkedHashMap<>());
			def.entries.put(stateName, def.actions(state.getAttribute("entry"), source));
		}
		// Checked only after the first pass, so the initial state may be any declared state, not
		// just the first.
		if (!def.transitions.containsKey(initial))
			throw new IllegalArgumentException(source + ": unknown initial state '" + initial + "'");
		for (Element state : states) {
			Map<String, Transition> byEvent = def.transitions.get(state.getAttribute("name"));
			for (Element t : children(state, "transition")) {
				String event = t.getAttribute("event");
				String target = t.getAttribute("target");
				// An event may appear only once per state; the same event in different states is
				// allowed.
				if (event.isEmpty() || byEvent.containsKey(event))
					throw new IllegalArgumentException(source + ": transition without event or defined twice: '" + event
							+ "' in state " + state.getAttribute("name"));
				if (!target.isEmpty() && !def.transitions.containsKey(target))
					throw new IllegalArgumentException(source + ": unknown target state '" + target + "'");
				byEvent.put(event, new Transition(target.isEmpty() ? null : target, def.actions(t.getAttribute("actions"), source)));
			}
		}
		return def;
	}

	private List<Action> actions(String names, String source) {
		List<Action> result = new ArrayList<>();
		// Trimming first keeps a leading blank from yielding an empty first token; a missing
		// attribute reads as "" and gives no actions.
		for (String m : names.trim().split("[\\s,]+")) {
			if (!m.isEmpty())
				result.add(resolve(m, source));
		}
		return result.isEmpty() ? Collections.emptyList() : Collections.unmodifiableList(result);
	}

	private Action resolve(String methodName, String source) {
		Method withData = null;
		Method withoutData = null;
		// getMethods lists public methods only, inherited ones included; static methods are
		// skipped. The first parameter only has to accept an SM, so a parameter typed Object or a
		// supertype of SM also matches.
		for (Method m : handlerClass.getMethods()) {
			if (!m.getName().equals(methodName) || Modifier.isStatic(m.getModifiers()))
				continue;
			Class<?>[] p = m.getParameterTypes();
			if (p.length == 2 && p[0].isAssignableFrom(SM.class) && p[1] == Object.class)
				withData = m;
			else if (p.length == 1 && p[0].isAssignableFrom(SM.class))
				withoutData = m;
		}
		// When both forms exist, the (SM, Object) form wins.
		Method m = withData != null ? withData : withoutData;
		if (m == null)
			throw new IllegalArgumentException(source + ": " + handlerClass.getName() + " has no public method "
					+ methodName + "(SM[, Object])");
		Class<?> r = m.getReturnType();
		if (r != void.class && r != boolean.class && r != Boolean.class)
			throw new IllegalArgumentException(source + ": " + m + " must return void or boolean");
		return new Action(m, m == withData);
	}

	/**
	 * Only direct children are returned, not deeper descendants, matched by local name so a
	 * namespace prefix does not matter.
	 */
	private static List<Element> children(Element parent, String tag) {
		List<Element> result = new ArrayList<>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			if (n instanceof Element && tag.equals(localName(n)))
				result.add((Element) n);
		}
		return result;
	}

	/**
	 * getLocalName is null for nodes built without namespace awareness; the node name is used
	 * then.
	 */
	private static String localName(Node n) {
		return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
	}
}
