package com.syratec.ivr.backup.impl;

import com.syratec.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.KeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the signature {@link Signer} puts on the description of an IVR archive, with the public
 * half of the signing key.
 */
public class Verifier {

	public static boolean verify(byte[] file, byte[] signature) throws Exception
	{
		// The SUN provider is required; getInstance throws if it is not installed.
		KeyFactory keyFactory = KeyFactory.getInstance("DSA", "SUN");
		KeySpec keySpec = new X509EncodedKeySpec(Base64.decode(
				"DSA_PUBLIC_KEY_PLACEHOLDER"
						));
		PublicKey pub = keyFactory.generatePublic(keySpec);

		// Must match the algorithm Signer uses, or every check fails.
		Signature dsa = Signature.getInstance("SHA1withDSA", "SUN");
		dsa.initVerify(pub);
		dsa.update(file);

		// False on a mismatch. A malformed signature throws SignatureException instead.
		return dsa.verify(signature);
	}
}
