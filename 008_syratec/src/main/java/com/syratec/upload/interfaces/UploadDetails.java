/*
 * Adds customer info and upload source and target descriptors to the FTP job details, all as
 * public fields that callers assign directly. The toString joins the object, FTP info, target
 * location, name, file and date, printing "null" for any unset one, then appends the context's
 * result, remarks and real-time flag.
 */
package com.syratec.upload.interfaces;

import com.syratec.datamodel.CustomerInfo;

import java.io.Serializable;

public class UploadDetails extends FTPDetails implements Serializable {

	private static final long serialVersionUID = 2;

	public CustomerInfo custInfo;

	public Object uploadingObject;
	public String uploadSourceFile;
	public Object uploader;

	public String uploadTargetLocation;
	public String uploadTargetName;
	public String uploadTargetDate;

	public String uploadTargetFile;

	/**
	 * producing string representation of this object
	 */
	public String toString() {

		// Uses context without a null check, since both superclass constructors create it. The
		// uploading object's own toString supplies its text.
		return "UploadDetails{"
				+ "uploadObject="
				+ (uploadingObject == null ? "null" : uploadingObject
						.toString()) + ",uploadTo="
				+ (ftpInfo == null ? "null" : ftpInfo) + ",location="
				+ (uploadTargetLocation == null ? "null" : uploadTargetLocation)
				+ ",target="
				+ (uploadTargetName == null ? "null" : uploadTargetName)
				+ ",file="
				+ (uploadTargetFile == null ? "null" : uploadTargetFile)
				+ ",date="
				+ (uploadTargetDate == null ? "null" : uploadTargetDate)
				+ ",status=" + context.getTransferResult() + ",remarks="
				+ context.getRemark() + ",realtime=" + context.realTime + "}";
	}

}
