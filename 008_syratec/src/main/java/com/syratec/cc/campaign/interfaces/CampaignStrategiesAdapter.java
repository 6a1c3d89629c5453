/*
 * Converts a CampaignStrategies configuration into the CampaignStrategiesInf form, keeping only
 * the enabled strategies, in their original order, each wrapped in a CampaignStrategyAdapter. The
 * resulting list cannot be modified, and equality and hashing rest only on it.
 */
package com.syratec.cc.campaign.interfaces;

import com.syratec.cc.interfaces.CampaignStrategies;
import com.syratec.cc.interfaces.CampaignStrategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CampaignStrategiesAdapter implements CampaignStrategiesInf {

   private final List<CampaignStrategyInf> campaignStrategies;

   /**
    * A null strategies argument throws NullPointerException; if no strategy is enabled the list is
    * empty rather than null.
    */
   public CampaignStrategiesAdapter(CampaignStrategies strategies) {
      List<CampaignStrategyInf> list = new ArrayList<CampaignStrategyInf>();
      for (CampaignStrategy strategy : strategies.getCampaignStrategies()) {
         if (strategy.isEnabled()) {
            list.add(new CampaignStrategyAdapter(strategy));
         }
      }
      // Wrapped read-only so the list returned by getCampaignStrategies cannot be changed through
      // it.
      this.campaignStrategies = Collections.unmodifiableList(list);
   }

   @Override
   public List<CampaignStrategyInf> getCampaignStrategies() {
      return campaignStrategies;
   }

   @Override
   public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result + ((campaignStrategies == null) ? 0 : campaignStrategies.hashCode());
      return result;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      }
      if (obj == null) {
         return false;
      }
      if (getClass() != obj.getClass()) {
         return false;
      }
      CampaignStrategiesAdapter other = (CampaignStrategiesAdapter) obj;
      if ( campaignStrategies == null ) {
         if ( other.campaignStrategies != null ) {
            return false;
         }
      } else if ( !campaignStrategies.equals(other.campaignStrategies) ) {
         return false;
      }
      return true;
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("CampaignStrategiesAdapter [campaignStrategies=");
      builder.append(campaignStrategies);
      builder.append("]");
      return builder.toString();
   }
}
