/*
 * Declares one Retrofit GET request that fetches a FileVersion from the upgrade endpoint.
 */
package com.dalvonix.commandlink.net;

import com.dalvonix.commandlink.model.FileVersion;

import retrofit2.Call;
import retrofit2.http.GET;

public interface RemoteResService {
    @GET("v1/upgrade/getFileVersion")
    Call<FileVersion> getFileVersion();
}
