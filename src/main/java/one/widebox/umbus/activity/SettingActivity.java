/*
 * Lists the locally stored stops in a RecyclerView and opens StopActivity with a stop's id when
 * one is edited. On each resume it shows a progress dialog and asks WebServiceClient for the stop
 * list, and the request hooks then reload the rows from StopService, so returning from an edit
 * refreshes the list.
 */
package one.widebox.umbus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import one.widebox.umbus.R;
import one.widebox.umbus.adapter.GeoAdapter;
import one.widebox.umbus.components.AppManager;
import one.widebox.umbus.entities.Stop;
import one.widebox.umbus.services.StopService;
import one.widebox.umbus.webservice.WebServiceClient;

public class SettingActivity extends ProtectedActivity{
    private GeoAdapter adapter;
    private List<Stop> list;

    @Override
    protected void  onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        AppManager.getAppManager().addActivity(this);

        // initToolbar colours the header before the inherited overload fills in the title and back
        // image.
        initToolbar();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showProgressDialog();
        WebServiceClient.listCarStopPost(handler, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        // Passing an empty string rather than null makes the base set tvRight's text to empty and
        // attach no listener.
        initToolbar(getString(R.string.setting_text), true, "", null, null, null);
    }
    private void initView() {
        // The adapter keeps the empty list it was built with until initData hands it rows through
        // updateList.
        list = new ArrayList<>();
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new GeoAdapter(this, list);
        recyclerView.setAdapter(adapter);
        adapter.setOnEditListener(new GeoAdapter.OnEditListener() {
            @Override
            public void onEdit(Long stopId) {
                Intent intent = new Intent();
                intent.setClass(SettingActivity.this, StopActivity.class);
                intent.putExtra("stopId", stopId);
                startActivity(intent);
            }
        });
    }

    /**
     * An empty result returns early without resetting the adapter, so rows already shown stay. The
     * service is closed on both paths.
     */
    private void initData() {
        StopService stopService = new StopService(this);
        list = stopService.list(true);
        if (list.size() == 0) {
            stopService.close();
            return;
        } else {
            adapter.resetData();
            adapter.updateList(list);
            stopService.close();
        }
    }
    /**
     * Only the success hook dismisses the progress dialog opened in onResume; the other hook
     * reloads the data but leaves the dialog up.
     */
    @Override
    protected void onSuccessFromRequest() {
        initData();
        dismissProgressDialog();
    }

    @Override
    protected void onAdditionalFromRequest() {
        initData();
    }
}
