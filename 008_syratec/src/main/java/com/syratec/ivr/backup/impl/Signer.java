/*
 * Produces a SHA1withDSA signature over a byte array with the SUN provider. It uses a DSA private
 * key decoded from a Base64 PKCS#8 string held in the code and rebuilds the key on every call.
 */
package com.syratec.ivr.backup.impl;

import com.syratec.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;

public class Signer {
	
	public static byte[] sign(byte[] file) throws Exception
	{

		KeyFactory keyFactory = KeyFactory.getInstance("DSA", "SUN");
		KeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(
				"DSA_PRIVATE_KEY_PLACEHOLDER"
						));
		PrivateKey priv = keyFactory.generatePrivate(keySpec);

		Signature dsa = Signature.getInstance("SHA1withDSA", "SUN"); 
		dsa.initSign(priv);
		dsa.update(file);

		return dsa.sign();
	}
}
