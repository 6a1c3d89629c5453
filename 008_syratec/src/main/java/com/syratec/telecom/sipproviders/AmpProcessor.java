/*
 * Contract for running scripts against SIP messages. Inbound processing turns raw message text
 * into a string map of variables, and outbound processing turns a variable map into a multimap of
 * header values. Each direction accepts either script source or a script returned by compile.
 */
package com.syratec.telecom.sipproviders;

import com.google.common.collect.Multimap;

import java.util.Map;

import javax.script.CompiledScript;
import javax.script.ScriptException;

public interface AmpProcessor {
	
	CompiledScript compile(String script) throws ScriptException;

	Map<String, String> doInboundProcessing(String script, String sipMessageText) throws ScriptException;

	Map<String, String> doInboundProcessing(CompiledScript script, String sipMessageText) throws ScriptException;
	
	Multimap<String, String> doOutboundProcessing(String script, Map<String, String> vars) throws ScriptException;
	
	Multimap<String, String> doOutboundProcessing(CompiledScript script, Map<String, String> vars) throws ScriptException;
	
}
