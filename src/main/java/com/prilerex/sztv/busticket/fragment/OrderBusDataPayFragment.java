/*
 * Shows a read-only summary of the bus ticket in the shared order and, after payment, checks the
 * order's outcome with the server. onActivityCreated fills the fields and contact rows, and it
 * enables submit only while the ticket has no route number; a tap disables submit and raises
 * action 1015. callBack receives the payment result, and on success it runs an AsyncTask that
 * fetches the order detail and repeats the fetch once after three seconds if the order is still in
 * Submit state. The task then either alerts and re-enables submit or moves on with action 1009.
 * getTicketResponse replaces the order's ticket with the fetched one.
 */
package com.prilerex.sztv.busticket.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.busticket.data.BusPayEntity;
import com.prilerex.sztv.busticket.data.BusTicketEntity;
import com.prilerex.sztv.busticket.data.ContactEntity;
import com.prilerex.sztv.personal.http.RestService;
import com.prilerex.sztv.util.DensityUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements actionCallBackListener, so a boolean outcome can be delivered to callBack, which
 * decides between checking the order and re-enabling submit.
 */
public class OrderBusDataPayFragment extends BaseContentFragment implements DoActionListener.actionCallBackListener {

    /**
     * Disabled while an order is being handled, and re-enabled on each failure path in callBack
     * and its task.
     */
    private Button submit;

    private BusTicketEntity currentTicket;

    /**
     * The order-check task, kept so that onDestroy can cancel it if it is still running.
     */
    private AsyncTask<Void, Void, BusPayEntity> task;

    @Override
    public int getTitleResourceId() {
        return R.string.bus_tickets_online_order_title;
    }

    @Override
    public NavbarFragment.NavbarStyle getNavbarStyle() {
        return NavbarFragment.NavbarStyle.ChildMenu;
    }

    @Override
    public boolean hideTabbar() {
        return true;
    }

    @Override
    public boolean needLogin() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bus_tickets_order_busdata_pay_fragment_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The ticket is read once here; getTicketResponse later replaces the order's ticket but
        // not this field.
        currentTicket = actionListener.getActionData().getBusDataOrder().getBusTicket();
        TextView busStation = (TextView) getActivity().findViewById(R.id.bus_tickets_stations);
        busStation.setText(currentTicket.getFromStation() + " - " + currentTicket.getToStation());
        TextView datetime = (TextView) getActivity().findViewById(R.id.bus_tickets_datetime);
        datetime.setText(currentTicket.getDay() + "  " + currentTicket.getTime());
        TextView busNumber = (TextView) getActivity().findViewById(R.id.bus_tickets_busnumber);
        busNumber.setText(currentTicket.getBusNumber());

        TextView ticketCount = (TextView) getActivity().findViewById(R.id.bus_tickets_choice);
        TextView ticketchild = (TextView) getActivity().findViewById(R.id.bus_tickets_child);
        // getChildCount must hold an integer string, or parseInt throws; above zero the count goes
        // into the ticket-count view, otherwise the child view says no free child was requested.
        if (Integer.parseInt(currentTicket.getChildCount()) > 0) {
            ticketCount.setText(currentTicket.getChildCount() + " 张");
        }
        else {
            ticketchild.setText("未申请携带免费儿童");
        }

        TextView totlePrice = (TextView) getActivity().findViewById(R.id.bus_tickets_totalprice);
        // Insurance adds 2 per contact on the ticket: a total of "50" with insurance "1" and three
        // contacts shows ￥ 56.0, since the sum is a double.
        totlePrice.setText("￥ "
                + (Double.parseDouble(currentTicket.getTotalPrice()) + (currentTicket.getIsinsurance().equals("1") ? currentTicket
                        .getContactEntity().size() * 2 : 0)));

        TextView buyBaoxian = (TextView) getActivity().findViewById(R.id.bus_ticket_insurance);
        if (currentTicket.getIsinsurance().equals("1")) {
            buyBaoxian.setText("已购买");
        }
        else {
            buyBaoxian.setText("未购买");
        }

        // Contacts saved on the order take priority; the ticket's own list is used only when the
        // order's list is null.
        buildContactList(actionListener.getActionData().getBusDataOrder().getContactEntity() == null ? currentTicket.getContactEntity()
                : actionListener.getActionData().getBusDataOrder().getContactEntity());
        submit = (Button) getActivity().findViewById(R.id.bus_tickets_submit);
        // A ticket that already has a route number leaves submit disabled, with no click handler
        // attached.
        if (currentTicket.getRouteNumber() != null && currentTicket.getRouteNumber().length() > 0) {
            submit.setEnabled(false);
        }
        else {
            submit.setEnabled(true);
            submit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Disabled before raising 1015, so a second tap cannot submit twice; callBack
                    // turns it back on if the outcome fails.
                    submit.setEnabled(false);
                    actionListener.doAction(1015);
                }
            });
        }
    }

    private void buildContactList(List<ContactEntity> contacts) {
        LinearLayout mContactListLayout = (LinearLayout) getActivity().findViewById(R.id.bus_tickets_contact_list);
        // One LayoutParams object is passed to every row, each time with the same 8 dp bottom
        // margin converted to pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // An empty list adds no rows.
        for (ContactEntity contact : contacts) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.bus_tickets_contact_layout, null);

            TextView username = (TextView) view.findViewById(R.id.bus_tickets_name_add);
            TextView personid = (TextView) view.findViewById(R.id.bus_tickets_personid_add);
            TextView phone = (TextView) view.findViewById(R.id.bus_tickets_phone_add);
            ImageView delBtn = (ImageView) view.findViewById(R.id.bus_ticket_contact_del);
            username.setText(contact.getName());
            personid.setText(contact.getPersonId());
            phone.setText(contact.getPhoneNubmer());
            // 不显示删除按钮
            delBtn.setVisibility(View.GONE);

            params.bottomMargin = DensityUtil.dip2px(getActivity(), 8);
            mContactListLayout.addView(view, params);
        }
    }

    @Override
    public void onDestroy() {
        // Only a running task is cancelled; onPostExecute also checks isCancelled before it
        // touches the views.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void callBack(boolean isOK) {
        if (isOK) {
            Log.d("tickets", "成功支付了");
            // The check runs off the UI thread because it makes network calls and may sleep for
            // three seconds.
            task = new AsyncTask<Void, Void, BusPayEntity>() {
                protected void onPostExecute(BusPayEntity busPayEntity) {
                    if (!this.isCancelled()) {
                        // A null result means the detail could not be parsed or the order came
                        // back NotFound; submit is re-enabled so the user can try again.
                        if (busPayEntity == null) {
                            Log.d("tickets", "无线苏州服务器没有返回，可能是挂了");
                            actionListener.showAlert("在线订票", "对不起，你的支付出错了，请稍后再试。");
                            submit.setEnabled(true);
                        }
                        else if (busPayEntity.getErrorMessage() != null) {
                            Log.d("tickets", "无线苏州服务器返回错误，订单信息没有得到保存");
                            actionListener.showAlert("在线订票", busPayEntity.getErrorMessage());
                            submit.setEnabled(true);
                        }
                        else {
                            Log.d("tickets", "进入展示定单页面");
                            // With no error the order counts as done, and the flow moves on
                            // through action 1009.
                            actionListener.doAction(1009);
                        }
                    }
                };

                protected void onCancelled() {
                    Log.d("tickets", "do order be canceller");
                };

                protected BusPayEntity doInBackground(Void... params) {
                    BusPayEntity pay_entity = getTicketResponse();
                    // This reads the ticket that getTicketResponse just stored, so it tests the
                    // fetched status, unless parsing failed and the old ticket is still there.
                    if (actionListener.getActionData().getBusDataOrder().getBusTicket().getStatus() == BusTicketEntity.TicketStatus.Submit) {
                        try {
                            // 如果是提交状态，则暂停三秒再去查一次结果
                            Thread.sleep(3000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // The second result is used whatever its status; there is no further
                        // retry.
                        pay_entity = getTicketResponse();
                    }
                    return pay_entity;
                };
            };
            task.execute();
        }
        else {
            Log.d("tickets", "支付出问题了，把按键设置可用");
            submit.setEnabled(true);
        }
    }

    private BusPayEntity getTicketResponse() {
        // Starts as a non-null entity and becomes null only on a NotFound status or a JSON error,
        // which is how the task tells failure.
        BusPayEntity pay_entity = new BusPayEntity();
        BusTicketEntity entity = actionListener.getActionData().getBusDataOrder().getBusTicket();
        String ticketNumber = entity.getTicketNumber();
        // The order is looked up by the ticket number of the order's current ticket.
        String response = RestService.getBusTicketOrderDetail(ticketNumber);

        try {
            JSONObject object = new JSONObject(response);
            JSONObject dataObject = object.getJSONObject("data");
            BusTicketEntity entity1 = new BusTicketEntity();
            entity1.setTicketNumber(dataObject.getString("order_id"));
            entity1.setTicketPassword(dataObject.getString("ticket_password"));
            entity1.setFromStation(dataObject.getString("station_code"));
            entity1.setStartStation(dataObject.getString("start_code"));
            entity1.setBusNumber(dataObject.getString("bus_number"));
            entity1.setDay(dataObject.getString("start_date"));
            entity1.setToStation(dataObject.getString("finish_code"));
            entity1.setTime(dataObject.getString("start_time"));
            entity1.setSeatNumber(dataObject.getString("seat_number"));
            entity1.setPrice(dataObject.getString("price"));
            entity1.setTicketCount(Integer.parseInt(dataObject.getString("total_ticket")));
            entity1.setTotalPrice(dataObject.getString("total_price"));
            entity1.setDoorNumber(dataObject.getString("door_number"));

            entity1.setNumber(dataObject.getString("ticket_number"));
            entity1.setUserName(dataObject.getString("user_name"));
            entity1.setIdNumber(dataObject.getString("user_idcard"));
            entity1.setPhoneNumber(dataObject.getString("user_tell"));

            entity1.setRouteNumber(dataObject.getString("travel_number"));
            // The status string is used as an index into TicketStatus.values(), so its numbering
            // follows the enum's declaration order; for example "0" maps to the first constant.
            int status = Integer.parseInt(dataObject.getString("status"));
            entity1.setStatus(BusTicketEntity.TicketStatus.values()[status]);
            // Stored on the shared order before the NotFound check, so even a NotFound ticket
            // replaces the old one.
            actionListener.getActionData().getBusDataOrder().setBusTicket(entity1);
            if (entity1.getStatus() == BusTicketEntity.TicketStatus.NotFound) {
                pay_entity = null;
            }
        } catch (JSONException e) {
            pay_entity = null;
            e.printStackTrace();
        }

        return pay_entity;
    }
}
