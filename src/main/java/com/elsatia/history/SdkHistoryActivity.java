/*
 * Lists the accounts saved on the device and lets the user log in again with one of them. A tap on
 * a row sends that account's token to the presenter. The change button asks the presenter to open
 * the login screen, and the back button finishes the activity. The presenter is built and attached
 * in onCreate and started on every onResume. It hands the accounts back through onLoad, which
 * builds a SimpleAdapter and sets it on the UI thread.
 */
package com.elsatia.history;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.elsatia.common.Config;
import com.elsatia.common.SdkBaseActivity;
import com.elsatia.data.Account;
import com.elsatia.data.local.LocalDataSource;
import com.elsatia.data.remote.RemoteDataSource;
import com.elsatia.login.SdkLoginActivity;
import com.elsatia.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SdkHistoryActivity extends SdkBaseActivity implements SdkHistoryContract.View {

    private SdkHistoryContract.Presenter _presenter;

    /**
     * Holds the list last passed to onLoad; list positions index into it, so it must stay in step
     * with the adapter.
     */
    private List<Account> _allAccounts = new ArrayList<>();

    private ListView _listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "activity_sdk_user_history"));

        ImageView back = findViewById(ResourceUtil.getId(this, "sdk_history_back"));
        back.setOnClickListener(v -> finish());

        ImageView change = findViewById(ResourceUtil.getId(this, "sdk_history_change"));
        change.setOnClickListener(v -> _presenter.openLogin());

        _listView = findViewById(ResourceUtil.getId(this, "sdk_history_list"));
        _listView.setOnItemClickListener((parent, view, position, id) -> {
            // Ignores taps whose position has no matching account, such as a position beyond the
            // loaded list.
            if (position >= _allAccounts.size()) {
                return;
            }

            Account account = _allAccounts.get(position);
            _presenter.doTokenLogin(account.getToken());
        });

        // The click listeners only touch _presenter when clicked, which happens after onCreate has
        // assigned it here.
        _presenter = new SdkHistoryPresenter(
                LocalDataSource.getInstance(getApplicationContext()),
                RemoteDataSource.getInstance(new Config(SdkHistoryActivity.this)));
        _presenter.attachView(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Starting again on every resume reloads the list, so an account saved while another
        // screen was open appears on return.
        _presenter.start();
    }

    @Override
    public void onLoad(List<Account> accounts) {
        _allAccounts = accounts;

        List<Map<String, String>> list = new ArrayList<>();

        Map<String, String> map;
        for (Account account: accounts) {
            map = new HashMap<>();
            String uid;

            // Picks the label source in order: device id, then Facebook name, then email. An
            // account with device "d1" and id "42" shows "Guest:  42" even if it also has a
            // Facebook name.
            if (!account.getDeviceId().isEmpty()) {
                uid = "Guest:  " + account.getId();
            } else if (!account.getFbName().isEmpty()) {
                uid = "FB:       " + account.getFbName();
            } else {
                uid = "Email:  " + account.getEmail();
            }

            map.put("uid", uid);
            map.put("time", account.getRegTime());
            list.add(map);
        }

        // The keys uid and time fill the two text views of each row, in the same order as the two
        // arrays.
        SimpleAdapter adapter = new SimpleAdapter(this, list,
                ResourceUtil.getLayoutId(this, "sdk_user_history_item"), new String[]{"uid", "time"},
                new int[]{ResourceUtil.getId(this, "sdk_history_item_uid"), ResourceUtil.getId(this, "sdk_history_item_time")});

        // onLoad may be called off the main thread, so the adapter is set through runOnUiThread.
        runOnUiThread(() -> _listView.setAdapter(adapter));
    }

    @Override
    public void showLogin() {
        startActivity(new Intent(SdkHistoryActivity.this, SdkLoginActivity.class));
    }
}
