/*
 * Lists the user's customers with pull-to-refresh, footer paging and keyword search, and offers a
 * selection mode for texting several customers at once. HKClientTask handles refreshes and extra
 * pages, and SearchHKClientTask handles searches. Both read the page from the shared refreshInfo
 * and take the keyword from the search box when they are created. In selection mode the adapter
 * shows checkboxes, keeps the picked numbers and reports changes to mHandler, which prints the
 * count on the send button. The select-all box and the isGetmore flag decide when that selection
 * is kept and when it is cleared.
 */
package com.jalrarix.shouloubao.ui.custommanger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrarix.core.activity.BaseCommonActivity;
import com.jalrarix.core.adapter.BaseListAdapter;
import com.jalrarix.core.http.exception.HtppApiException;
import com.jalrarix.core.http.exception.HttpParseException;
import com.jalrarix.core.http.exception.NetworkUnavailableException;
import com.jalrarix.core.task.BaseListAsyncTask;
import com.jalrarix.core.task.CommonAsyncTask;
import com.jalrarix.core.util.RefreshInfo;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshBase;
import com.jalrarix.core.view.pulltorefresh.PullToRefreshListView;
import com.jalrarix.shouloubao.R;
import com.jalrarix.shouloubao.application.SlbApplication;
import com.jalrarix.shouloubao.constant.App;
import com.jalrarix.shouloubao.model.Client;
import com.jalrarix.shouloubao.ui.util.TitleUitl;

import java.util.List;

public class CustomManagerActivity extends BaseCommonActivity {
    private PullToRefreshListView clientList;
    private ClientAdapter adapter;
    private Context context;
    /**
     * Shared by every load task: refreshData and getMoreData set refresh, the search task resets
     * page to 1, and both task types read page for their request.
     */
    private RefreshInfo refreshInfo = new RefreshInfo();

    private View title_layout;
    private TitleUitl titleUtil;

    private View nodata_layout;
    private View search_layout;
    private EditText input_edit_keyword;

    private CheckBox checkall;
    private Button btn_send;
    private Button bt_cancle;
    private Button btn_sms;
    private View toolbar_layout;

    /**
     * isSelectMode is true while selection mode is on, and item clicks do nothing then. isGetmore is
     * true after a footer load, so that unchecking checkall afterwards keeps the current
     * selection.
     */
    private boolean isSelectMode = false;
    private boolean isGetmore = false;
    /**
     * Message 0 comes from the adapter on every selection change, and 1 from cancel. The count on
     * the send button is capped: 100 or more selected shows "99+", and 99 shows "99".
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0 || msg.what == 1) {
                if (adapter.getCheckedList().size() > 99) {
                    btn_send.setText(getResources().getString(R.string.sms_all_checked, "99+"));
                } else {
                    btn_send.setText(getResources().getString(R.string.sms_all_checked, adapter.getCheckedList().size()));
                }
            }

        };
    };
    /**
     * Any broadcast that matches the filter registered in preparedCreate runs refreshData.
     */
    public BroadcastReceiver refreshListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshData();
        }
    };

    /**
     * 搜索
     */
    class SearchHKClientTask extends CommonAsyncTask<List<Client>> {
        /**
         * Taken when the task is created, so typing more while a search runs does not change that
         * search's keyword.
         */
        private String searchKey = input_edit_keyword.getText().toString();
        public SearchHKClientTask(Context context) {
            super(context);
            // A search always starts at page 1, and this also resets the page used by later
            // HKClientTask loads.
            refreshInfo.page = 1;
        }

        @Override
        public void onAfterDoInBackgroup(List<Client> r) {
            // The old rows are cleared before the result is checked, so an empty result leaves an
            // empty list under the no-data view. A non-empty keyword picks the not-found text, and
            // an empty one picks the no-customers text.
            adapter.clear();
            adapter.notifyDataSetChanged();
            if (r == null || r.isEmpty()) {
                nodata_layout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(searchKey)) {
                    ((TextView) nodata_layout.findViewById(R.id.tv_nodata)).setText("抱歉，没有找到相关客户！");
                } else {
                    ((TextView) nodata_layout.findViewById(R.id.tv_nodata)).setText("您还没有添加过客户哦，赶紧行动吧！");
                }
            } else {
                nodata_layout.setVisibility(View.GONE);
                adapter.addAll(r);
                adapter.notifyDataSetChanged();
            }

        }

        @Override
        public List<Client> onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
            return ((SlbApplication) mApplication).getApi().getCustomerList(searchKey, refreshInfo.page);
        }
    }

    class HKClientTask extends BaseListAsyncTask<Client> {
        private String type;
        private String keyWord;

        public HKClientTask(Context context, PullToRefreshListView listView, RefreshInfo listRefresh, BaseListAdapter adapter, String type) {
            super(context, listView, listRefresh, adapter);
            this.type = type;
            // The keyword is also taken here, so a refresh or footer load keeps the search filter
            // that is current.
            keyWord = input_edit_keyword.getText().toString();
        }

        @Override
        public List<Client> onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
            return ((SlbApplication) mApplication).getApi().getCustomerList(keyWord, refreshInfo.page);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Runs after the base class's post-execute, and the adapter's size at that point
            // decides whether the no-data view shows.
            if (adapter.isEmpty()) {
                nodata_layout.setVisibility(View.VISIBLE);
                ((TextView) nodata_layout.findViewById(R.id.tv_nodata)).setText("您还没有添加过客户哦，赶紧行动吧！");
            } else {
                nodata_layout.setVisibility(View.GONE);
            }
        }

    }

    @Override
    protected void preparedCreate(Bundle savedInstanceState) {
        setContentView(R.layout.custom_manager_layout);
        context = this;
        // Registered before any view exists and paired with unregisterReceiver in onDestroy.
        registerReceiver(refreshListReceiver, new IntentFilter(App.INTENT_ACTION_REFRESHLIST));
    }

    @Override
    protected void initView() {

        title_layout = findViewById(R.id.title_layout);
        search_layout = findViewById(R.id.search_layout);
        input_edit_keyword = (EditText) findViewById(R.id.input_edit_keyword);

        titleUtil = new TitleUitl();
        titleUtil.setUpTitle(title_layout, R.drawable.btn_left, R.string.text_home_customer_management, R.drawable.btn_add);
        titleUtil.getLeftBt().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CustomManagerActivity.this.finish();
            }
        });

        titleUtil.getRigthBt().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CustomManagerActivity.this, AddCustomActivity.class);
                CustomManagerActivity.this.startActivity(intent);
            }
        });

        checkall = (CheckBox) findViewById(R.id.cb_all);
        toolbar_layout = findViewById(R.id.toolbar_layout);
        btn_send = (Button) findViewById(R.id.bt_send);
        bt_cancle = (Button) findViewById(R.id.bt_cancle);
        btn_sms = (Button) findViewById(R.id.btn_sms);
        btn_sms.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Entering selection mode disables item clicks, replaces the search bar with the
                // toolbar, and redraws the rows with checkboxes.
                isSelectMode = true;
                toolbar_layout.setVisibility(View.VISIBLE);
                search_layout.setVisibility(View.GONE);
                adapter.setShowCb(true);
                adapter.notifyDataSetChanged();
            }
        });

        btn_send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // An empty join means nothing is selected. Otherwise all numbers go as one
                // semicolon-separated address, for example "111;222".
                String allPhone_num = adapter.getAllNumString();
                if (allPhone_num.equals("")) {
                    showToast("请选择发信人！");
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.putExtra("address", allPhone_num);
                    intent.setType("vnd.android-dir/mms-sms");
                    startActivity(intent);
                }
            }
        });
        checkall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isGetmore = false;
                    // checkAll sends no message to mHandler, so the count is set right here. With
                    // 120 numbers selected the button shows "99+", and with 40 it shows 40.
                    adapter.checkAll();
                    adapter.notifyDataSetChanged();
                    if (adapter.getCheckedList().size() > 99) {
                        btn_send.setText(getResources().getString(R.string.sms_all_checked, "99+"));
                    } else {
                        btn_send.setText(getResources().getString(R.string.sms_all_checked, adapter.getCheckedList().size()));
                    }

                } else {
                    // Posted, so the count is drawn after the selection below is cleared.
                    mHandler.sendEmptyMessage(0);
                    // While isGetmore is true the picks are kept, both for the uncheck in
                    // onFooterRefresh and for a manual one. The flag resets only when checkall is
                    // checked again.
                    if (!isGetmore) {
                        adapter.removeAll();
                        adapter.notifyDataSetChanged();
                    }

                }

            }
        });

        bt_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The selection is cleared before checkall is unchecked, and message 1 draws the
                // count after both, giving 0.
                adapter.removeAll();
                checkall.setChecked(false);
                adapter.setShowCb(false);
                adapter.notifyDataSetChanged();
                mHandler.sendEmptyMessage(1);
                toolbar_layout.setVisibility(View.GONE);
                search_layout.setVisibility(View.VISIBLE);
                // Once this is false, item clicks open customer details again.
                isSelectMode = false;
            }
        });

        nodata_layout = findViewById(R.id.nodata_layout);
        adapter = new ClientAdapter(context, mHandler);
        clientList = (PullToRefreshListView) findViewById(R.id.house_client_list);
        clientList.setAdapter(adapter);
        clientList.setOnItemClickListener(itemClickListener);
        clientList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onHeaderRefresh() {
                refreshData();
                // setChecked calls the listener only if checkall was checked. Whether the
                // selection is then cleared depends on isGetmore, which a header refresh does not
                // reset.
                checkall.setChecked(false);

            }

            @Override
            public void onFooterRefresh() {
                getMoreData();
                // isGetmore must be set before checkall is unchecked, so the listener sees a
                // footer load and keeps the selection while more rows arrive.
                isGetmore = true;
                checkall.setChecked(false);
            }
        });

        input_edit_keyword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Each edit starts its own search with the text at that moment. Several searches
                // may run, and each one clears and refills the list when it finishes.
                new SearchHKClientTask(context).execute();

            }
        });

    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
            // In selection mode a tap on a row does nothing, so only the checkboxes respond.
            if (!isSelectMode) {
                Intent intent = new Intent(CustomManagerActivity.this, AddCustomActivity.class);
                intent.putExtra(AddCustomActivity.INTENT_C_ID, adapter.getItem(position).getC_id());
                startActivity(intent);
            }
        }
    };

    @Override
    protected void initData() {
        refreshData();
    }

    private void refreshData() {
        // refreshData sets refresh to true and getMoreData sets it to false on the shared
        // refreshInfo before each starts the same HKClientTask. That flag is the only difference
        // between the two calls.
        refreshInfo.refresh = true;
        new HKClientTask(context, clientList, refreshInfo, adapter, "get").execute();
    }

    private void getMoreData() {
        refreshInfo.refresh = false;
        new HKClientTask(context, clientList, refreshInfo, adapter, "get").execute();
    }

    @Override
    protected void clean() {
        // Guarded because adapter stays null until initView has run.
        if (null != adapter)
            adapter.clear();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in preparedCreate before the base teardown.
        unregisterReceiver(refreshListReceiver);
        super.onDestroy();
    }
}
