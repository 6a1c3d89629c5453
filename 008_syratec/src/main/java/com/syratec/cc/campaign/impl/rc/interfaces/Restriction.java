package com.syratec.cc.campaign.impl.rc.interfaces;

//-------------------------------------------------------------------------------
/**
 * Restriction
 * */
public interface Restriction {
}
