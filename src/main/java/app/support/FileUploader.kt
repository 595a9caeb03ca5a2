/*
 * Uploads a file by first fetching a signed upload policy, then posting a multipart form to the
 * host named in that policy. The form carries the policy fields, a generated object key and the
 * file itself, and the file part is added last.
 */
package app.support

import app.api.ApiService
import com.lanrezo.data.models.XFileUploadResult
import java.io.File
import okhttp3.MultipartBody

object FileUploader {
    private fun buildObjectKey(prefix: String, fileName: String): String {
        val extensionIndex = fileName.lastIndexOf(".")
        // Only a dot after the first character counts as an extension, so "photo.jpg" keeps ".jpg"
        // while ".env" and "README" get none.
        val extension = if (extensionIndex != -1 && extensionIndex > 0) {
            fileName.substring(extensionIndex)
        } else {
            ""
        }
        return "$prefix${System.currentTimeMillis()}$extension"
    }

    suspend fun upload(file: File): XFileUploadResult {
        val policy = ApiService.apiService.getOssPolicy()
        val progressFile = ProgressRequestBody(file)
        val multipartFile = MultipartBody.Part.createFormData("file", file.name, progressFile)
        val builder = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("ossaccessKeyId", policy.accessKeyId)
            .addFormDataPart("policy", policy.policy)
            .addFormDataPart("signature", policy.signature)
            .addFormDataPart("callback", policy.callback)
        // For example, dir "img/" and file "a.png" give "img/", then the current millis, then
        // ".png".
        val objectKey = buildObjectKey(policy.dir, file.name)
        builder.addFormDataPart("key", objectKey)
        builder.addPart(multipartFile)
        return ApiService.apiService.uploadFile(policy.host, builder.build())
    }
}
