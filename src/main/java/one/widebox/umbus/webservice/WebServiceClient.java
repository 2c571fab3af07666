/*
 * Posts requests to a backend through OkHttpServices.asynPost. Each public method sends one named
 * endpoint with a JSON string body and handles the reply in a callback, where the reply is parsed
 * as a JSON object carrying an integer "code". On success, results go into local stores: the
 * device profile through DeviceProfileService, stops through StopService, and the daily schedule
 * and last update time into preferences. Geolocation events other than LOCATION are saved through
 * CarLocationService before sending, and submitAllGeoLocationPost later resends the stored
 * records. Methods that take a Handler report outcomes as Message.what codes from
 * ApplicationConstants.
 */
package one.widebox.umbus.webservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import one.widebox.umbus.R;
import one.widebox.umbus.dtos.ALLCarLocationRequestWrapper;
import one.widebox.umbus.dtos.CarLocationRequestWrapper;
import one.widebox.umbus.dtos.CarStopResponseDto;
import one.widebox.umbus.dtos.DeviceProfileDto;
import one.widebox.umbus.entities.CarLocation;
import one.widebox.umbus.entities.DeviceProfile;
import one.widebox.umbus.entities.Stop;
import one.widebox.umbus.enums.InOrOutOrLocation;
import one.widebox.umbus.internal.ApplicationConstants;
import one.widebox.umbus.internal.DeviceInfo;
import one.widebox.umbus.internal.MyApplication;
import one.widebox.umbus.services.CarLocationService;
import one.widebox.umbus.services.DeviceProfileService;
import one.widebox.umbus.services.OkHttpServices;
import one.widebox.umbus.services.StopService;
import one.widebox.umbus.utils.JsonHelper;
import one.widebox.umbus.utils.LogUtils;
import one.widebox.umbus.utils.PreferencesUtils;
import one.widebox.umbus.utils.StringHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求客户端
 */
public class WebServiceClient {
    //注册设备，成功后获取每日调度
    public static void getRegisterDevice() {
        OkHttpServices okHttpServices = new OkHttpServices();
        JSONObject params = new JSONObject();
        // The version code is the only request parameter; registration carries nothing else from
        // the device here.
        final String localVersionCode = DeviceInfo.getVersionCode(MyApplication.getContext());
        try {
            // With org.json, putting a null value removes the key instead of throwing, so a null
            // version code yields an empty object rather than an exception.
            params.put("versionCode", localVersionCode);
        } catch (JSONException ignored) {
        }
        // A failed registration is only logged, with no retry, so the daily schedule is not
        // fetched on that path.
        okHttpServices.asynPost("registerDevice", params.toString(), new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                LogUtils.d("WebServiceClient getRegisterDevice() Failure 請求超時");

            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                try {
                    // Any exception, including a non-JSON body or a missing "code" key, falls to
                    // the catch below and is only printed, so a bad reply also skips the schedule
                    // fetch.
                    String body = response.body().string();
                    JSONObject jsonObject = new JSONObject(body);
                    int code = jsonObject.getInt("code");
                    // DEVICE_HAPPENED is accepted alongside success, so a device the server
                    // already reports still goes on to refresh its daily schedule.
                    if (code == ApplicationConstants.REQUEST_SUCCESSFUL || ApplicationConstants.DEVICE_HAPPENED == code) {
                        listDailySchedulePost();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });
    }

    //寻找设备 在线状态 与 当前车牌
    public static void findDevicePost() {
        OkHttpServices okHttpServices = new OkHttpServices();
        // findDevice takes no parameters and is posted with an empty body.
        okHttpServices.asynPost("findDevice", "", new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                LogUtils.d("WebServiceClient findDevicePost() Failure 請求超時");

            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // The body is read outside the try, so an IOException while reading leaves
                // onResponse instead of being caught below.
                String body = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    int code = jsonObject.getInt("code");
                    // Any non-success code is ignored and the stored profile stays as it was.
                    if (code == ApplicationConstants.REQUEST_SUCCESSFUL) {
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        DeviceProfileDto deviceProfileDto = JsonHelper.fromJson(jsonData.toString(), DeviceProfileDto.class);
                        DeviceProfileService deviceProfileService = new DeviceProfileService(MyApplication.getContext());
                        DeviceProfile deviceProfile = deviceProfileService.find();
                        // The profile is rewritten only when none is stored or when car number or
                        // status differ; for example, a stored car number and status equal to the
                        // reply's return without writing.
                        if (deviceProfile != null && deviceProfile.getCarNo().equals(deviceProfileDto.getCarNo()) && deviceProfile.getStatus().equals(deviceProfileDto.getStatus())) {
                            // Closed here because the early return skips the close after the
                            // if/else.
                            deviceProfileService.close();
                            return;
                        } else {
                            LogUtils.d("WebServiceClient findDevicePost() Response 增加或修改deviceProfile ");
                            deviceProfileService.saveOrUpdate(deviceProfileDto);
                        }
                        deviceProfileService.close();

                    }
                } catch (JSONException e) {
                    // Only JSON errors are caught; other exceptions from mapping or saving are not
                    // handled in this callback.
                    e.printStackTrace();
                }
            }
        });
    }

    //获取车站的数据 并更新数据
    public static void listCarStopPost(Handler handler, Boolean defaultTime) {
        OkHttpServices okHttpServices = new OkHttpServices();
        JSONObject params = new JSONObject();
        // Falls back to DEFAULT_LAST_UPDATE_TIME when no update time has been stored yet.
        String str = PreferencesUtils.getString(MyApplication.getContext(), "lastUpdateTimes", "lastUpdateTime", ApplicationConstants.DEFAULT_LAST_UPDATE_TIME);
        try {
            // A true defaultTime always sends the default time instead of the stored one;
            // defaultTime must not be null, since the conditional unboxes it.
            params.put("lastUpdateTime", defaultTime ? ApplicationConstants.DEFAULT_LAST_UPDATE_TIME : str);
        } catch (JSONException e) {
            LogUtils.d("WebServiceClient listCarStopPost() JSONException " + (defaultTime ? ApplicationConstants.DEFAULT_LAST_UPDATE_TIME : str));
        }
        okHttpServices.asynPost("listCarStop", params.toString(), new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // The handler is optional; with null, failures are only logged.
                if (handler != null) {
                    Message m = new Message();
                    m.what = ApplicationConstants.ADDITIONAL;
                    handler.sendMessage(m);
                    e.printStackTrace();
                }
                LogUtils.d("WebServiceClient listCarStopPost() Failure 請求超時 ");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                final Context context = MyApplication.getContext();
                try {
                    // An empty or literal "null" body counts as success with nothing to update:
                    // the handler gets REQUEST_SUCCESSFUL and the stored lastUpdateTime is not
                    // changed.
                    if (StringHelper.isBlank(body) || "null".equals(body)) {
                        LogUtils.d("WebServiceClient listCarStopPost() Response 没有数据 ");
                        if (handler != null) {
                            Message m = new Message();
                            m.what = ApplicationConstants.REQUEST_SUCCESSFUL;
                            handler.sendMessage(m);
                        }
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(body);
                    int code = jsonObject.getInt("code");
                    if (code == ApplicationConstants.REQUEST_SUCCESSFUL) {
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        String value = jsonData.getString("carStopResponseDtos");
                        // The server's new update time is stored before the stops are parsed and
                        // saved, so the next incremental request uses it even if a later step in
                        // this block throws.
                        PreferencesUtils.putString(context, "lastUpdateTimes", "lastUpdateTime", jsonData.getString("lastUpdateTime"));
                        CarStopResponseDto[] carStopResponseDtos = JsonHelper.fromJson(value, CarStopResponseDto[].class);
                        StopService carStopService = new StopService(context);
                        // On this success path the method sends no message itself; the handler
                        // goes to StopService.saveOrUpdate along with the parsed stops.
                        carStopService.saveOrUpdate(carStopResponseDtos, handler);
                        carStopService.close();
                    } else if (ApplicationConstants.SERVER_ERROR == code) {
                        // Toast needs a Looper, so the 6001 message is shown on the main thread.
                        LogUtils.d("WebServiceClient listCarStopPost() Response 6001");
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, context.getString(R.string.app_6001), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    // Any other code is a failure (what = 1) for the handler.
                    if (code != ApplicationConstants.REQUEST_SUCCESSFUL && handler != null) {
                        // SERVER_ERROR also reaches this check, so the handler gets ADDITIONAL as
                        // well as the toast.
                        Message m = new Message();
                        m.what = ApplicationConstants.ADDITIONAL;
                        handler.sendMessage(m);
                    }

                } catch (JSONException e) {
                    // Malformed JSON or a missing "code", "data", "carStopResponseDtos" or
                    // "lastUpdateTime" key ends up here and is reported as ADDITIONAL when a
                    // handler is given.
                    LogUtils.d("WebServiceClient listCarStopPost() Response JSON錯誤");
                    if (handler != null) {
                        Message m = new Message();
                        m.what = ApplicationConstants.ADDITIONAL;
                        handler.sendMessage(m);
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Builds the request for a live event. stop must not be null, because its code is read for
     * every event type. The stop id is set only for non-LOCATION events, so plain position reports
     * carry the stop code but no stop id.
     */
    private static CarLocationRequestWrapper convert(Stop stop, String latitude, String longitude, String versionCode, Date time, InOrOutOrLocation inOrOutOrLocation) {
        CarLocationRequestWrapper carLocationRequestWrapper = new CarLocationRequestWrapper();
        if (!InOrOutOrLocation.LOCATION.equals(inOrOutOrLocation)) {
            carLocationRequestWrapper.setStopId(stop.getStopId());
        }
        carLocationRequestWrapper.setStopCode(stop.getCode());
        carLocationRequestWrapper.setLatitude(latitude);
        carLocationRequestWrapper.setLongitude(longitude);
        carLocationRequestWrapper.setInOrOutOrLocation(inOrOutOrLocation.toString());
        carLocationRequestWrapper.setTime(time);
        carLocationRequestWrapper.setVersion(versionCode);
        return carLocationRequestWrapper;
    }

    /**
     * Copies a stored record field by field for the batch upload, keeping its stored stop id and
     * event type string exactly as saved.
     */
    private static CarLocationRequestWrapper convert(CarLocation carLocation) {
        CarLocationRequestWrapper carLocationRequestWrapper = new CarLocationRequestWrapper();

        carLocationRequestWrapper.setStopId(carLocation.getStopId());
        carLocationRequestWrapper.setStopCode(carLocation.getStopCode());
        carLocationRequestWrapper.setLatitude(carLocation.getLatitude());
        carLocationRequestWrapper.setLongitude(carLocation.getLongitude());
        carLocationRequestWrapper.setInOrOutOrLocation(carLocation.getInOrOutOrLocation());
        carLocationRequestWrapper.setTime(carLocation.getTime());
        carLocationRequestWrapper.setVersion(carLocation.getVersion());
        return carLocationRequestWrapper;
    }

    //提交定位信息，非LOCATION类型先保存到本地
    public static void submitGeoLocationPost(Stop stop, final String latitude, final String longitude, Date time, InOrOutOrLocation inOrOutOrLocation) {
        // The version code comes from the device at send time and travels with each record.
        String version = DeviceInfo.getVersionCode(MyApplication.getContext());
        CarLocationRequestWrapper requestWrapper = convert(stop, latitude, longitude, version, time, inOrOutOrLocation);
        OkHttpServices okHttpServices = new OkHttpServices();
        String param = JsonHelper.toJson(requestWrapper);

        CarLocationService carLocationService = new CarLocationService(MyApplication.getContext());
        // Saving before the request means an IN or OUT event outlives a failed send and can be
        // resent later by submitAllGeoLocationPost; LOCATION events are never stored, so a failed
        // send loses them.
        if (InOrOutOrLocation.LOCATION != inOrOutOrLocation) {
            carLocationService.save(requestWrapper);
        }
        // Closed before the network call, since the callback below does not use the database.
        carLocationService.close();

        okHttpServices.asynPost("submitGeoLocation", param, new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                LogUtils.d("WebServiceClient submitGeoLocationPost() Failure 請求超時");
            }

            // The reply is ignored; only submitAllGeoLocationPost calls updateStatus on the stored
            // records after a successful upload.
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
            }
        });
    }

    //提交本地保存的所有定位信息，成功后更新状态
    public static void submitAllGeoLocationPost() {
        CarLocationService carLocationService = new CarLocationService(MyApplication.getContext());
        // Takes whatever list() returns; an empty list still sends a request with an empty items
        // array.
        List<CarLocation> list = carLocationService.list();
        OkHttpServices okHttpServices = new OkHttpServices();
        ALLCarLocationRequestWrapper carLocationRequestWrapper = new ALLCarLocationRequestWrapper();
        List<CarLocationRequestWrapper> carLocationRequestWrapperList = new ArrayList<>();
        for (CarLocation carLocation : list) {
            carLocationRequestWrapperList.add(convert(carLocation));
        }
        // toArray with a zero-length typed array returns a new CarLocationRequestWrapper array
        // sized to the list.
        carLocationRequestWrapper.setItems(carLocationRequestWrapperList.toArray(new CarLocationRequestWrapper[0]));

        String param = JsonHelper.toJson(carLocationRequestWrapper);
        // Closed before the request because the callback opens its own service instance when the
        // reply arrives.
        carLocationService.close();//将数据库关闭

        okHttpServices.asynPost("submitAllGeoLocation", param, new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                LogUtils.d("WebServiceClient submitAllGeoLocationPost() Failure 請求超時");
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String body = response.body().string();
                // A fresh service is opened for the reply, since the one used to build the batch
                // is already closed.
                CarLocationService carLocationService = new CarLocationService(MyApplication.getContext());
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    int code = jsonObject.getInt("code");
                    if (code == ApplicationConstants.REQUEST_SUCCESSFUL) {
                        // Only a success code triggers updateStatus; other codes and malformed
                        // replies leave the stored records unchanged, so they are resent by the
                        // next batch.
                        carLocationService.updateStatus();
                    }
                } catch (JSONException e) {
                    LogUtils.d("WebServiceClient submitAllGeoLocationPost() Response JSON錯誤");
                    e.printStackTrace();
                } finally {
                    // The finally block closes this instance even when the reply is not valid
                    // JSON.
                    carLocationService.close();//将数据库关闭
                }

            }
        });
    }

    //车站位置提交签到或签退
    public static void submitStopLocationPost(CarLocationRequestWrapper requestWrapper, final Handler handler) {
        // handler must not be null: every failure and response path sends a message to it.
        OkHttpServices okHttpServices = new OkHttpServices();
        String param = JsonHelper.toJson(requestWrapper);
        okHttpServices.asynPost("submitStopLocation", param, new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Message m = new Message();
                m.what = ApplicationConstants.ADDITIONAL;
                // A network failure uses the same ADDITIONAL code as a rejected or unreadable
                // reply, so the caller cannot tell them apart.
                handler.sendMessage(m);

                LogUtils.d("WebServiceClient submitStopLocationPost() Failure 請求超時");
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String body = response.body().string();
                // One message is created and sent from whichever branch runs, so exactly one
                // message goes out per reply that reaches this point.
                Message m = new Message();
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    int code = jsonObject.getInt("code");
                    // Handler codes: 0 on success, 8001 passed through as is, 1 for any other
                    // server code, a reply that is not JSON or a network failure.
                    if (code == ApplicationConstants.REQUEST_SUCCESSFUL) {
                        m.what = ApplicationConstants.REQUEST_SUCCESSFUL;
                        handler.sendMessage(m);
                    } else if (code == ApplicationConstants.CODE_REPEAT) {
                        m.what = ApplicationConstants.CODE_REPEAT;
                        handler.sendMessage(m);
                    } else {
                        m.what = ApplicationConstants.ADDITIONAL;
                        handler.sendMessage(m);
                    }
                } catch (JSONException e) {
                    LogUtils.d("WebServiceClient submitStopLocationPost() Response JSON錯誤");
                    e.printStackTrace();
                    m.what = ApplicationConstants.ADDITIONAL;
                    handler.sendMessage(m);
                }
            }
        });

    }

    //获取每日调度并保存到本地
    public static void listDailySchedulePost() {
        OkHttpServices okHttpServices = new OkHttpServices();
        // listDailySchedule is posted with an empty body; it is also called from getRegisterDevice
        // after registration succeeds.
        okHttpServices.asynPost("listDailySchedule", "", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtils.d("WebServiceClient listDailySchedulePost() Failure 請求超時");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    int code = jsonObject.getInt("code");
                    if (code == ApplicationConstants.REQUEST_SUCCESSFUL) {
                        JSONObject jsonData = jsonObject.getJSONObject("data");
                        // The whole data object is stored as one JSON string under
                        // listDailyScheduleDtos, replacing any earlier value; a non-success code
                        // keeps the previous schedule.
                        PreferencesUtils.putString(MyApplication.getContext(), "listDailyScheduleDtos", "listDailyScheduleDtos", jsonData.toString());
                    }
                } catch (JSONException e) {
                    // A malformed reply is logged and the stored schedule is left unchanged.
                    LogUtils.d("WebServiceClient listDailySchedulePost() Response JSON錯誤");
                    e.printStackTrace();
                }
            }
        });
    }

}
