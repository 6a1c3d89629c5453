package com.syratec.telecom;

public class RecordResultCause extends ResultCause {
}
