/*
 * Hands out one shared CurrentTimeProvider that reads System.currentTimeMillis; the class is
 * abstract and has a private constructor, so it is never instantiated.
 */
package com.syratec.cc.campaign.interfaces;

public abstract class DefaultTimeFactory {

   static class DefaultTimeProvider
      implements CurrentTimeProvider {

      @Override
      public long currentTimeMillis() {
         return System.currentTimeMillis();
      }

   }

   private static CurrentTimeProvider defaultTimeProvider = new DefaultTimeProvider();

   public static CurrentTimeProvider getCurrentTimeProvider() {
      return defaultTimeProvider;
   }

   private DefaultTimeFactory() {
      // inhibit
   }
}
