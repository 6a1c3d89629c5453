package com.syratec.cc.ui.common.vm;

import com.syratec.inf.interfaces.NamedIdObject;

import java.io.Serializable;

/** A campaign as the voicemail panels name it (the campaign a voicemail came in). */
public interface CampaignItem extends NamedIdObject<Long>, Serializable {
}
