package com.syratec.ivr.variables.impl;

import com.syratec.inf.SecureValue;
import com.syratec.ivr.variables.Type;
import com.syratec.ivr.variables.Value;
import com.syratec.ivr.variables.Variable;
import com.syratec.ivr.variables.VariableException;
import com.syratec.ivr.variables.Variables;
import com.syratec.util.Getter;
import com.syratec.util.Logger;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class VariablesImpl implements Variables {

	/**
	 * A lazy initializer that returns null on all queries. 
	 */
	private static final Getter<String, Variable> simpleVariableLazyInitializer = new Getter<String, Variable>() {

		@Override
		public Variable get(String varName) {
			return null;
		}
	};
	@SuppressWarnings("unused")
	private static final String RCSID = "$Id$";
	
	private final Map<String, Variable> variableMap;
	private final Getter<String, Variable> lazyInitializer;
	private final Logger log;
	/**
	 * Constructor
	 * @param initVarList Variables to be initialized
	 */
	public VariablesImpl(Collection<Variable> initVarList, Getter lazyInitializer, String logId) {
		this.lazyInitializer = lazyInitializer;
		this.log = new Logger(Variable.class).createSubLogger(logId);
		this.variableMap = new HashMap<String, Variable>();
		for (Variable var : initVarList) {
			// Variables are keyed by name; a later one with the same name replaces an earlier one.
			variableMap.put(var.getName(), var);
		}
	}

	public VariablesImpl(Collection<Variable> initVarList) {
		this(initVarList, simpleVariableLazyInitializer, "");
	}

	/**
	 * 
	 * @param varName Variable name
	 * @return Value stored in the variable, or null
	 * @throws VariableException
	 */
	@Override
	public Value getValue(String varName) throws VariableException {
		// A missing name throws VariableException from getVariable rather than returning null.
		return getVariable(varName).getValue();
	}

	/**
	 * 
	 * @param varName Variable name
	 * @return Type
	 * @throws VariableException when variable was not found
	 */
	@Override
	public Type getType(String varName) throws VariableException {
		return getVariable(varName).getType();
	}

	@Override
	public void setValue(String varName, Value newValue) throws VariableException {
		Variable var = getVariable(varName);
		// A null value clears the variable through assignNull instead of being passed to assign.
		if (newValue != null)
			var.assign(newValue);
		else
			var.assignNull();
		if (log.isDebugEnabled()) {
			// Wrapped in SecureValue so a secure variable's value is not written as plain text.
			log.debug("Variable " + varName + " was assigned by value: " + SecureValue.create(var.isSecure(), String.valueOf(newValue)));
		}
	}

	@Override
	public Map<String, Value> getValues(int attributes) {
		Map<String, Value> result = new HashMap<String, Value>();
		for (Variable var : this.variableMap.values()) {
			// Bitmask test: a variable is included when it shares any bit with the requested
			// attributes, and a mask of 0 gives an empty map.
			if ((var.getAttributes() & attributes) != 0) {
				try {
					result.put(var.getName(), var.getValue());
				}
				catch (RuntimeException re) {
					log.warn("Variable: " + var + " has invalid value", re);
					// Logs which variable failed and rethrows, so no partial map is returned.
					throw re;
				}
			}
		}
		return result;
	}

	/**
	 * 
	 * @param name Variable name
	 * @return Variable object
	 * @throws VariableException when no var with the given name was found
	 */
	@Override
	public Variable getVariable(String name) throws VariableException {
		Variable var = this.variableMap.get(name);
		if(var == null)
			var = lazyInitializer.get(name);
		//lets cache the requested variable for future reference
		if (var != null){
			// Stores the lazily made variable so later lookups return the same instance with its
			// assigned value.
			variableMap.put(name, var);
		} else {
			throw new VariableException(name + " - no such variable");
		}
		return var;
	}

	@Override
	public void setFromSecureValue(String varName, SecureValue newValue) throws VariableException {
		Variable var = getVariable(varName);
		if (log.isDebugEnabled()) {
			// The logged value is treated as secure when either the variable or the incoming value
			// is secure.
			log.debug("setValueFromString: attemting to assign: " + varName + " = " + SecureValue.create(var.isSecure() || SecureValue.isSecure(newValue), SecureValue.extract(newValue)));
		}
		var.convertFromSecureValue(newValue);
	}	

	@Override
	public Logger getLogger() {
		return log;
	}

}
