/*
 * Enumerates three transfer kinds: static agent, static campaign and dynamic.
 */
package com.syratec.ivr.modules.executors;

enum TransferType {
    STATIC_AGENT,
    STATIC_CAMPAIGN,
    DYNAMIC
}
