package com.syratec.telecom.ac.embeddedtest;

import com.syratec.util.Pair;
import com.syratec.util.StrUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

public class Clu {
	
	public enum PARAM{
		IP,
		PORT,
		NAT,
		SS,
		C;
	}
	
	public enum COMMAND{
		REINVITE,
		SENDRTP;
	}
	
	/**
	 * Only SENDRTP has parameters; REINVITE is absent, so it parses to an empty map.
	 */
	private static Map <COMMAND, List<PARAM>> commands = new TreeMap<COMMAND, List<PARAM>>();
	static{
		PARAM [] sendRtp = {PARAM.IP, PARAM.PORT, PARAM.NAT, PARAM.SS, PARAM.C}; 
		commands.put(COMMAND.SENDRTP, new ArrayList<PARAM>(Arrays.asList(sendRtp)));
	}
	
	/**
	 * 
	 * @param command
	 * @return command and its parameters.<br>
	 * required format is "command [param=value]":<br>
	 * e.g. sendrtp ip=123 port=345 nat=1 ss=123 c=456,<br>
	 * reinvite
	 * @throws IllegalArgumentException
	 */
	public static Pair<String, Map<String, String>> parseCommand (String command)
	{
		try{
			if(command == null || command.isEmpty())
				throw new IllegalArgumentException("No cmd");
			// Upper-cased before parsing, so "sendrtp ip=1" and "SENDRTP IP=1" are the same;
			// parameter values are upper-cased too.
			String params = command.toUpperCase();
			String cmd = params;
			if(params.contains(" ")){
				cmd = params.substring(0, params.indexOf(" "));
			}
			// replace removes every occurrence of the command text, including any inside parameter
			// values, not just the leading word.
			params = params.replace(cmd, "");
			Map <String, String> prms = getCommandParams(verifyCmd(cmd), params);
	
			return new Pair<String, Map<String, String>>(cmd, prms);
		}
		catch (IndexOutOfBoundsException oub){
			throw new IllegalArgumentException("wrong cmd format", oub);
		}
	}

	/**
	 * Returns params for command
	 * e.g cmdType=SENDRTP, params="IP=123 PORT=456 NAT=1 SS=7 C=123" gives map {C=123, IP=123, NAT=1, PORT=456, SS=7};
	 * every parameter of the command must have a value
	 * @param cmdType
	 * @param params
	 * @return parameter map, empty if the command has no parameters
	 * @throws IllegalArgumentException
	 */
	private static Map<String, String> getCommandParams(COMMAND cmdType, String params)
	{
		List<PARAM> prm = commands.get(cmdType);
		if(prm == null || prm.isEmpty() )
			return Collections.emptyMap();
		
		// Spaces, '=' and ':' all separate tokens, so "IP=1" and "IP 1" parse alike, and tokens
		// are read as key, value pairs.
		StringTokenizer str = new StringTokenizer(params, " =:");
		Map<String, String> answer = new TreeMap<String, String>();
		//init map
		for (PARAM p :prm)
			answer.put(p.toString(), null);
		while(str.hasMoreTokens()){
			// Fewer than two tokens left means a key with no value; for example "IP=1 PORT" fails
			// here.
			if(str.countTokens() < 2)
				throw new IllegalArgumentException("wrong cmd params: " + params);
			String key = str.nextToken().replace(" ", ""); // key
			//wrong input
			if(!answer.containsKey(key)){
				throw new IllegalArgumentException("wrong cmd key: " + key);
			}
			// A repeated key keeps its last value.
			answer.put(key, str.nextToken()); //value
		}
		for (String s : answer.values()){
			// Every declared parameter must be present: keys still null from the initial fill fail
			// here.
			if(StrUtils.isEmpty(s))
				throw new IllegalArgumentException("empty cmd parameter:" +params);
		}
		return answer;		
	}
	
	private static COMMAND verifyCmd(String name)
	{
		if(StrUtils.isEmpty(name))
			throw new IllegalArgumentException("Empty cmd");
		for (COMMAND cmd : COMMAND.values()){
			if(StrUtils.equals(cmd.toString(), name))
				return cmd;
		}
		throw new IllegalArgumentException("Cmd not found");
	}
	
	private Clu(){
		throw new IllegalStateException("Utility class");
	}
}
