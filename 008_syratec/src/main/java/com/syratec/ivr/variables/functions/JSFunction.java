package com.syratec.ivr.variables.functions;

import com.syratec.inf.interfaces.NamedObject;
import com.syratec.ivr.variables.Signature;
import com.syratec.ivr.variables.Type;
import com.syratec.ivr.variables.Variables;
import com.syratec.util.Compression;
import com.syratec.util.CompressionException;
import com.syratec.util.GUIDGenerator;
import com.syratec.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlID;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.EqualsAndHashCode;

/**
 * A JavaScript function definition.
 * Function body is stored compressed.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
@EqualsAndHashCode(exclude = "description")
public class JSFunction implements NamedObject {

	private static final Logger LOG = new Logger(Variables.class);
	
	@XmlID private String jsFunctionId; 
	private String description;
	private Type returnType;
	private String name;
	@XmlElementWrapper
	private List<Argument> arguments = new ArrayList<Argument>();
	/**
	 * Holds the Base64 form of the compressed body, never the plain text; only setFunctionBody and
	 * getFunctionBody convert between the two.
	 */
	private String functionBody; 
	
	public JSFunction(){
	}
	
	/**
	 * Assigns new id to this object and stores function body as compressed string. 
	 */
	public JSFunction(String name, String description, Type returnType, String functionBody, Collection<Argument> arguments){
		// Each instance built here gets a fresh id; getCopy keeps the same id, so a copy and its
		// source compare equal.
		jsFunctionId = GUIDGenerator.getSingleton().createGUID();
		this.name = name;
		this.description = description;
		this.returnType = returnType;
		// Goes through the setter so the body is compressed; a null body fails here on getBytes.
		setFunctionBody(functionBody);
		//keep in mind that @arguments shouldn't be null by construction
		this.arguments.addAll(arguments);
	}
	
	/**
	 * Gets the description
	 * @return description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	public String getId() {
		return jsFunctionId;
	}
	
	/**
	 * Gets decompressed function body as string
	 */
	public String getFunctionBody() {
		try {
			// Uses the platform default charset, matching getBytes in setFunctionBody; changing
			// one side alone can corrupt non-ASCII bodies.
			return new String(Compression.decompressBase64(this.functionBody));
		} catch (CompressionException ce) {
			LOG.error(ce);
			// Wraps the checked failure unchecked so callers and string building need no throws
			// clause.
			throw new UnexpectedFunctionBodyException(ce);
		}
	}

	/**
	 * Sets compressed function body
	 */
	public void setFunctionBody(String functionBody) {
		// A null argument throws NullPointerException.
		this.functionBody = Compression.compressBase64(functionBody.getBytes());
	}
	
	/**
	 * Gets return type of the js function 
	 */
	public Type getReturnType() {
		return returnType;
	}

	/**
	 * Sets new return type
	 */
	public void setReturnType(Type returnType) {
		this.returnType = returnType;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Argument> getArguments() {
		// Returns the live list, so callers can change the arguments of this function.
		return arguments;
	}

	public void setArguments(List<Argument> arguments) {
		this.arguments = arguments;
	}

	/**
	 * Creates JS literal string for execute run
	 */
	public String getJSFunctionStringForRun(){
		// Wraps the body in a named function and calls it at once; arguments are not passed, so
		// the body sees none. With name "f" and body "return 1;" this gives "var f =
		// function(){return 1;}; f();".
		return "var "+ this.getName() + " = function(){" + this.getFunctionBody() + "}; " + this.getName() + "();";
	}

	public JSFunction getCopy(){
		JSFunction copy = new JSFunction();
		copy.jsFunctionId = jsFunctionId;
		copy.description = description;
		copy.returnType = returnType;
		copy.name = name;
		copy.arguments = new ArrayList<Argument>();
		for(Argument arg: arguments){
			copy.arguments.add(arg.getCopy());
		}
		// The compressed string is shared directly, so the body is not decompressed and compressed
		// again.
		copy.functionBody = functionBody;
		return copy;
	}
	
	/**
	 * Creates signature of js function for match analysis
	 */
	public Signature toSignature(){
		List<Type> args = new ArrayList<Type>();
		for(Argument arg: this.arguments)
			args.add(arg.getType());
		// Only argument types go into the signature; argument names do not affect matching.
		return new JSSignature(returnType, name, args);
	}

 private static class UnexpectedFunctionBodyException extends RuntimeException{

  public UnexpectedFunctionBodyException(Throwable throwable) {
   super(throwable);
  }
 }
}
