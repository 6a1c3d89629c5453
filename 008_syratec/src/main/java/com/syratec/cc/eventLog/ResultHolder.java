package com.syratec.cc.eventLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * Result of a log query. skippedSources lists sources whose failure was tolerated.
 */
@Getter
@Setter
public class ResultHolder implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<LogEntry> logMessages = new ArrayList<>();
    private List<EventLogger.Source> skippedSources = new ArrayList<>();
}
