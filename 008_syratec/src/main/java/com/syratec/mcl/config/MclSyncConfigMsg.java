/*
 * Serializable message with no fields, so its type alone carries the meaning.
 */
package com.syratec.mcl.config;

import java.io.Serializable;

public class MclSyncConfigMsg implements Serializable {

   private static final long serialVersionUID = 1l;
}
