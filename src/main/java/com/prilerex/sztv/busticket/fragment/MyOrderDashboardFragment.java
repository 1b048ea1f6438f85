/*
 * Loads the user's bus ticket orders in the background, stores them in the shared action data, and
 * shows counts of submitted and ticketed orders as badges on the dashboard. Tapping the tickets or
 * contact entries fires fixed action codes through actionListener. Each badge's layout becomes
 * clickable only when its count is above zero. The single load task is kept in a field so
 * onDestroy can cancel it if it is still running.
 */
package com.prilerex.sztv.busticket.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.busticket.data.BusTicketEntity;
import com.prilerex.sztv.busticket.webservices.OrderServer;

import java.util.List;

public class MyOrderDashboardFragment extends BaseContentFragment {

    private ImageView moneyView;
    private ImageView contactView;
    private TextView moneyText;
    private TextView contactText;
    private LinearLayout moneyLayout;
    private LinearLayout ticketsLayout;
    // [0]: submitted orders, [1]: ticketed orders
    private int[] count;
    /**
     * Kept so onDestroy can cancel it; AsyncTask does not call onPostExecute for a cancelled task.
     */
    AsyncTask<Void, Void, Boolean> task;

    public MyOrderDashboardFragment() {
        count = new int[2];
    }

    @Override
    public int getTitleResourceId() {
        return R.string.bus_tickets_myorder_title;
    }

    @Override
    public NavbarFragment.NavbarStyle getNavbarStyle() {
        return NavbarFragment.NavbarStyle.TopMenu;
    }

    @Override
    public boolean needLogin() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bus_tickets_myorder_dashbroad_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View tickets = getActivity().findViewById(R.id.bus_tickets_myorder_tickets);
        tickets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.doAction(2003);
            }
        });
        View contact = getActivity().findViewById(R.id.bus_tickets_myorder_contact);
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.doAction(2004);
            }
        });
        moneyView = (ImageView) getActivity().findViewById(R.id.bus_tickets_myorder_money);
        contactView = (ImageView) getActivity().findViewById(R.id.bus_tickets_myorder_pay);
        moneyLayout = (LinearLayout) getActivity().findViewById(R.id.bus_tickets_myorder_money_layout);
        ticketsLayout = (LinearLayout) getActivity().findViewById(R.id.bus_tickets_myorder_pay_layout);
        moneyText = (TextView) getActivity().findViewById(R.id.bus_tickets_myorder_money_text);
        contactText = (TextView) getActivity().findViewById(R.id.bus_tickets_myorder_pay_text);

        // Both badges start disabled and hidden, and their layouts get no click listener, until
        // loadData finds a count above zero.
        moneyView.setEnabled(false);
        contactView.setEnabled(false);
        moneyText.setVisibility(View.GONE);
        contactText.setVisibility(View.GONE);

        loadData();
    }

    @Override
    public void onDestroy() {
        // Only a running task is cancelled. cancel(true) may interrupt the server call, after
        // which onCancelled runs instead of onPostExecute.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
        super.onDestroy();
    }

    private void loadData() {
        task = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected void onCancelled() {
                Log.d("tickets", "get my order status is cancelled");
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // When result is true, count holds the tallies from this load. For example, orders
                // Submit, Submit, Ticketed give count[0]=2 and count[1]=1, which enables both
                // badges with texts 2 and 1.
                if (!isCancelled() && result) {
                    if (count[0] > 0) {
                        moneyView.setEnabled(true);
                        moneyText.setVisibility(View.VISIBLE);
                        moneyText.setText(String.valueOf(count[0]));
                        moneyLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                actionListener.doAction(2005);
                            }
                        });
                    }
                    if (count[1] > 0) {
                        contactView.setEnabled(true);
                        contactText.setVisibility(View.VISIBLE);
                        contactText.setText(String.valueOf(count[1]));
                        ticketsLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                actionListener.doAction(2006);
                            }
                        });
                    }
                }
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                DoActionData actData = actionListener.getActionData();
                OrderServer orderService = actData.getOrderService();
                // The shared ticket list is set to null before the request, so readers during the
                // load see null rather than the previous orders. It is then set to whatever the
                // server returned, even null, and even if the task was cancelled.
                actData.setBusTicketList(null);
                String userId = actData.getUserId();
                int timeout = getResources().getInteger(R.integer.bus_tickets_ticket_timeout);
                List<BusTicketEntity> result = orderService.getOrderList(userId, timeout);
                actData.setBusTicketList(result);
                // A cancelled task reports false, so the counts are not recomputed and the badges
                // are not updated.
                if (isCancelled()) {
                    result = null;
                }
                else if (result != null) {
                    // Counts are reset before tallying, and any status other than Submit or
                    // Ticketed is ignored.
                    count[0] = 0;
                    count[1] = 0;
                    for (BusTicketEntity b : result) {
                        switch (b.getStatus()) {
                        case Submit:
                            count[0]++;
                            break;
                        case Ticketed:
                            count[1]++;
                            break;
                        default:
                            break;
                        }
                    }
                }
                return result != null;
            }
        };
        task.execute();
    }
}
