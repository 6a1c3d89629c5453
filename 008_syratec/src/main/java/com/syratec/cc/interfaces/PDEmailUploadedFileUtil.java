/*
 * Builds the uploaded email file home for one partition by passing the implementation class, the
 * home interface and the partition id to EntityHomeObject.createHomeObject.
 */
package com.syratec.cc.interfaces;

import com.syratec.cc.interfaces.impl.PDEmailUploadedFileLocalHomeImpl;
import com.syratec.datamodel.impl.EntityHomeObject;

public class PDEmailUploadedFileUtil {

	public static PDEmailUploadedFileLocalHome getLocalHome(Long partitionId) {
		return EntityHomeObject.createHomeObject(
			PDEmailUploadedFileLocalHomeImpl.class, PDEmailUploadedFileLocalHome.class, partitionId
		);
	}
}
