/*
 * Lists the passengers of the current bus ticket order with their insurance data.
 * onActivityCreated takes the contact list straight from the shared ticket in the action data and
 * hands it to OnMyContactAdapter. Each row shows a contact's name, ID number and insurance policy
 * number.
 */
package com.prilerex.sztv.busticket.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.busticket.data.BusTicketEntity;
import com.prilerex.sztv.busticket.data.ContactEntity;

import java.util.List;

public class OrderBaoxianDataFragment extends BaseContentFragment {

	private ListView list;
	private OnMyContactAdapter myAdapter;
	
	private List<ContactEntity> myContacts;
	
	@Override
	public int getTitleResourceId() {
		return  R.string.bus_tickets_online_baoxian_title;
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.bus_tickets_baoxian_list_fragment_layout, container,
				false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		BusTicketEntity busTicket = actionListener.getActionData().getBusDataOrder().getBusTicket();
		// The adapter wraps this same list, so the rows reflect the ticket's contacts as held in
		// the shared order data.
		myContacts = busTicket.getContactEntity();
		
		
		list = (ListView) getActivity().findViewById(android.R.id.list);
	
		
		// The layout passed here goes to ArrayAdapter's constructor, while getView below inflates
		// its own row layout.
		myAdapter = new OnMyContactAdapter(getActivity(), R.layout.bus_tickets_order_contact_list_item, myContacts);
		list.setAdapter(myAdapter);
	}
	
	class OnMyContactAdapter extends ArrayAdapter<ContactEntity> {

		public OnMyContactAdapter(Context context, int textViewResourceId, List<ContactEntity> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = convertView;
	    	// A recycled row is reused as is; only a fresh one is inflated, and all three text
	    	// fields are reset for every position.
	    	if ( view == null ) {
	    		view = LayoutInflater.from(getContext()).inflate(R.layout.bus_tickets_order_bx_list_item,null);
	    	}
	    	ContactEntity entity = getItem( position );
	    	TextView name = (TextView) view.findViewById(R.id.bus_tickets_name);
	    	name.setText(entity.getName());
	    	
	    	TextView personId = (TextView) view.findViewById(R.id.bus_tickets_personid);
	    	personId.setText(entity.getPersonId());
	    	
	    	TextView phone = (TextView) view.findViewById(R.id.bus_tickets_phone);
	    	// The view with id bus_tickets_phone is filled with the contact's insurance policy
	    	// number.
	    	phone.setText(entity.getInsurance_policyno());
			return view;
		}

	}
}
