/*
 * Sends HTTP requests through one OkHttp client per instance, with 10-second connect and write
 * timeouts and a 20-second read timeout. run fetches a URL synchronously, get fetches one
 * asynchronously, and asynPost posts JSON to a server endpoint built from the API name and the
 * device serial. Before posting, asynPost reads the stored device profile and drops the call when
 * the device is disabled.
 */
package one.widebox.umbus.services;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import one.widebox.umbus.entities.DeviceProfile;
import one.widebox.umbus.internal.ApplicationConstants;
import one.widebox.umbus.internal.DeviceInfo;
import one.widebox.umbus.internal.MyApplication;
import one.widebox.umbus.utils.LogUtils;

public class OkHttpServices {

    /**
     * Content type attached to every asynPost body.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private OkHttpClient client;

    public OkHttpServices() {
        client = new OkHttpClient().newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Blocks the calling thread until the body is read, so it cannot run on Android's main thread;
     * a non-2xx response still returns its body instead of throwing.
     */
    public String run(String url) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .build();

        Response response = client.newCall(request).execute();
        return response.body().string();
    }

    /**
     * A dropped call never reaches the callback, so a caller waiting on it gets neither a response
     * nor a failure. The base URL is the umbus.url system property when set, else
     * ApplicationConstants.URL, with its API_NAME and DEVICE_ID placeholders filled in; for
     * example, "findDevice" on a DISABLED device is still sent.
     */
    public void asynPost(final String apiName,  String json, Callback callback) {
        boolean isNeed = true;
        DeviceProfileService deviceProfileService = new DeviceProfileService(MyApplication.getContext());
        DeviceProfile deviceProfile = deviceProfileService.find();
        deviceProfileService.close();
        if(null != deviceProfile){
            // a disabled device may still register or look itself up
            boolean isRegisterOrFind = apiName.equals("registerDevice") || apiName.equals("findDevice");
            if("DISABLED".equals(deviceProfile.getStatus()) && !isRegisterOrFind){
                LogUtils.e("OkHttpService asynPost 狀態 "+ deviceProfile.getStatus() +" 攔截Api="+apiName);
                isNeed = false;
            }
        }
        if(isNeed) {
            String deviceId = DeviceInfo.getSN();
            String myServerUrl = System.getProperty("umbus.url", ApplicationConstants.URL);
            String url = myServerUrl
                    .replace("API_NAME", apiName)
                    .replace("DEVICE_ID", deviceId);
            RequestBody body = RequestBody.create(JSON, json);
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();
            client.newCall(request).enqueue(callback);
        }
    }

    /**
     * Sends a plain GET, and the result arrives on the callback from OkHttp's dispatcher thread.
     */
    public void get(String url, Callback callback) {
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();

        client.newCall(request).enqueue(callback);
    }
}
