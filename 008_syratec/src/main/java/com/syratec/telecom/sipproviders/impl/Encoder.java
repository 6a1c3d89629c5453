/*
 * Encoders exposed to scripts, the inverse of Decoder. Each method takes the UTF-8 bytes of the
 * text, with null counted as empty, and encodes them with one Guava BaseEncoding; hex is an alias
 * for base16. Example: "hi" is bytes 0x68 0x69, so base16 gives "6869" and base64 gives "aGk=",
 * padded to four characters.
 */
package com.syratec.telecom.sipproviders.impl;

import com.google.common.io.BaseEncoding;

import java.io.UnsupportedEncodingException;

public class Encoder {
	
	public static Encoder INSTANCE = new Encoder();
	
	public String hex(String text) throws UnsupportedEncodingException {
		return base16(text);
	}
	
	public String base16(String text) throws UnsupportedEncodingException {
		return BaseEncoding.base16().encode((text != null ? text : "").getBytes("UTF-8"));
	}
	
	public String base32(String text) throws UnsupportedEncodingException {
		return BaseEncoding.base32().encode((text != null ? text : "").getBytes("UTF-8"));
	}
	
	public String base32Hex(String text) throws UnsupportedEncodingException {
		return BaseEncoding.base32Hex().encode((text != null ? text : "").getBytes("UTF-8"));
	}
	
	public String base64(String text) throws UnsupportedEncodingException {
		return BaseEncoding.base64().encode((text != null ? text : "").getBytes("UTF-8"));
	}
	
	public String base64Url(String text) throws UnsupportedEncodingException {
		return BaseEncoding.base64Url().encode((text != null ? text : "").getBytes("UTF-8"));
	}
	
}
