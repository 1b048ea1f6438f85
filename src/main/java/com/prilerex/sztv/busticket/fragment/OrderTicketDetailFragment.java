/*
 * Fills the order detail screen with the current ticket taken from the shared action data:
 * stations, date and time, bus and door numbers, route number, price, ticket counts, seats and
 * pickup credentials. The price line depends on two insurance flags, and only a successful
 * insurance purchase shows the extra insurance button. The route-number button opens the barcode
 * screen, and the navbar getters supply the title, style, right-button image and action keys.
 */
package com.prilerex.sztv.busticket.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.busticket.data.BusTicketEntity;

public class OrderTicketDetailFragment extends BaseContentFragment {

	@Override
	public int getTitleResourceId() {
		return R.string.bus_tickets_online_order_title;
	}
	
	@Override
	public int getRightButtonResource() {
		return R.drawable.bus_tickets_submitorder_mailticket;
	}
	
	@Override
	public int getRightActionKey() {
		return 1010;
	}
	
	@Override
	public NavbarFragment.NavbarStyle getNavbarStyle() {
		return NavbarFragment.NavbarStyle.ChildMenu;
	}
	
	@Override
	public boolean needLogin() {
		return true;
	}
	@Override
	public int getLeftActionKey() {
		return -10;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.bus_tickets_order_ticketdetail_fragment_layout, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		TextView ticketNumber = (TextView)getActivity().findViewById(R.id.bus_tickets_ticketnumber);
		TextView busStations = (TextView)getActivity().findViewById(R.id.bus_tickets_stations);
		TextView busDatetime = (TextView)getActivity().findViewById(R.id.bus_tickets_datetime);
		TextView busNumber = (TextView)getActivity().findViewById(R.id.bus_tickets_busnumber);
		TextView doorNumber = (TextView)getActivity().findViewById(R.id.bus_tickets_doornumber);
		TextView routeNumberView = (TextView)getActivity().findViewById(R.id.bus_tickets_routenumber);
		TextView price = (TextView)getActivity().findViewById(R.id.bus_tickets_price);
		TextView count = (TextView)getActivity().findViewById(R.id.bus_tickets_count);
		Button barcode = (Button)getActivity().findViewById(R.id.bus_tickets_barcode);
		TextView seat = (TextView)getActivity().findViewById(R.id.bus_tickets_bussite);
		Button num_pwd = (Button)getActivity().findViewById(R.id.bus_tickets_num_pwd);
		Button baoBtn = (Button)getActivity().findViewById(R.id.bus_ticket_bao);
		
		BusTicketEntity ticket = actionListener.getActionData().getBusDataOrder().getBusTicket(); 
		
		ticketNumber.setText(ticket.getTicketNumber());
		busStations.setText(ticket.getFromStation() + " - " + ticket.getToStation());
		busDatetime.setText(ticket.getDay() + "  " + ticket.getTime());
		busNumber.setText(ticket.getBusNumber());
		doorNumber.setText(ticket.getDoorNumber() + " 号");
		String routeNumber = ticket.getRouteNumber();
		routeNumberView.setText(routeNumber);
		
		// Flag "0" means no insurance; otherwise insurance_success "1" means bought and shows the
		// button, and any other value gets the failure note.
		if(ticket.getIsinsurance().equals("0")){
			price.setText("￥ " + ticket.getPrice() + " (未购买保险)");
		}else{
			if(ticket.getInsurance_success().equals("1")){
				price.setText("￥ " + ticket.getPrice());
				baoBtn.setVisibility(View.VISIBLE);
				baoBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Action 1016 is sent only from this button, which exists only when
						// insurance succeeded.
						actionListener.doAction(1016);
					}
				});
			}else{
				price.setText("￥ " + ticket.getPrice() + " (保险购买失败，请联系客服)");
			}
		}
		
		// The total is full-price tickets plus the child count parsed from its string, so a
		// non-numeric child count throws NumberFormatException here.
		String countText = (ticket.getTicketCount() + Integer.parseInt(ticket.getChildCount())) + " 张 (全票"
				+ ticket.getTicketCount() + "张  免费儿童票"
				+ ticket.getChildCount() + "张)";
		count.setText(countText);
		String seatsString = ticket.getSeatNumber();
		// Each "-" separator becomes "号 " and a final "号" is added, e.g. "3-4" shows as "3号 4号".
		if(seatsString != null) {
			seatsString = seatsString.replace("-", "号 ");
		}
		seat.setText(seatsString + "号");
		// The button shows the full route number, while the barcode screen encodes at most its
		// last 12 characters.
		barcode.setText("票 号：" + routeNumber);
		barcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionListener.doAction(DoActionListener.Action_Order_ShowBarcode);
			}
		});
		// Pickup number and password go on one button label.
		num_pwd.setText("取票号：" + ticket.getNumber() + "  取票密码：" + ticket.getTicketPassword());
	}
}
