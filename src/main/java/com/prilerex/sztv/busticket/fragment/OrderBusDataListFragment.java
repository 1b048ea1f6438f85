/*
 * Lists the bus departures for the day held in the shared action data, lets the user step one day
 * back or forward, and shows a closable ad banner. onActivityCreated wires the views, starts the
 * ad request, and posts loadData half a second later. loadData replaces any running load with an
 * AsyncTask that fetches the server time and then the encrypted departure query off the UI thread.
 * mSeverTime links the task's steps: the background step stores the server value, and the next
 * onPreExecute scales it to decide which day buttons are enabled. Tapping a row stores a
 * BusOrderEntity and hands over with action 1005.
 */
package com.prilerex.sztv.busticket.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.bus.model.BusAdModel;
import com.prilerex.sztv.bus.service.RestService;
import com.prilerex.sztv.busticket.data.BusDataEntity;
import com.prilerex.sztv.busticket.data.BusOrderEntity;
import com.prilerex.sztv.busticket.utils.AESTool;
import com.prilerex.sztv.busticket.utils.CalendarUtil;
import com.prilerex.sztv.busticket.widgets.RemoteImageView;
import com.prilerex.sztv.common.BaseAdWeb;
import com.prilerex.sztv.disclosure.http.BaseTask;
import com.prilerex.sztv.util.DialogHelper;
import com.prilerex.sztv.util.HttpClientUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own click listener for the day buttons and date labels, and as the item listener of
 * the list; both handlers work through the inherited actionListener.
 */
public class OrderBusDataListFragment extends BaseContentFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    ListView orderList;
    private OnlineOrderAdapter myAdapter;
    private View footerView;
    private TextView dayTitle;
    private TextView daySubTitle;
    private Button preDayButton;
    private Button nextDayButton;
    private ImageView emptyView;
    private View ad_layout;
    /**
     * The current departure load, kept so that loadData can cancel one that is still running
     * before it starts the next.
     */
    private AsyncTask<String, Void, Boolean> loadingTask;
    /**
     * Posts the delayed first load; onDestroy clears its queue so that load never starts after the
     * fragment is gone.
     */
    private Handler handler;

    /**
     * Width in milliseconds of the bookable window past the server time; set in onActivityCreated
     * and read by onPreExecute to disable the next-day button.
     */
    long ticketDaysTimeInMillis;
    /**
     * Backing list of the adapter; it is cleared and refilled only on the UI thread, in
     * onPreExecute and onPostExecute.
     */
    private List<BusDataEntity> busDataEntities = new ArrayList<BusDataEntity>();
    /**
     * Ad fetched by the ad task; it stays null until that task sets it, and the banner click
     * handler checks for that.
     */
    private BusAdModel adModel = null;

    @Override
    public int getTitleResourceId() {
        return 0;
    }

    @Override
    public NavbarFragment.NavbarStyle getNavbarStyle() {
        return NavbarFragment.NavbarStyle.ChildMenu;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent because it is attached later as a list footer rather than to
        // container.
        footerView = inflater.inflate(R.layout.bus_tickets_order_busdata_list_footer, null);
        return inflater.inflate(R.layout.bus_tickets_order_busdata_list_fragment_layout, container, false);
    }

    @Override
    public void onStop() {
        // Hides the waiting cursor that onPreExecute shows, so it is not left on screen once the
        // fragment stops.
        actionListener.hideWaitingCursor();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Example: if the resource holds 7, the window is (7 - 2) * 24 * 60 * 60 * 1000 =
        // 432,000,000 ms, five days; the final 1000L makes the last multiplication a long.
        ticketDaysTimeInMillis = (getResources().getInteger(R.integer.bus_tickets_ticket_days) - 2)
                * 24
                * 60
                * 60
                * 1000L;

        emptyView = (ImageView) getActivity().findViewById(R.id.bus_tickets_order_empty);
        preDayButton = (Button) getActivity().findViewById(R.id.bus_tickets_day_pre_month_button);
        nextDayButton = (Button) getActivity().findViewById(R.id.bus_tickets_day_next_month_button);
        preDayButton.setOnClickListener(this);
        nextDayButton.setOnClickListener(this);
        dayTitle = (TextView) getActivity().findViewById(R.id.bus_tickets_day_title);
        daySubTitle = (TextView) getActivity().findViewById(R.id.bus_tickets_day_subtitle);
        // 响应事件
        daySubTitle.setOnClickListener(this);
        dayTitle.setOnClickListener(this);

        final RemoteImageView ad = (RemoteImageView) getActivity().findViewById(R.id.bus_tickets_order_ad);
        ad.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Type "2" opens the URL in an outside app through a system chooser; any other
                // type, or no ad yet, takes the in-app BaseAdWeb branch.
                if (adModel != null && adModel.getList().getType().equals("2")) {

                    // 跳转到浏览器
                    Intent it = new Intent(Intent.ACTION_VIEW);
                    String url = adModel.getList().getUrl();
                    it.setData(Uri.parse(url));
                    it = Intent.createChooser(it, null);
                    startActivity(it);

                }
                else {

                    // 打开网页
                    Intent intent = new Intent(getActivity(), BaseAdWeb.class);
                    // With no loaded ad or no URL there is nothing to open, so a toast is shown
                    // instead of starting BaseAdWeb.
                    if (adModel != null && adModel.getList().getUrl() != null) {
                        intent.putExtra("URL", adModel.getList().getUrl());
                        getActivity().startActivity(intent);
                    }
                    else {
                        DialogHelper.showToast(getActivity(), "链接错误请稍后重试");
                    }
                }
            }
        });
        // 加载广告
        BaseTask task = new BaseTask(getActivity()) {
            @Override
            public void onStateError(String error) {
            }

            @Override
            public String getData() throws Exception {
                // The ad is stored in the adModel field rather than returned, and doSucess reads
                // it from there.
                adModel = RestService.getAd("4", "4");
                return null;
            }

            @Override
            public void doSucess() {
                // The banner is shown only when an ad with a non-empty image came back; otherwise
                // it is hidden.
                if (adModel != null && !TextUtils.isEmpty(adModel.getList().getImage())) {
                    ad.setImage(adModel.getList().getImage());
                    ad.setVisibility(View.VISIBLE);
                }
                else {
                    ad.setVisibility(View.GONE);
                }
            }

            @Override
            public void doFail() {
            }
        };
        task.execute();

        ad_layout = getActivity().findViewById(R.id.bus_tickets_ad_layout);
        ImageButton ad_close = (ImageButton) getActivity().findViewById(R.id.bus_tickets_ad_close);
        ad_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the whole ad area, including the close button, not just the image.
                ad_layout.setVisibility(View.GONE);
            }
        });
        orderList = (ListView) getActivity().findViewById(android.R.id.list);
        // Added before setAdapter, which ListView requires on older Android versions for the
        // footer to appear.
        orderList.addFooterView(footerView);
        // The adapter wraps busDataEntities itself, so changes to that list appear after
        // notifyDataSetChanged.
        myAdapter = new OnlineOrderAdapter(getActivity(), R.layout.bus_tickets_order_busdata_list_item, busDataEntities);
        orderList.setAdapter(myAdapter);
        orderList.setOnItemClickListener(this);

        handler = new Handler();
        // The first load runs 500 ms later rather than at once; onDestroy removes it if the
        // fragment goes first.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                loadData();
            }
        }, 500);
    }

    private void loadData() {
        // Only one load may feed the list; a running one is cancelled, and cancel(true) may
        // interrupt its HTTP call. AsyncTask then skips that task's onPostExecute.
        if (loadingTask != null && loadingTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadingTask.cancel(true);
        }
        loadingTask = new AsyncTask<String, Void, Boolean>() {
            // Result handed from doInBackground to onPostExecute; it is set only for a non-empty
            // result.
            private List<BusDataEntity> loaded;

            @Override
            protected void onPreExecute() {
                Calendar calendar = actionListener.getActionData().getCurrentCalendar();
                if (calendar != null) {

                    long calMillis = calendar.getTimeInMillis();
                    // Zero means no server time was parsed yet or the last fetch failed, so the
                    // device clock is used; otherwise the stored server value is scaled by 1000
                    // into milliseconds.
                    if (mSeverTime == 0L) {
                        mSeverTime = System.currentTimeMillis();
                    }
                    else {
                        mSeverTime = mSeverTime * 1000L;
                    }

                    // Example: with a server time of 1,000,000,000 ms, a selected day at
                    // 999,000,000 disables the previous-day button, and a day after 1,000,000,000
                    // + ticketDaysTimeInMillis disables the next-day button.
                    if (calMillis < mSeverTime) {
                        preDayButton.setEnabled(false);
                    }
                    else {
                        preDayButton.setEnabled(true);
                    }

                    if (calMillis > mSeverTime + ticketDaysTimeInMillis) {
                        nextDayButton.setEnabled(false);

                    }
                    else {
                        nextDayButton.setEnabled(true);
                    }
                    dayTitle.setText(CalendarUtil.getDayString(calendar, "yyyy-MM-dd"));
                    daySubTitle.setText(CalendarUtil.getWeekDay(calendar));
                }
                // Old rows are cleared before the request, so a failed or cancelled load never
                // leaves the previous day's buses on screen.
                busDataEntities.clear();
                myAdapter.notifyDataSetChanged();
                emptyView.setVisibility(View.GONE);
                actionListener.showWaitingCursor();
            }

            @Override
            protected void onPostExecute(Boolean success) {
                actionListener.hideWaitingCursor();
                // A cancelled task leaves the list empty; the newer task that replaced it fills
                // it.
                if (!this.isCancelled()) {
                    if (success) {
                        busDataEntities.addAll(loaded);
                        myAdapter.notifyDataSetChanged();
                        emptyView.setVisibility(View.GONE);
                        orderList.setVisibility(View.VISIBLE);
                    }
                    else {
                        // A failed request, an exception or an empty result all land here and show
                        // the empty image.
                        emptyView.setVisibility(View.VISIBLE);
                        orderList.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            protected Boolean doInBackground(String... params) {
                // The date and stations are read here, on the background thread, from the same
                // shared action data that onPreExecute used for the title.
                DoActionData data = actionListener.getActionData();
                String response = null;
                try {
                    // An IO failure is only logged and leaves response null, so the parse below
                    // throws and the catch (Exception) ends the load as failed.
                    response = HttpClientUtil.executeGet("http://content.service.example/coach/help/getinterval", null);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }

                boolean getList = false;

                try {
                    // Reset first, so that if the time cannot be parsed, the next onPreExecute
                    // falls back to the device clock.
                    mSeverTime = 0L;
                    JSONObject timeObject = new JSONObject(response);
                    JSONObject timeData = timeObject.getJSONObject("data");
                    // Kept unscaled here: convertToList receives this raw value, and only the next
                    // onPreExecute multiplies it by 1000.
                    mSeverTime = timeData.getLong("time");

                    String day = CalendarUtil.getDayString(data.getCurrentCalendar(), "yyyyMMdd");
                    String code = data.getFromStationCode();
                    String fromStation = data.getFromStation();
                    String toStation = data.getToStation();

                    // The concatenated date, station code and station names are encrypted into a
                    // validation string that is sent with the query.
                    String validString = AESTool.Encrypt(day + code + fromStation + toStation);
                    String json = data.getTicketBuyService().queryBusData(day, code, fromStation, toStation, validString);
                    List<BusDataEntity> entices = BusDataEntity.convertToList(json, mSeverTime);
                    // Rows reach the adapter's list in onPostExecute, on the UI thread. This
                    // happens only for a non-empty result on a task that is not cancelled.
                    if (!this.isCancelled() && !entices.isEmpty()) {
                        getList = true;
                        loaded = entices;
                    }
                } catch (Exception e) {
                    // Any parse, network or service error is logged, with String.valueOf guarding
                    // a null message, and the load reports failure.
                    Log.e("tickets", String.valueOf(e.getLocalizedMessage()));
                }
                return getList;
            }
        };
        loadingTask.execute();
    }

    /**
     * Holds zero, the raw server time, or milliseconds once onPreExecute has scaled it or used the
     * device clock.
     */
    private long mSeverTime = 0l;

    @Override
    public void onClick(View v) {
        // Clicks are ignored while the listener reports it is waiting, so the day cannot change
        // during a load.
        if (!actionListener.isInWaiting()) {
            switch (v.getId()) {
                case R.id.bus_tickets_day_pre_month_button:
                    // This check uses the device clock, not the server time; a selected day
                    // already in the past gets an alert instead of moving back.
                    if (actionListener.getActionData().getCurrentCalendar().getTimeInMillis() < Calendar.getInstance().getTimeInMillis()) {
                        actionListener.showAlert("日期不正确", "对不起，不可以选择过期的车票，谢谢！");
                        return;
                    }
                    // The shared calendar in the action data is changed in place, and loadData
                    // reads the new day from there.
                    actionListener.getActionData().getCurrentCalendar().add(Calendar.DAY_OF_YEAR, -1);
                    loadData();
                    break;
                case R.id.bus_tickets_day_title:
                case R.id.bus_tickets_day_subtitle:
                    actionListener.doAction(1004);
                    break;
                case R.id.bus_tickets_day_next_month_button:
                    // There is no bound check here; the upper limit holds only because
                    // onPreExecute disables nextDayButton.
                    actionListener.getActionData().getCurrentCalendar().add(Calendar.DAY_OF_YEAR, 1);
                    loadData();
                    break;
                default:
                    // do nothing;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the footer row has no entity behind it
        BusDataEntity entity = position < busDataEntities.size() ? busDataEntities.get(position) : null;
        // The entity is wrapped in a new BusOrderEntity and placed on the shared action data
        // before action 1005 runs.
        if (entity != null) {
            actionListener.getActionData().setBusDataOrder(new BusOrderEntity(entity));
            actionListener.doAction(1005);
        }
    }

    /**
     * Static, so it holds no reference to the fragment; it binds rows straight from the list
     * passed to its constructor.
     */
    static class OnlineOrderAdapter extends ArrayAdapter<BusDataEntity> {

        public OnlineOrderAdapter(Context context, int textViewResourceId, List<BusDataEntity> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Recycled rows are reused as they are; only a new row is inflated, with no parent.
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.bus_tickets_order_busdata_list_item, null);
            }
            BusDataEntity entity = getItem(position);
            TextView timeView = (TextView) view.findViewById(R.id.bus_tickets_time);
            timeView.setText(entity.getStartTime());
            TextView fromView = (TextView) view.findViewById(R.id.bus_ticket_to);
            fromView.setText(entity.getFromStation());
            TextView toView = (TextView) view.findViewById(R.id.bus_tickets_to);
            toView.setText(entity.getToStation());
            TextView typeView = (TextView) view.findViewById(R.id.bus_tickets_type);
            typeView.setText(entity.getBusType());
            TextView countView = (TextView) view.findViewById(R.id.bus_tickets_count);
            countView.setText("余票 ：" + entity.getLeaveSeat());
            TextView priceView = (TextView) view.findViewById(R.id.bus_tickets_price);
            priceView.setText("￥ " + entity.getPrice());

            ImageView flagView = (ImageView) view.findViewById(R.id.bus_tickets_flag);
            // Example: 9 seats left shows the flag and 10 hides it; INVISIBLE keeps the flag's
            // space so the row layout does not shift.
            if (entity.getLeaveSeat() < 10) {
                flagView.setVisibility(View.VISIBLE);
            }
            else {
                flagView.setVisibility(View.INVISIBLE);
            }

            return view;
        }
    }

}
