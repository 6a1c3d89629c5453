/*
 * Concrete SkipReason with nothing added; all state and behaviour come from SkipReasonBase.
 */
package com.syratec.ha.batchprocessing.api;

public class SkipReasonImpl extends SkipReasonBase {

}
