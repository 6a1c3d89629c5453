/*
 * Runs an Aerospike operation and reruns it from the start only while it fails with a generation
 * error, at most 20 attempts in total. Any other exception, or the twentieth generation error, is
 * logged and swallowed, so the Supplier variant returns null instead of throwing.
 */
package com.syratec.tts.aerospike;

import com.aerospike.client.AerospikeException;
import com.aerospike.client.ResultCode;

import java.util.function.Supplier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AerospikeUtil {

  private static final Logger log = LoggerFactory.getLogger(AerospikeUtil.class);
  /**
   * Counts every attempt, the first included.
   */
  private static final int MAX_OPERATION_ATTEMPT = 20;

  public static <T> T execute(Supplier<T> supplier) {
    int invocations = 0;
    boolean shouldTry = true;
    T result = null;
    while (shouldTry) {
      try {
        ++invocations;
        // The whole supplier reruns, so it must redo its read for a retry to work on the newer
        // generation.
        result = supplier.get();
        shouldTry = false;
      } catch (AerospikeException e) {
        if (e.getResultCode() == ResultCode.GENERATION_ERROR) {
          if (invocations >= MAX_OPERATION_ATTEMPT) {
            shouldTry = false;
            log.warn("Too much generation errors. Interrupt operation", e);
          }
        } else {
          shouldTry = false;
          log.warn("aerospike exception occured on Aerospike operation", e);
        }
      } catch (Exception e) {
        log.warn("Exception occured on Aerospike operation", e);
        shouldTry = false;
      }
    }
    // Null here means either a failure or a supplier that itself returned null.
    return result;
  }

  public static void execute(Runnable runnable) {
    int invocations = 0;
    boolean shouldTry = true;
    while (shouldTry) {
      try {
        ++invocations;
        runnable.run();
        shouldTry = false;
      } catch (AerospikeException e) {
        if (e.getResultCode() == ResultCode.GENERATION_ERROR) {
          if (invocations >= MAX_OPERATION_ATTEMPT) {
            shouldTry = false;
            log.warn("Too much generation errors. Interrupt operation", e);
          }
        } else {
          shouldTry = false;
          log.warn("aerospike exception occured on Aerospike operation", e);
        }
      } catch (Exception e) {
        log.warn("Exception occured on Aerospike operation", e);
        shouldTry = false;
      }
    }
  }

  private AerospikeUtil() {
  }
}
