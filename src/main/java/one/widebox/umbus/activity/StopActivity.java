/*
 * Edits one stop or creates a new one. It reads an optional stopId and code from the launching
 * intent, fills the form from StopService when that stop exists, and lets the user capture the
 * current position into the centre fields or into one of four corner pairs. onSubmitStop validates
 * the form, checks the network and sends everything in a CarLocationRequestWrapper through
 * WebServiceClient, and the request hooks then finish the screen on success or show a retry toast.
 * onCreate's order matters: views are looked up before initData writes to them, and initData sets
 * stopId before initToolbar picks the title from it.
 */
package one.widebox.umbus.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import one.widebox.umbus.R;
import one.widebox.umbus.components.AppManager;
import one.widebox.umbus.dtos.CarLocationRequestWrapper;
import one.widebox.umbus.entities.Stop;
import one.widebox.umbus.services.StopService;
import one.widebox.umbus.utils.LocationUtils;
import one.widebox.umbus.utils.NetworkUtil;
import one.widebox.umbus.utils.StringHelper;
import one.widebox.umbus.webservice.WebServiceClient;

public class StopActivity extends ProtectedActivity implements View.OnClickListener {

    /**
     * Null means no stopId extra was passed; both the title and the submitted wrapper treat that
     * as a new stop.
     */
    private Long stopId;
    private EditText codeEtv;
    private EditText nameEtv;
    private EditText radiusEtv;
    private TextView seqTv;
    private TextView longitudeTv;
    private TextView latitudeTv;
    private TextView x1Tv;
    private TextView x2Tv;
    private TextView x3Tv;
    private TextView x4Tv;
    private TextView y1Tv;
    private TextView y2Tv;
    private TextView y3Tv;
    private TextView y4Tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stop);
        AppManager.getAppManager().addActivity(this);

        initView();
        initData();
        initToolbar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        String title;
        // The title depends on stopId, which initData must already have set, so initToolbar runs
        // after it.
        if(stopId==null){
            title="增加";
        } else {
            title="編輯";
        }

        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        initToolbar(title, true, null, null, null, null);
    }

    private void initData() {
        Intent intent = getIntent();
        // hasExtra is checked first because getLongExtra cannot return null; the 0L default is
        // never used here.
        stopId = (intent.hasExtra("stopId")) ? intent.getLongExtra("stopId", 0L) : null;
        // The code extra is shown even for a new stop, and it is overwritten below when a stored
        // stop is found.
        String code = intent.getStringExtra("code");
        codeEtv.setText(code);

        StopService stopService = new StopService(this);
        Stop stop = stopService.find(stopId);
        // A found stop with no id leaves the form as a new entry, and the service is closed before
        // returning.
        if(stop.getStopId() == null){
            stopService.close();
            return;
        }
        seqTv.setText(String.valueOf(stop.getSeq()));
        codeEtv.setText(String.valueOf(stop.getCode()));
        nameEtv.setText(stop.getName());
        radiusEtv.setText(String.valueOf(stop.getRadius()));
        longitudeTv.setText(stop.getLongitude());
        latitudeTv.setText(stop.getLatitude());
        x1Tv.setText(stop.getX1());
        x2Tv.setText(stop.getX2());
        x3Tv.setText(stop.getX3());
        x4Tv.setText(stop.getX4());
        y1Tv.setText(stop.getY1());
        y2Tv.setText(stop.getY2());
        y3Tv.setText(stop.getY3());
        y4Tv.setText(stop.getY4());
        stopService.close();
    }

    /**
     * 初始化按鈕、輸入框等控件
     */
    private void initView(){
        seqTv =  findViewById(R.id.tv_seq);
        codeEtv = findViewById(R.id.etv_code);
        nameEtv = findViewById(R.id.etv_name);
        radiusEtv = findViewById(R.id.etv_radius);
        longitudeTv = findViewById(R.id.geoLongitude);
        latitudeTv = findViewById(R.id.geoLatitude);
        y1Tv = findViewById(R.id.tv_y1);
        x1Tv = findViewById(R.id.tv_x1);
        y2Tv = findViewById(R.id.tv_y2);
        x2Tv = findViewById(R.id.tv_x2);
        y3Tv = findViewById(R.id.tv_y3);
        x3Tv = findViewById(R.id.tv_x3);
        y4Tv = findViewById(R.id.tv_y4);
        x4Tv = findViewById(R.id.tv_x4);

        // All five capture buttons share this activity's onClick, which maps each button id to a
        // slot index.
        this.findViewById(R.id.getLocation).setOnClickListener(this);
        this.findViewById(R.id.getXY1).setOnClickListener(this);
        this.findViewById(R.id.getXY2).setOnClickListener(this);
        this.findViewById(R.id.getXY3).setOnClickListener(this);
        this.findViewById(R.id.getXY4).setOnClickListener(this);

    }

    @Override
    protected void onSuccessFromRequest() {
        // After a successful submit the dialog is closed, a short toast is shown, and AppManager's
        // finishActivity is called.
        dismissProgressDialog();
        showToastStringLengthShort("成功");
        AppManager.getAppManager().finishActivity();
    }

    @Override
    protected void onAdditionalFromRequest() {
        // On the other outcome the form stays open with its input, so the user can submit again.
        super.onAdditionalFromRequest();
        dismissProgressDialog();
        showToastStringLengthShort("失敗請稍後重試");
    }

    @Override
    public void onClick(View v) {
        // Index 0 is the centre longitude and latitude; indexes 1 to 4 are the corner pairs X1/Y1
        // to X4/Y4.
        switch (v.getId()) {
            case R.id.getLocation:
                getXY(0);
                break;
            case R.id.getXY1:
                getXY(1);
                break;
            case R.id.getXY2:
                getXY(2);
                break;
            case R.id.getXY3:
                getXY(3);
                break;
            case R.id.getXY4:
                getXY(4);
                break;
            default:
                break;
        }
    }
    /**
     * position must be 0 to 4 because it indexes two parallel arrays. Longitudes go to the x-side
     * views and latitudes to the y-side views; for example, position 3 writes the longitude into
     * x3Tv and the latitude into y3Tv. A null location from LocationUtils leaves every field
     * unchanged and shows a long toast.
     */
    public void getXY(final int position) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                int[] textViewLongitudeValue = new int[]{longitudeTv.getId(), x1Tv.getId(), x2Tv.getId(), x3Tv.getId(), x4Tv.getId()};
                int[] textViewLatitudeValue = new int[]{latitudeTv.getId(), y1Tv.getId(), y2Tv.getId(), y3Tv.getId(), y4Tv.getId()};
                Location location = LocationUtils.getBestLocation(getApplicationContext());
                if (location == null) {
                    Toast.makeText(getApplicationContext(), "經緯度為空請稍後重試",
                            Toast.LENGTH_LONG).show();
                } else {
                    String longitude = String.valueOf(location.getLongitude());
                    String latitude = String.valueOf(location.getLatitude());
                    ((TextView) StopActivity.this.findViewById(textViewLongitudeValue[position])).setText(longitude);
                    ((TextView) StopActivity.this.findViewById(textViewLatitudeValue[position])).setText(latitude);
                }
            }
        });


    }

    /**
     * Fields are trimmed before the checks. Only code, latitude and longitude are required,
     * checked in that order, so only the first missing one is reported, and name, radius and the
     * corner fields may be blank. The network check runs before the progress dialog, so a failed
     * check never leaves a dialog open.
     */
    public void onSubmitStop(View v) {
        String code = StringHelper.trim(codeEtv.getText().toString());
        String name = StringHelper.trim(nameEtv.getText().toString());
        String radius = StringHelper.trim(radiusEtv.getText().toString());
        String latitude = StringHelper.trim(latitudeTv.getText().toString());
        String longitude = StringHelper.trim(longitudeTv.getText().toString());
        String y1 = StringHelper.trim(y1Tv.getText().toString());
        String x1 = StringHelper.trim(x1Tv.getText().toString());
        String y2 = StringHelper.trim(y2Tv.getText().toString());
        String x2 = StringHelper.trim(x2Tv.getText().toString());
        String y3 = StringHelper.trim(y3Tv.getText().toString());
        String x3 = StringHelper.trim(x3Tv.getText().toString());
        String y4 = StringHelper.trim(y4Tv.getText().toString());
        String x4 = StringHelper.trim(x4Tv.getText().toString());
        if (StringHelper.isBlank(code)) {
            showToastKeyLengthShort(R.string.geo_name_required);
            return;
        }
        if (StringHelper.isBlank(latitude)) {
            showToastKeyLengthShort(R.string.latitude_required);
            return;
        }
        if (StringHelper.isBlank(longitude)) {
            showToastKeyLengthShort(R.string.longitude_required);
            return;
        }
        if (NetworkUtil.isAvailable(this)) {
            showProgressDialog();
            // The handler passed here is inherited; this screen's two request hooks show the
            // result.
            WebServiceClient.submitStopLocationPost(convertWrapper(stopId, code, name, radius, latitude, longitude,
                    y1, x1, y2, x2, y3, x3, y4, x4), handler);
        } else {
            showToastKeyLengthShort(R.string.general_network_errors);
        }

    }


    /**
     * Copies each value into the wrapper one to one, with stopId null for a new stop. The
     * y-before-x argument order matches the call in onSubmitStop. The x fields carry longitudes
     * and the y fields carry latitudes, as written by getXY.
     */
    private static CarLocationRequestWrapper convertWrapper(Long stopId, String code, String name, String radius,String latitude,String longitude,
                                                            String y1,String x1,String y2,String x2,String y3,String x3,String y4,String x4) {
        CarLocationRequestWrapper wrapper = new CarLocationRequestWrapper();
        wrapper.setStopId(stopId);
        wrapper.setStopCode(code);
        wrapper.setStopName(name);
        wrapper.setStopRadius(radius);
        wrapper.setLatitude(latitude);
        wrapper.setLongitude(longitude);
        wrapper.setY1(y1);
        wrapper.setX1(x1);
        wrapper.setY2(y2);
        wrapper.setX2(x2);
        wrapper.setY3(y3);
        wrapper.setX3(x3);
        wrapper.setY4(y4);
        wrapper.setX4(x4);

        return wrapper;
    }


}
