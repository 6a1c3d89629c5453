/*
 * Immutable description of how state dialing rules apply: either the shared DISABLED instance, or
 * an enabled configuration whose mapping mode decides which CRM fields are read. The constructor
 * derives two field sets from the mode, the data fields used for region lookup and every field the
 * mode touches, and the getters refuse to run when rules are disabled. Static helpers give the CRM
 * field names for the region, the postcode and each number slot.
 */
package com.syratec.cc.campaign.interfaces;

import com.syratec.cc.interfaces.StateDialingRule;
import com.google.common.base.Preconditions;
import com.google.common.base.Verify;

import gnu.trove.set.hash.THashSet;

import java.util.Set;

/**
 * Helper class to keep information about settings in one place.
 */
public final class DialingRulesCfg {
   /**
    * Its mode and field sets are null, so only isEnabled may be called on it; the other getters
    * throw VerifyException.
    */
   public static final DialingRulesCfg DISABLED = new DialingRulesCfg();

   private final StateDialingRule mappingMode;

   private final THashSet<String> usedDataFields;
   private final THashSet<String> usedAllFields;

   private final boolean isEnabled;

   private DialingRulesCfg() {
      isEnabled = false;
      mappingMode = null;
      usedDataFields = null;
      usedAllFields = null;
   }

   public DialingRulesCfg(StateDialingRule mappingMode) {
      this.isEnabled = true;

      this.usedDataFields = new THashSet<String>();
      this.usedAllFields = new THashSet<String>();

      // A null mappingMode throws NullPointerException at the switch, and any mode not handled
      // below throws IllegalArgumentException, so no enabled instance exists without a supported
      // mode.
      switch (mappingMode) {
         case REGION:
            usedDataFields.add(getRegionField());

            usedAllFields.addAll(usedDataFields);
            break;
         // Example: this mode yields data fields {state} and all fields {state, number1, number2,
         // number3}.
         case REGION_THEN_PHONE_NUMBER:
            usedDataFields.add(getRegionField());

            usedAllFields.addAll(usedDataFields);

            usedAllFields.add(getNumberField(0));
            usedAllFields.add(getNumberField(1));
            usedAllFields.add(getNumberField(2));
            break;
         case REGION_THEN_POSTCODE:
            usedDataFields.add(getRegionField());
            usedDataFields.add(getPostcodeField());

            usedAllFields.addAll(usedDataFields);
            break;
         default:
            Preconditions.checkArgument(false, "Unexpected StateDialingRule - " + mappingMode);
            break;
      }

      this.mappingMode = mappingMode;
   }

   public boolean isEnabled() {
      return isEnabled;
   }

   public StateDialingRule getMode() {
      Verify.verify(isEnabled, "State dialing rules are disabled");
      return mappingMode;
   }

   public Set<String> getUsedDataFields() {
      Verify.verify(isEnabled, "State dialing rules are disabled");
      return usedDataFields;
   }

   public Set<String> getAllUsedFields() {
      Verify.verify(isEnabled, "State dialing rules are disabled");
      return usedAllFields;
   }

   public static String getPostcodeField() {
      return "zip";
   }

   public static String getRegionField() {
      return "state";
   }

   /**
    * Maps slots 0, 1 and 2 to number1, number2 and number3; any index outside 0 to
    * MAX_NUMBERS_PER_RECORD minus one fails Verify with VerifyException.
    */
   public static String getNumberField(int nbrInd) {
      Verify.verify(nbrInd >= 0);
      Verify.verify(nbrInd < DialedRecord.MAX_NUMBERS_PER_RECORD);

      switch (nbrInd) {
         case 0:
            return "number1";
         case 1:
            return "number2";
         case 2:
            return "number3";
         default:
            Verify.verify(false);
            return null;
      }
   }

   /**
    * Equality uses only the mode and the enabled flag, since both field sets follow from the mode.
    */
   @Override
   public boolean equals(Object o) {
      if (o == this) {
         return true;
      }
      if (!( o instanceof DialingRulesCfg )) {
         return false;
      }
      final DialingRulesCfg other = (DialingRulesCfg) o;
      final Object this$mappingMode = this.mappingMode;
      final Object other$mappingMode = other.mappingMode;
      if (this$mappingMode == null ? other$mappingMode != null : !this$mappingMode.equals(other$mappingMode)) {
         return false;
      }
      if (this.isEnabled() != other.isEnabled()) {
         return false;
      }
      return true;
   }

   /**
    * For DISABLED: (1*59 + 43)*59 + 97 = 6115.
    */
   @Override
   public int hashCode() {
      final int PRIME = 59;
      int result = 1;
      final Object $mappingMode = this.mappingMode;
      result = result * PRIME + ( $mappingMode == null ? 43 : $mappingMode.hashCode() );
      result = result * PRIME + ( isEnabled() ? 79 : 97 );
      return result;
   }

   @Override
   public String toString() {
      return "DialingRulesCfg(mappingMode=" + this.mappingMode + ")";
   }
}
