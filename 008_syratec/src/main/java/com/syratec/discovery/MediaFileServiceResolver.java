/*
 * Supplies a MediaFileServiceMBean to code that needs the media file service.
 */
package com.syratec.discovery;

import com.syratec.inf.media.MediaFileServiceMBean;

public interface MediaFileServiceResolver {

  MediaFileServiceMBean getMediaFileService();
  
}
