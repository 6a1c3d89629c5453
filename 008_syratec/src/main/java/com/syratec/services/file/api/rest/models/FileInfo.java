package com.syratec.services.file.api.rest.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/** What the file service tells about a stored file. */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class FileInfo {
	/**
	 * Unknown JSON fields are ignored, so new fields of the service don't break reading.
	 */
	private String fileName;
	/** e.g. "AVAILABLE"; other values while the file is processed or when it failed. */
	private String status;
	/** The id to download the file with; set once the file is available. */
	private String fileDownloadId;
}
