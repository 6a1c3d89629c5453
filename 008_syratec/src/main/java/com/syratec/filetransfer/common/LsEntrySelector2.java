/*
 * A JSch listing selector that stops at the first entry whose filename equals the given name and
 * records the hit, which exists2 then reports.
 */
package com.syratec.filetransfer.common;

import com.jcraft.jsch.ChannelSftp;

public class LsEntrySelector2 implements ChannelSftp.LsEntrySelector {
   private final String name;
   boolean result = false;

   public LsEntrySelector2(String name) {
      this.name = name;
   }

   @Override
   public int select(ChannelSftp.LsEntry entry) {
      if (name.equals(entry.getFilename())) {
         result = true;
         return ChannelSftp.LsEntrySelector.BREAK;
      }
      return ChannelSftp.LsEntrySelector.CONTINUE;
   }

   public boolean exists2() {
      return result;
   }
}
