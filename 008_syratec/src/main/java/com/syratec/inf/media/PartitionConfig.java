/*
 * Reads and writes the bandwidth shaper configuration string kept in a partition's XML
 * configuration at network_shaper/config_string, tagged with a format_version attribute. The
 * setter always writes the current version, and the getter returns the text only when the stored
 * version matches it.
 */
package com.syratec.inf.media;

import com.syratec.util.XMLConfig;

import org.jboss.logging.Logger;

class PartitionConfig extends XMLConfig 
{
    /**
     * Logging interface from application server
     */
    private static final Logger log = Logger.getLogger(PartitionConfig.class);
    
    private static final String STR_FORMAT_VERSION              = "format_version";

    private static final String STR_NETWORK_SHAPER              = "network_shaper";
    private static final String STR_CONFIG_STRING               = "config_string";
    private static final String STR_BANDWIDTH_SHAPER_CONFIG_PATH =
        makePath(new String[] {STR_NETWORK_SHAPER, STR_CONFIG_STRING});

    private static final String CUR_BANDWIDTH_SHAPER_CONFIG_FORMAT_VERSION =
        "1.0";
  @Override
  protected void initDefaultVals() 
  {
    try 
    {
        // An XMLConfigException here is only logged, leaving the default value unset.
        setShaperConfig("");
    } 
    catch (XMLConfigException ex) 
    {
    	log.error(ex);
    }
  }

  public PartitionConfig(String config) throws XMLConfigException 
  {
    super(config);
  }

  public String getShaperConfig() 
  {
     try 
      {
          String attr = getElemAttribute(STR_BANDWIDTH_SHAPER_CONFIG_PATH, STR_FORMAT_VERSION);

          // A stored version other than 1.0, or an XMLConfigException from either lookup, yields
          // null, so callers must treat null as no usable configuration.
          if (attr.equals(CUR_BANDWIDTH_SHAPER_CONFIG_FORMAT_VERSION)) 
          {
              return getElemValue(STR_BANDWIDTH_SHAPER_CONFIG_PATH);
          } 
      } 
      catch (XMLConfigException ex) 
      {
      }
      return null;

  }

  public void setShaperConfig(String paramConfig) throws XMLConfigException 
  {
    setElemValue(STR_BANDWIDTH_SHAPER_CONFIG_PATH, paramConfig);
    // The version attribute is rewritten on every set, so any value stored through this method is
    // later accepted by getShaperConfig.
    setElemAttribute(STR_BANDWIDTH_SHAPER_CONFIG_PATH, STR_FORMAT_VERSION, CUR_BANDWIDTH_SHAPER_CONFIG_FORMAT_VERSION);
  }
}
