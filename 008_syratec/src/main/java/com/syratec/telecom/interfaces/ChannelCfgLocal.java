/*
 * Local EJB view of one channel configuration entity. It offers getters and setters for the stored
 * scalar fields, navigation to the board and register group, and bulk transfer through a full
 * value object and a lighter one.
 */
package com.syratec.telecom.interfaces;

import com.syratec.inf.interfaces.FlaggedObject;
import com.syratec.inf.interfaces.RegisterGroupLocal;

import javax.ejb.EJBLocalObject;

public interface ChannelCfgLocal extends EJBLocalObject, FlaggedObject,
        BoardChannelLocal
{
  Long getId();

  int getChanId();
  
  void setChanId(int chanId);

  int getManuf();
  
  void setManuf(int manuf);

  long getFlags();
  
  void setFlags(long flags);

  String getGroup();
  
  void setGroup(String group);

  int getCls();
  
  void setCls(int cls);

  int getType();
  
  void setType(int type);

  int getTrunk();
  
  void setTrunk(int trunk);

  int getBChannel();
  
  void setBChannel(int BChannel);

  int getVoiceVolume();
  
  void setVoiceVolume(int voiceVolume);

  int getInputGain();
  
  void setInputGain(int inputGain);

  BoardCfgLocal getBoard();

  RegisterGroupLocal getRegisterGroup();
  
  void setRegisterGroup(RegisterGroupLocal registerGroup);

  ChannelCfgValue getChannelCfgValue();

  void setChannelCfgValue(ChannelCfgValue channelCfgValue);
  
  /**
   * ChannelCfgLightValue carries the same scalar fields as ChannelCfgValue but no register group
   * value. It suits callers that do not need the group link.
   */
  ChannelCfgLightValue getChannelCfgLightValue();
  
  void setChannelCfgLightValue(ChannelCfgLightValue channelCfgValue);
}
