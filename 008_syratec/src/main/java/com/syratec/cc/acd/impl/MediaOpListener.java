/*
 * Callback taking a media operation id and its completion reason.
 */
package com.syratec.cc.acd.impl;

import org.jetbrains.annotations.NotNull;

interface MediaOpListener {
    void onCompleted(@NotNull String mediaOpId, @NotNull MediaOpReason reason);
}
