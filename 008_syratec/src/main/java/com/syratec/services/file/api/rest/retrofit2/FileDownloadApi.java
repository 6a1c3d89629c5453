package com.syratec.services.file.api.rest.retrofit2;

import com.syratec.services.file.api.rest.models.FileDownload;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/** File service: the download location of a tenant's file. */
public interface FileDownloadApi {

	/**
	 * downloadId is the fileDownloadId of FileInfo, set once the file is available.
	 */
	@GET("tenants/{tenantId}/downloads/{downloadId}")
	Call<FileDownload> downloadFile(@Path("tenantId") String tenantId, @Path("downloadId") String downloadId);
}
