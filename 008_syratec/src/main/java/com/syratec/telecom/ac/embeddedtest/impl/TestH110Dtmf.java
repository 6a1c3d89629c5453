/*
 * Runs a two-way DTMF check over a bridge between two IVR media channels, taken from the first two
 * boards or twice from the only board. After bridging, it relays one digit string from channel1
 * and collects digits on channel2, then repeats in the other direction with a second string. Each
 * received string must equal the sent one exactly. The channels are then reset, detached from this
 * listener and released, and the result is TEST_OK only if both directions matched, with the built
 * report as its text. The channel fields are shared with onChannelShutdown, which stops whichever
 * of them is set.
 */
package com.syratec.telecom.ac.embeddedtest.impl;

import com.syratec.inf.SecureValue;
import com.syratec.telecom.ChannelListener;
import com.syratec.telecom.ChannelShutdownState;
import com.syratec.telecom.GetDigitParams;
import com.syratec.telecom.ac.ACBoard;
import com.syratec.telecom.ac.ACDriver;
import com.syratec.telecom.ac.DspChannelImpl;
import com.syratec.telecom.ac.embeddedtest.ACTestEmbedded;
import com.syratec.telecom.ac.embeddedtest.ACTestResult;
import com.syratec.telecom.interfaces.ChannelMode;
import com.syratec.telecom.interfaces.OperationListener;
import com.syratec.telecom.interfaces.TelecomConstants;
import com.syratec.telecom.interfaces.TelecomException;

import java.util.Iterator;
import java.util.List;

import org.jboss.logging.Logger;

/** Tests VP between two channels from different (if any) boards sending DTMFs
    and verifying connection
 */
public class TestH110Dtmf extends ACTestEmbedded implements ChannelListener {
    /**
     * Both strings end with '#', the only character in the array passed to GetDigitParams, and the
     * equality check includes that character.
     */
    private static final String TEST_STRING_1 = "12345678900987654321#";
    private static final String TEST_STRING_2 = "09876543211234567890#";
    DspChannelImpl channel1;
    DspChannelImpl channel2;
    private static final Logger log = Logger.getLogger(TestH110Dtmf.class);
    @SuppressWarnings("WeakerAccess")
    public TestH110Dtmf() {

        super("H110 DTMF test", "Tests VP between two channels from different (if any) boards sending DTMFs and verifying connection");
    }

    @Override
    public void execute() throws TelecomException {

        boolean passed = false;
        // Report text grows step by step and becomes the text of the final result.
        StringBuilder buf = new StringBuilder(getName());
        buf.append("\n").append(getTestDescription()).append(";").append("\n");

        List<ACBoard> boards = ACDriver.getBoards();
        Iterator<ACBoard> i = boards.iterator();
        ACBoard brd1 = i.next();
        // A null first entry ends the test before any channel is taken and without setting a
        // result.
        if (brd1 == null)
            return;
        channel1 = null;
        try {
            channel1 = (DspChannelImpl)ACDriver.getMediaChannel(brd1.getAnyBoardChannel(), true, TelecomConstants.emptyCapabilities, ChannelMode.IVR);
            channel1.addChannelListener(this);
        } catch (Exception e) {
            throw new TelecomException("Cannot get channel1", e);
        }

        buf.append("\n").append(" channel1: ").append(channel1).append("\n");
        ACBoard brd2 = null;
        // With a single board, channel2 is taken from the same board as channel1.
        if (i.hasNext()) {
            brd2 = i.next();
        }
        else
            brd2 = brd1;

        channel2 = null;
        try {
            channel2 = (DspChannelImpl)ACDriver.getMediaChannel(brd2.getAnyBoardChannel(), true, TelecomConstants.emptyCapabilities, ChannelMode.IVR);
            channel2.addChannelListener(this);
        } catch (Exception e) {
            // channel1 is released here so that a failure on the second channel does not leave the
            // first one held.
            ACDriver.releaseMediaChannel(channel1);
            throw new TelecomException("Cannot get channel2", e);
        }

        buf.append("channel2: ").append(channel2).append("\n");

        if (channel2 == null) {
            ACDriver.releaseMediaChannel(channel1);
            throw new TelecomException("Cannot get channel2");
        }

        channel1.bridge(channel2);

        buf.append("\n").append(" bridge done..").append("\n");

        log.info("sending test string from channel1 to channel2: " + TEST_STRING_1);
        buf.append("\n").append(" sending test string from channel1 to channel2: ").append(TEST_STRING_1).append("\n");
        channel1.relayDigits(TEST_STRING_1, 150);
        // The same params object is reused for the reverse direction below.
        GetDigitParams params = new GetDigitParams(-1, -1, 30000, new char[] {'#'}, true);
        OperationListener.DigitListener listener = new OperationListener.DigitListener(log, " DTMF test ");
        channel2.getDigits(listener, params);
        String resultString = SecureValue.extract(listener.getResult());
        log.info("channel2 received " + resultString + " from channel1");
        buf.append("channel2 received ").append(resultString).append(" from channel1\n");
        if (resultString.equals(TEST_STRING_1)) {
            passed = true;
            buf.append("test passed\n");
            log.info("Test (1->2) passed");
        } else
            buf.append("test error").append("\n");

        buf.append("\n").append(" sending test string from channel2 to channel1: ").append(TEST_STRING_2).append("\n");
        log.info("sending test string from channel2 to channel1: " + TEST_STRING_2);
        channel2.relayDigits(TEST_STRING_2, 150);
        listener = new OperationListener.DigitListener(log, " DTMF test ");
        channel1.getDigits(listener, params);
        resultString = SecureValue.extract(listener.getResult());
        log.info("channel1 received " + resultString + " from channel2");
        buf.append("channel1 received ").append(resultString).append(" from channel2\n");
        if (resultString.equals(TEST_STRING_2)) {
            // ANDing with true leaves passed as the first direction set it, so the overall pass
            // line is logged only when both directions matched.
            passed &= true;
            buf.append("test passed\n");
            log.info("Test (2->1) passed");
            if (passed) {
                log.info("Test (1<->2) passed");
            }
        }
        else {
            // A mismatch here fails the whole test even if the first direction passed.
            passed = false;
            buf.append("test error").append("\n");
        }

        // Both channels are reset and detached from this listener first; releasing them comes
        // last.
        channel1.reset();
        channel2.reset();

        channel1.removeChannelListener(this);
        channel2.removeChannelListener(this);

        ACDriver.releaseMediaChannel(channel1);
        ACDriver.releaseMediaChannel(channel2);

        setResult(new ACTestResult(getName(), passed ? ACTestResult.Result.TEST_OK : ACTestResult.Result.TEST_ERROR, buf.toString()));
    }

    @Override
    public void onChannelShutdown(ChannelShutdownState shutdownState) {
        // Each field is checked because execute nulls them at its start and fills them one at a
        // time, so a shutdown can arrive while either is still null.
        if (channel1!=null) channel1.stop();
        if (channel2!=null) channel2.stop();
    }
}
