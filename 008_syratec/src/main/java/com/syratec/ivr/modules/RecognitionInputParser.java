/*
 * Reads a speech-recognition result XML held in a SecureValue and exposes its confidence, input
 * mode and named return values. The static parse factory builds an instance and runs the private
 * parse. That method takes the first result's first interpretation and stores its confidence, mode
 * and instance element. Later lookups search the stored instance element, and each value they
 * return keeps the response's secure flag.
 */
package com.syratec.ivr.modules;

import com.syratec.inf.SecureValue;
import com.syratec.ivr.common.speechreco.InputParser;
import com.syratec.util.xml.XmlUtils;

import java.io.StringReader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class RecognitionInputParser implements InputParser
{
	private final SecureValue responseXml;
	private int confidence;
	private Element instanceElement;
	/**
	 * Stays SPEECH unless the first input element's mode attribute is exactly "dtmf".
	 */
	private InputMode inputMode = InputMode.SPEECH;

	private RecognitionInputParser(SecureValue responseXml)
	{
		if(responseXml == null)
			throw new NullPointerException();
		this.responseXml = responseXml;
	}
	
	private void parse() throws Exception
	{
		Document xmlDoc = XmlUtils.getDocumentBuilder().parse(new InputSource(new StringReader(SecureValue.extract(responseXml))));
		
		NodeList xmlNodes = xmlDoc.getElementsByTagName("result");
		if(xmlNodes.getLength() < 1)
			throw new Exception("Cannot get 'result' nodes");
		
		Element xmlElement = (Element)xmlNodes.item(0);
		xmlNodes = xmlElement.getElementsByTagName("interpretation");
		if(xmlNodes.getLength() < 1)
			throw new Exception("Cannot get 'interpretation' nodes");
		xmlElement = (Element)xmlNodes.item(0);
		
		String str = xmlElement.getAttribute("confidence");
		if(str == null)
			throw new Exception("Cannot get confidence");
		// Scales the fractional score to a percentage and truncates toward zero, so "0.75" gives
		// 75.
		confidence = (int)(Double.parseDouble(str) * 100);
		
		xmlNodes = xmlElement.getElementsByTagName("input");
		Element inputElement = (Element)xmlNodes.item(0);
		String mode = inputElement.getAttribute("mode");
		if("dtmf".equals(mode))
			inputMode = InputMode.DTMF;
		
		xmlNodes = xmlElement.getElementsByTagName("instance");
		// item(0) yields null when no instance element exists, which later makes getReturnValue
		// throw IllegalStateException.
		instanceElement = (Element)xmlNodes.item(0);
	}

	@Override
	public SecureValue getSWI_literal()
	{
		return getReturnValue("SWI_literal");
	}

	@Override
	public SecureValue getMeaning()
	{
		return getReturnValue("MEANING");
	}

	@Override
	public int getConfidence()
	{
		return confidence;
	}

	@Override
	public InputMode getInputMode()
	{
		return inputMode;
	}

	@Override
	public SecureValue getReturnValue(String name)
	{
		if(instanceElement == null)
			throw new IllegalStateException();
		NodeList nodes = instanceElement.getElementsByTagName(name);
		Element element = (Element)nodes.item(0);
		// Takes the first element with that tag at any depth under instance; a missing tag gives
		// null, not an exception.
		return (element != null ? SecureValue.create(SecureValue.isSecure(responseXml), element.getTextContent()) : null);
	}

	public static RecognitionInputParser parse(SecureValue responseXml) throws Exception
	{
		RecognitionInputParser parser = new RecognitionInputParser(responseXml);
		// Must run before the parser is handed out, since the fields are unset until then; any
		// parse failure propagates and no instance is returned.
		parser.parse();
		return parser;
	}

	@Override
	public String toString()
	{
		return "Result with confidence " + confidence + " = " + responseXml;
	}
}
