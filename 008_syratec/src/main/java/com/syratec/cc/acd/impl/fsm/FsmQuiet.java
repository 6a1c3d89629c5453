package com.syratec.cc.acd.impl.fsm;

// By default the messages received and queued by FSM are logged at DEBUG level.
// Messages implementing this marker interface are not logged when queued or received.

public interface FsmQuiet
{
}
