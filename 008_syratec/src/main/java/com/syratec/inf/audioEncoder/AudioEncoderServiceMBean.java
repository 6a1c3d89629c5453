package com.syratec.inf.audioEncoder;

/**
 * MBean interface of AudioEncoderService.
 */

public interface AudioEncoderServiceMBean {


	
}
