package com.syratec.services.file.api.rest.retrofit2;

import com.syratec.services.file.api.rest.models.FileInfo;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/** File service: the details of a tenant's file. */
public interface FileDetailsApi {

	/**
	 * Relative path: resolved against the client's base URL, which must end in '/'.
	 */
	@GET("tenants/{tenantId}/files/{fileId}")
	Call<FileInfo> getFile(@Path("tenantId") String tenantId, @Path("fileId") String fileId);
}
