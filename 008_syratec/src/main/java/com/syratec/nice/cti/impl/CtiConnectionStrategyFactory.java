/*
 * Hands out a connection strategy object on each request.
 */
package com.syratec.nice.cti.impl;

public interface CtiConnectionStrategyFactory {

    CtiConnectionStrategy getCtiConnectionStrategy();

}
