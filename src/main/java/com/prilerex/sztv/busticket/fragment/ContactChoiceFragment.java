/*
 * Lists the logged-in user's saved passengers as a multiple-choice list and pre-ticks those
 * already chosen for the order. On confirm, the ticked passengers are written back to the shared
 * action data before going back. The list is fetched in the background each time the view is
 * created, and a second button opens contact management instead.
 */
package com.prilerex.sztv.busticket.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.busticket.data.ContactEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择本次乘车的乘车人（常用乘车人中勾选），确定后交给订单页面
 */
public class ContactChoiceFragment extends BaseContentFragment implements View.OnClickListener {
	/**
	 * contacts and names are filled in step, so list position i is both the label at names index i
	 * and the passenger at contacts index i.
	 */
	private final List<ContactEntity> contacts = new ArrayList<ContactEntity>();
	private final List<String> names = new ArrayList<String>();
	private ListView list;
	private ArrayAdapter<String> adapter;

	@Override
	public int getTitleResourceId() {
		return R.string.bus_tickets_contact_choice_title;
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
	public boolean hideTabbar() {
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.bus_tickets_contact_choice_fragment_layout, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		list = (ListView) getActivity().findViewById(android.R.id.list);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_multiple_choice, names);
		list.setAdapter(adapter);
		getActivity().findViewById(R.id.bus_tickets_contact_choice_ok).setOnClickListener(this);
		getActivity().findViewById(R.id.bus_tickets_contact_choice_manage).setOnClickListener(this);
		new AsyncTask<Void, Void, List<ContactEntity>>() {
			@Override
			protected List<ContactEntity> doInBackground(Void... params) {
				DoActionData data = actionListener.getActionData();
				return data.getOrderService().getContactList(data.getUserId());
			}

			@Override
			protected void onPostExecute(List<ContactEntity> result) {
				contacts.clear();
				names.clear();
				// A null result leaves the list empty.
				if (result != null) {
					contacts.addAll(result);
				}
				List<ContactEntity> chosen = actionListener.getActionData().getContact();
				for (int i = 0; i < contacts.size(); i++) {
					ContactEntity c = contacts.get(i);
					names.add(c.getName() + "  " + c.getPersonId());
					// Earlier choices are matched by identity number rather than by reference. A
					// null chosen list ticks nothing.
					for (ContactEntity old : chosen == null ? new ArrayList<ContactEntity>() : chosen) {
						if (old.getPersonId().equals(c.getPersonId())) {
							list.setItemChecked(i, true);
						}
					}
				}
				adapter.notifyDataSetChanged();
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bus_tickets_contact_choice_manage) {
			actionListener.doAction(DoActionListener.Action_MyOrder_Contact_Manager);
			return;
		}
		// Any click other than manage is the confirm button. Checked positions are mapped back to
		// contacts in order, and an empty selection is stored as an empty list.
		List<ContactEntity> chosen = new ArrayList<ContactEntity>();
		for (int i = 0; i < contacts.size(); i++) {
			if (list.isItemChecked(i)) {
				chosen.add(contacts.get(i));
			}
		}
		// This replaces the order's passenger list rather than merging into it.
		actionListener.getActionData().setContact(chosen);
		actionListener.doAction(DoActionListener.Action_Back);
	}
}
