/*
 * Serializable holder of five numeric limits, with accessors, equals, hashCode and toString
 * generated by Lombok's @Data.
 */
package com.syratec.scheduler.sum;

import java.io.Serializable;

import lombok.Data;

@Data
public class SumUiProperties implements Serializable {
    /**
     * Fields are boxed, so an unset limit stays null; only this one is a Long.
     */
    Long maxFtpFileSize;
    Integer maxFtpLinesCount;
    Integer maxRealtimeLinesCount;
    Integer inputFileMaxLineLength;
    Integer maxKeyFieldsCount;
}
