/*
 * Hashes a string with a named algorithm and returns the digest as a Base64 string. The first
 * operand names the algorithm, which HashAlgorithmSet must accept. The second operand is the text,
 * hashed as its UTF-8 bytes. The result keeps the secure flag of the text operand, not of the
 * algorithm name.
 */
package com.syratec.ivr.variables;

import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.variables.FunctionUtils.UniqueFunctionName;
import com.syratec.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Iterator;

import sun.security.provider.MD4;

class HashBytes extends Function{
	protected HashBytes(UniqueFunctionName uniqueFunctionName) {
		super(uniqueFunctionName);
	}
	
	@Override
	public Value calculate(Collection<Value> operands, Variable varToAssignIn, IvrFSM fsm) throws VariableException {
		try{
			// Validation comes before the two StringValue casts below, which depend on it for
			// operand count and types.
			FunctionValidator.getFunctionValidator(this.getUniqueName()).validateAllParameters(operands);
		} catch (FunctionArgsException fae){
			throw new OperationException("Validation of " + this.getClass().getSimpleName() + " function arguments failed");
		}
		Iterator<Value> iterator = operands.iterator();
		StringValue argV = (StringValue)iterator.next();
		StringValue valV = (StringValue)iterator.next();
		String alg = argV.getValue();
		String value = valV.getValue();
		String resultValue = null;
		// A null here means the name is not in the accepted set. It is thrown as
		// NoSuchAlgorithmException so that the same catch below turns it into an
		// OperationException.
		HashAlgorithmSet ha = HashAlgorithmSet.getAcceptableAlgorithm(alg);
		try {
			if (ha == null)
				throw new NoSuchAlgorithmException("No acceptable algorithm for "+alg);
			MessageDigest digest;
			if (ha.equals(HashAlgorithmSet.MD4))			// MD4 is not available through MessageDigest.getInstance
				digest = MD4.getInstance();
			else
				digest = MessageDigest.getInstance(ha.getAlgorithmName());
			byte[] hash = digest.digest(value.getBytes(UTF8));
			// For example, MD4 gives a 16-byte digest, which is then Base64-encoded into the
			// returned text.
			resultValue = Base64.encode(hash);
		} catch (UnsupportedEncodingException uee) {
			throw new OperationException("Cannot complete function " +
			                    		 this.getClass().getSimpleName() + ": " + UTF8 +
			                    		 " charset is not supported");
		} catch (NoSuchAlgorithmException nsae) {
			throw new OperationException("Algorithm is not supported. Params passed: "+operands);
		}
		return new StringValue(valV.isSecure(), resultValue);
	}
}
