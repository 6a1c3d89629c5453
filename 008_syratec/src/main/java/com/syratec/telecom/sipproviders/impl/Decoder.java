/*
 * Decoders exposed to scripts. Each method decodes text with one Guava BaseEncoding and reads the
 * bytes as UTF-8, and a null input counts as empty, so it yields an empty string. hex is an alias
 * for base16. Example: base64("aGk=") and base16("6869") both give "hi". Input that is not valid
 * for the chosen encoding makes Guava throw IllegalArgumentException.
 */
package com.syratec.telecom.sipproviders.impl;

import com.google.common.io.BaseEncoding;

import java.io.UnsupportedEncodingException;

public class Decoder {
	
	public static Decoder INSTANCE = new Decoder();
	
	public String hex(String text) throws UnsupportedEncodingException {
		return base16(text);
	}
	
	public String base16(String text) throws UnsupportedEncodingException {
		return new String(BaseEncoding.base16().decode(text != null ? text : ""), "UTF-8");
	}
	
	public String base32(String text) throws UnsupportedEncodingException {
		return new String(BaseEncoding.base32().decode(text != null ? text : ""), "UTF-8");
	}
	
	public String base32Hex(String text) throws UnsupportedEncodingException {
		return new String(BaseEncoding.base32Hex().decode(text != null ? text : ""), "UTF-8");
	}
	
	public String base64(String text) throws UnsupportedEncodingException {
		return new String(BaseEncoding.base64().decode(text != null ? text : ""), "UTF-8");
	}
	
	public String base64Url(String text) throws UnsupportedEncodingException {
		return new String(BaseEncoding.base64Url().decode(text != null ? text : ""), "UTF-8");
	}
	
}
