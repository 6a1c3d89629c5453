package com.syratec.services.file.api.rest.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

/** Where a file can be fetched from: a (time-limited) URL. */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class FileDownload {
	/**
	 * Read from the download answer; other JSON fields are ignored.
	 */
	private String downloadUrl;
}
