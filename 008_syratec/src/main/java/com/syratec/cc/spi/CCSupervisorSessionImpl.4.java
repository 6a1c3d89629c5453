package com.syratec.cc.spi;
import com.syratec.cc.interfaces.CCSupervisorSession;

/**
 * Adds no members; all behavior comes from CCUserSessionImpl.
 */
public class CCSupervisorSessionImpl extends CCUserSessionImpl implements CCSupervisorSession {
}
