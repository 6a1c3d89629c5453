/*
 * Holds an immutable access policy (a mode, a millisecond window and email-notification
 * preferences) and answers whether access is allowed at a given time, while fromInt maps stored
 * integer codes back to modes.
 */
package com.syratec.cc.interfaces;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * @noinspection ALL
 */
@Builder(toBuilder = true)
@AllArgsConstructor
@EqualsAndHashCode
@ToString
public class Five9AccessSettings implements Serializable {

   public enum AccessMode {
      NO_ACCESS(0),
      FULL_ACCESS(1),
      LIMITED_ACCESS(2);

      public final int value;

      AccessMode(int value) {
         this.value = value;
      }

      /**
       * Scans the three constants in turn; an int with no matching code, such as 3 or -1, throws
       * instead of returning null.
       */
      public static AccessMode fromInt(int value) {
         for (AccessMode v : values()) {
            if (value == v.value) {
               return v;
            }
         }

         throw new IllegalArgumentException("unknown value");
      }
   }

   @Getter
   private final AccessMode accessMode;
   @Getter
   private final long fromMillis;
   @Getter
   private final long toMillis;
   @Getter
   private final boolean notifyByEmail;
   @Getter
   private final String email;

   public boolean isAccessAllowed(long currentTimeMillis) {
      if (this.accessMode == AccessMode.FULL_ACCESS) {
         return true;
      } else {
         // Limited access uses a half-open window: with from=1000 and to=2000, time 1999 is
         // allowed and 2000 is not, and NO_ACCESS always ends here as false.
         return this.accessMode == AccessMode.LIMITED_ACCESS && this.fromMillis <= currentTimeMillis
                  && currentTimeMillis < this.toMillis;
      }
   }

}
