/*
 * Multipart uploads for image, video and voice files. Each sends the name as a text part under its
 * own key (pictureName, videoName or voiceName) plus one prebuilt file part, and returns a
 * ComResult.
 */
package com.dalvonix.commandlink.net;

import com.dalvonix.commandlink.model.ComResult;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface FileService {
  @Multipart
  @POST("v1/upload/saveImageFile")
  Call<ComResult> uploadImage(@Part("pictureName") RequestBody fileName, @Part MultipartBody.Part file);

  @Multipart
  @POST("v1/upload/saveVideoFile")
  Call<ComResult> uploadVideo(@Part("videoName") RequestBody fileName, @Part MultipartBody.Part file);

  @Multipart
  @POST("v1/upload/saveVoiceFile")
  Call<ComResult> uploadVoice(@Part("voiceName") RequestBody fileName, @Part MultipartBody.Part file);
}
