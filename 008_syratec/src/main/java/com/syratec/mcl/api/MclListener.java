package com.syratec.mcl.api;

/**
 * Mcl event listener
 */
public interface MclListener {
   /**
    * Called with the domain the event belongs to and the parsed event.
    */
   void onMclEvent(String domain, MclJsonObject event);
}
