/*
 * Local entity view keyed by the composite campaign-and-id key; it adds no methods.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityLocal;

public interface PDCampaignDispositionAttributeLocal extends EntityLocal<PDCampaignDispositionAttributePK>  {
}
