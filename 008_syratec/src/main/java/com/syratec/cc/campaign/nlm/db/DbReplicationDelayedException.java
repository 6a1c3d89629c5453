/*
 * Unchecked exception with no message or fields, so callers need not declare it.
 */
package com.syratec.cc.campaign.nlm.db;

public class DbReplicationDelayedException extends RuntimeException {
}
