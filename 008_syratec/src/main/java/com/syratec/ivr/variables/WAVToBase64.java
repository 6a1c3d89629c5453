/*
 * Implements an IVR function that turns a stored call recording into a Base64 string. It validates
 * the operands through `FunctionValidator`, looks up the recording by the id carried in the first
 * operand, loads the file at the recording's NAS path, and encodes its bytes with the standard
 * Java Base64 encoder.
 */
package com.syratec.ivr.variables;

import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.ivr.common.IvrFSM;
import com.syratec.util.FileUtils;

import java.util.Base64;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.FinderException;

class WAVToBase64 extends Function {

    protected WAVToBase64(FunctionUtils.UniqueFunctionName uniqueFunctionName) {
        super(uniqueFunctionName);
    }
    
    @Override
    public Value calculate(Collection<Value> operands, Variable varToAssignIn, IvrFSM fsm) throws VariableException {

        try {
            // A validation failure is rethrown as `OperationException` with only the function
            // name; the cause is not kept.
            FunctionValidator.getFunctionValidator(getUniqueName()).validateAllParameters(operands);
        } catch (FunctionArgsException fae) {
            throw new OperationException("Validation of " + getUniqueName() + " function arguments failed");
        }

        Iterator<Value> iterator = operands.iterator();
        Value arg1 = iterator.next();
        // The cast relies on validation having passed above; the recording id comes from this
        // string operand.
        StringValue strValue = (StringValue) arg1;
        RecordingValue rv = null;
        try {
            // When no recording row matches the id, `FinderException` is turned into
            // `OperationException`.
            rv = fsm.getIvrExecutor().getRecordingTable().findById(strValue.getRecordingId());
        } catch (FinderException e) {
            throw new OperationException("Function WAV2BASE64 argument can't find RECORDING File, arg = " + arg1);
        }
        String filePath = rv.getNasFile().toString();

        // The whole file is read into memory, and the Base64 text is about four thirds of its
        // size.
        byte[] wavFile = FileUtils.loadFile(filePath);

        String base64 = Base64.getEncoder().encodeToString(wavFile);

        // The encoded result is always marked non-secure.
        return new StringValue(false, base64);
    }

}
