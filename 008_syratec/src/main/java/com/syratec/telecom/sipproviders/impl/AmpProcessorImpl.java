/*
 * Runs scripts against SIP traffic through the javax.script API, in a language taken from a system
 * property. Inbound, parseSipMessage splits raw text into headers and body and parses each
 * header's value and parameters. The script sees the result as message, next to an empty vars map
 * that it fills and that comes back as strings. Outbound, the script gets the caller's map plus a
 * fresh OutboundMessage, and that message's headers are returned. String scripts get a new engine
 * on each call, while compiled scripts reuse their own engine.
 */
package com.syratec.telecom.sipproviders.impl;

import com.syratec.telecom.sipproviders.AmpProcessor;
import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.script.Bindings;
import javax.script.Compilable;
import javax.script.CompiledScript;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

public class AmpProcessorImpl implements AmpProcessor {
	
	/**
	 * Read once when the class loads, so later changes to the property are not seen.
	 */
	private static final String scriptLanguageName = 
		System.getProperty("five9.sip.amp.scriptLanguage", "JavaScript");
	
	////////////////////////////////////////////////////////////////////////////
	//// AmpProcessor interface impl

	private Bindings createInboundBindings(ScriptEngine engine, String sipMessageText, Map<String, Object> vars) {
		
		InboundMessage message = parseSipMessage(sipMessageText);

		Bindings bindings = engine.createBindings();
		
		// vars and cavs name the same map, so writes through either name reach the result.
		bindings.put("vars", vars);
		bindings.put("cavs", vars);
		bindings.put("encoder", Encoder.INSTANCE);
		bindings.put("decoder", Decoder.INSTANCE);
		bindings.put("message", message);
		
		return bindings;
	}
	
	@Override
	public CompiledScript compile(String script) throws ScriptException {
		ScriptEngineManager manager = new ScriptEngineManager();
		ScriptEngine engine = manager.getEngineByName(scriptLanguageName);
		// Only engines implementing Compilable can precompile; for any other engine the caller
		// gets null instead of a script.
		if (engine instanceof Compilable) {
			return ((Compilable)engine).compile(script);
		}
		return null;
	}
	
	@Override
	public Map<String, String> doInboundProcessing(String script, 
		String sipMessageText) throws ScriptException {
	
		// A new manager and engine are looked up on every call, which the compiled overloads
		// avoid.
		ScriptEngineManager manager = new ScriptEngineManager();
		ScriptEngine engine = manager.getEngineByName(scriptLanguageName);

		Map<String, Object> vars = new HashMap<>();
		Bindings bindings = createInboundBindings(engine, sipMessageText, vars);
		engine.eval(script, bindings);
		// The map starts empty, so only entries the script added come back.
		return convertVarsToString(vars);
	}

	@Override
	public Map<String, String> doInboundProcessing(CompiledScript script, 
		String sipMessageText) throws ScriptException {
	
		// Bindings come from the engine the script was compiled with.
		ScriptEngine engine = script.getEngine();

		Map<String, Object> vars = new HashMap<>();
		Bindings bindings = createInboundBindings(engine, sipMessageText, vars);
		script.eval(bindings);
		return convertVarsToString(vars);
	}

	/**
	 * String.valueOf turns a null value into the text "null", so toMap never sees null; e.g. {n=5}
	 * gives {n="5"}.
	 */
	Map<String, String> convertVarsToString(Map<String, Object> vars) {
		return vars.entrySet().stream().collect(Collectors.toMap(
			entry -> entry.getKey(), 
			entry -> String.valueOf(entry.getValue())));
	}
	
	private Bindings createOutboundBindings(ScriptEngine engine, Map<String, String> vars, OutboundMessage message) {
		
		Bindings bindings = engine.createBindings();
		
		bindings.put("vars", vars);
		bindings.put("cavs", vars);
		bindings.put("encoder", Encoder.INSTANCE);
		bindings.put("decoder", Decoder.INSTANCE);
		bindings.put("message", message);
		
		return bindings;
	}

	@Override
	public Multimap<String, String> doOutboundProcessing(String script, 
		Map<String, String> vars) throws ScriptException {

		ScriptEngineManager manager = new ScriptEngineManager();
		ScriptEngine engine = manager.getEngineByName(scriptLanguageName);

		OutboundMessage message = new OutboundMessage();
		
		// The script adds headers through message; the result is that object's headers multimap.
		Bindings bindings = createOutboundBindings(engine, vars, message);
		engine.eval(script, bindings);
		return message.headers;
	}
	
	@Override
	public Multimap<String, String> doOutboundProcessing(CompiledScript script, 
		Map<String, String> vars) throws ScriptException {

		OutboundMessage message = new OutboundMessage();

		Bindings bindings = createOutboundBindings(script.getEngine(), vars, message);
		script.eval(bindings);
		return message.headers;
	}

	////////////////////////////////////////////////////////////////////////////

	// headers end at the first blank line; everything after it is the body
	private static Pattern msgPattern = Pattern.compile("^(.*?)\r?\n\r?\n(.*)$", Pattern.DOTALL);
	/**
	 * Header line: a name with no spaces or colons, a colon, then the value up to the line end. A
	 * start line such as INVITE sip:a@b SIP/2.0 does not match, because its first token is
	 * followed by a space, not a colon.
	 */
	private static Pattern hdrPattern = Pattern.compile("^([^\\s:]+)\\s*:\\s*(.*)$", Pattern.MULTILINE);
	/**
	 * Splits a header body into value and parameters. Semicolons inside <...> or a quoted string
	 * stay in the value, and group 5 is the tail from the next semicolon on.
	 */
	private static Pattern hdrValPattern = Pattern.compile("^(([^<]*<[^>]*>[^;]*)|(\"[^\"]*\"[^;]*)|([^;]*))(;(.*))?$");
	/**
	 * One parameter: a name, then an optional =value that is either quoted (quotes kept) or runs
	 * to the next semicolon; find skips the separating semicolons.
	 */
	private static Pattern paramPattern = Pattern.compile("\\s*([^=;\\s]+)\\s*(=\\s*((\"[^\"]*\")|([^;]+)))?");

	private static InboundMessage parseSipMessage(String text) {
		
		String msgText;
		String msgBody;
		
		Matcher mm = msgPattern.matcher(text);
		// With no blank line the whole text is headers and the body is null; a text ending in a
		// blank line gets an empty body instead.
		if (mm.matches()) {
			// message with body
			msgText = mm.group(1);
			msgBody = mm.group(2);
		} else {
			msgText = text;
			msgBody = null;
		}
		
		// Keys keep first-seen order, and repeated headers keep their order in a list.
		Multimap<String, Header> headers = MultimapBuilder.linkedHashKeys().arrayListValues().build();

		Matcher m = hdrPattern.matcher(msgText);

		while (m.find()) {
			String name = m.group(1);
			String body = m.group(2);
			// If the body does not fit hdrValPattern, value stays the whole body and there are no
			// parameters.
			String value = body;

			Matcher mv = hdrValPattern.matcher(body);
			Multimap<String, String> parameters = 
				MultimapBuilder.linkedHashKeys().arrayListValues().build();

			if (mv.matches()) {
				value = mv.group(1).trim();
				String paramsString = mv.group(5);
				if (paramsString != null) {
					// Example: body <sip:a@b;lr>;tag=12;lr gives value <sip:a@b;lr> and parameters
					// tag=12 and lr="".
					Matcher mp = paramPattern.matcher(paramsString);
					while (mp.find()) {
						String paramName = mp.group(1);
						String paramVal = mp.group(3);
						parameters.put(paramName, paramVal != null ? paramVal.trim() : "");
					}
				}
			}
			// Stored under the lower-cased name so InboundMessage lookups ignore case; Header
			// itself keeps the name as written and the raw body.
			headers.put(name.toLowerCase(), new Header(name, body, value, parameters));
		}
		// Keeps the full original text, not just the header part.
		return new InboundMessage(text, msgBody, headers);
	}
}
