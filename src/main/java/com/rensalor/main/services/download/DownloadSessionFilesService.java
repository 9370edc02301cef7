/*
 * Downloads a session's audio, image and thumbnail files into one folder on external storage and
 * reports the three local paths through a single callback. performDownloadSession chains the
 * steps: audio first, then image, then thumbnail, and each step starts only inside the previous
 * step's callback. Every file goes through downloadRemoteFile, which streams the body with
 * Retrofit, writes it to disk on a worker thread and posts the result back to the main thread.
 * File names combine a kind prefix, the userId, the session id and the URL's extension. Writes to
 * any path outside the download folder are refused.
 */
package com.rensalor.main.services.download;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.rensalor.main.R;
import com.rensalor.main.models.data.APIError;
import com.rensalor.main.models.ui.SessionModel;
import com.rensalor.main.utils.APIErrorUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public class DownloadSessionFilesService{

    private static final String DownloadFilesDirectory = "NewLifeDownloadsLibrary";
    /**
     * One instance is shared for the whole process, and it keeps the context given on the first
     * call.
     */
    private static DownloadSessionFilesService ourInstance;
    private Context context;

    public static DownloadSessionFilesService getInstance(Context context) {

        if (ourInstance == null){
            ourInstance = new DownloadSessionFilesService(context);
        }
        return ourInstance;
    }

    private DownloadSessionFilesService(Context context){
        this.context = context;
    }

    public void performDownloadSession(final String userId, final SessionModel sessionModel, final DownloadSessionCallback callback){
        // A missing user ends the download at once with an error and no paths, and no network
        // request is made.
        if (userId == null || userId.isEmpty()){
            // error, user not set
            callback.onDownloadCompleted(
                    null,
                    null,
                    null,
                    new APIError(context.getResources().getString(R.string.download_error_usernot_exist))
                    );
        }
        else{
            // download audio file
            downloadRemoteAudioFile(
                    userId,
                    sessionModel,
                    new DownloadFileCallback(){
                        @Override
                        public void downloadCompleted(final String localAudioFilePath, APIError error){
                            // Only an audio failure stops the chain; the image and thumbnail steps
                            // go on to the next step whatever their own result.
                            if (localAudioFilePath != null){
                                // completed downloading audio file
                                downloadRemoteImageFile(userId, sessionModel, new DownloadFileCallback() {
                                    @Override
                                    public void downloadCompleted(final String localImageFilePath, APIError error) {

                                        downloadRemoteThumbnailImageFile(userId, sessionModel, new DownloadFileCallback() {
                                            @Override
                                            public void downloadCompleted(String localThumbnailFilePath, APIError error) {

                                                // The error passed here is always null, so a failed
                                                // image or thumbnail shows only as a null path
                                                // beside a valid audio path.
                                                callback.onDownloadCompleted(localAudioFilePath, localImageFilePath, localThumbnailFilePath, null);
                                            }
                                        });
                                    }
                                });
                            }
                            else {
                                // error download remote audio file
                                callback.onDownloadCompleted(null, null, null, error);
                            }
                        }
                    }
            );
        }
    }

    private void downloadRemoteAudioFile(final String userId, final SessionModel sessionModel, final DownloadFileCallback callback){
        // The audio is fetched from getAudioSourceUrl, not from getAudioUrl.
        String url = sessionModel.getAudioSourceUrl();
        // A missing or empty URL is reported through the callback straight away with no request
        // made; the image and thumbnail steps below do the same.
        if (url == null || url.isEmpty() ){
            callback.downloadCompleted(null, new APIError(context.getResources().getString(R.string.download_error_no_remote_url)));
        }
        else {
            String fileExtension = getExtension(url);
            // Example: user "u1", session "42" and extension "mp3" give sessionAudio_u1_42.mp3
            // inside the download folder.
            String localPath = getAudioLocalFilePath(sessionModel.getId(), userId, fileExtension);
            downloadRemoteFile(localPath, url, callback);
        }
    }

    private void downloadRemoteThumbnailImageFile(String userId, SessionModel sessionModel, final DownloadFileCallback callback) {

        String url = sessionModel.getThumbnailUrl();
        if (url == null || url.isEmpty()){
            callback.downloadCompleted(null, new APIError(context.getResources().getString(R.string.download_error_no_remote_url)));
        }
        else {
            String fileExtension = getExtension(url);
            String localPath = getThumbnailImageLocalFilePath(sessionModel.getId(), userId, fileExtension);
            downloadRemoteFile(localPath, url, callback);
        }
    }

    private void downloadRemoteImageFile(final String userId, final SessionModel sessionModel, final DownloadFileCallback callback){
        String url = sessionModel.getImageUrl();
        if (url == null || url.isEmpty() ){
            callback.downloadCompleted(null, new APIError(context.getResources().getString(R.string.download_error_no_remote_url)));
        }
        else {
            String fileExtension = getExtension(url);
            String localPath = getImageLocalFilePath(sessionModel.getId(), userId, fileExtension);
            downloadRemoteFile(localPath, url, callback);
        }
    }

    private void downloadRemoteFile(final String localPath, final String url, final DownloadFileCallback callback) {

        // A new Retrofit client is built for each file. The base URL only satisfies the builder,
        // because @Url makes Retrofit use the full file URL as given.
        Retrofit.Builder builder = new Retrofit.Builder().baseUrl("https://api.sessions.example/api/");
        Retrofit retrofit = builder.build();

        APIDownloadService downloadService = retrofit.create(APIDownloadService.class);

        Call<ResponseBody> call = downloadService.downloadFile(url);

        // enqueue runs the request off the calling thread, and on Android Retrofit delivers
        // onResponse and onFailure on the main thread.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {

                // Responses outside the 2xx range skip the write and are turned into an APIError
                // by APIErrorUtils.
                if (response.isSuccessful()) {
                    // The streamed body is written on a background thread, and the outcome is
                    // reported back on the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // With @Streaming, reading the body does network I/O, which Android
                            // does not allow on the main thread; that is why the write runs on a
                            // new thread.
                            final boolean writtenToDisk = writeResponseBodyToDisk(response.body(), localPath);
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (writtenToDisk){
                                        callback.downloadCompleted(localPath, null);
                                    }
                                    else {
                                        APIError apiError = new APIError(context.getResources().getString(R.string.download_error_save_to_local_storage));
                                        callback.downloadCompleted(null, apiError);
                                    }
                                }
                            });
                        }
                    }).start();
                } else {
                    APIError apiError = APIErrorUtils.parseError(response);
                    callback.downloadCompleted(null, apiError);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network and connection failures arrive here, and the throwable's message becomes
                // the error text.
                APIError apiError = new APIError(t.getMessage());
                callback.downloadCompleted(null, apiError);
            }
        });
    }


    private String getThumbnailImageLocalFilePath(String sessionId, String userId, String extension){
        // All three path builders follow this pattern; the prefix keeps a session's image and
        // thumbnail apart even when they share an extension.
        String fileName = "sessionThumb_" + userId + "_" + sessionId + "." + extension;
        return getDownloadFilesDirectory() + fileName;
    }

    private String getImageLocalFilePath(String sessionId, String userId, String extension){
        String fileName = "sessionImage_" + userId + "_" + sessionId + "." + extension;
        return getDownloadFilesDirectory() + fileName;
    }

    private String getAudioLocalFilePath(String sessionId, String userId, String extension){
        String fileName = "sessionAudio_" + userId + "_" + sessionId + "." + extension;
        return getDownloadFilesDirectory() + fileName;
    }

    private String getExtension(final String fileUrl){
        String extension = "";
        try{
            // Only the URL's last path segment counts, without its query; no dot there gives "".
            String fileName = Uri.parse(fileUrl).getLastPathSegment();
            // lastIndexOf keeps only the text after the final dot, so "track.v2.mp3" yields "mp3".
            // A URL with no path segment gives null here, which throws and lands in the catch.
            extension = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".") + 1) : "";
        }
        catch (Exception e){
            // unable to find extension
            extension = "";
        }
        return extension;
    }

    /**
     * Every local path builder calls this, so creating the folder is attempted whenever it is
     * missing, before any file is written. The returned path ends with a separator, so a file name
     * can be appended to it directly.
     */
    private String getDownloadFilesDirectory(){
        File directory = new File(Environment.getExternalStorageDirectory() + "/Documents", DownloadFilesDirectory);
        if(!directory.exists()){
            directory.mkdirs();
        }
        return directory.getPath() + File.separator;
    }

    private boolean writeResponseBodyToDisk(ResponseBody body, String path) {

        // Starts true and drops to false on any IOException, whether it comes from the copy or
        // from closing the streams.
        boolean result = true;
        try {
            File targetFile = new File(path);
            // A userId or session id containing ".." could resolve to a path outside the folder;
            // such a path is refused before any file is opened.
            if (!isInsideDownloadFilesDirectory(targetFile)) {
                return false;
            }

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                // The body is copied in 4096-byte chunks, so the whole file is never held in
                // memory; read returns -1 at the end of the stream.
                byte[] fileReader = new byte[4096];

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(targetFile);

                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);

                }

                outputStream.flush();

            } catch (IOException e) {
                result = false;
            } finally {
                // Both streams are closed even after a failed copy. An IOException from close is
                // caught by the outer try and also yields false.
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            result = false;
        }
        return result;
    }

    private boolean isInsideDownloadFilesDirectory(File file) throws IOException {
        // The trailing separator stops a sibling folder whose name only starts with the same text,
        // such as NewLifeDownloadsLibraryX, from passing the prefix check.
        String basePath = new File(getDownloadFilesDirectory()).getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    private interface APIDownloadService {
        @Streaming
        @GET
        Call<ResponseBody> downloadFile(@Url String fileUrl);
    }

    /**
     * Per-file result: a local path on success, or null together with an error.
     */
    private interface DownloadFileCallback{
        void downloadCompleted(final String localFilePath, APIError error);
    }

    /**
     * Result of a whole session download; whenever the error is set, all three paths are null.
     */
    public interface DownloadSessionCallback{
        void onDownloadCompleted(final String localAudioFilePath, final String localImageFilePath, final String localThumbnailFilePath, APIError error);
    }
}
