/*
 * Help screen: it inflates the help layout, uses the top-menu navbar, and sends a readme or
 * workflow action to the listener when one of its two entries is tapped.
 */
package com.prilerex.sztv.busticket.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.prilerex.sztv.R;

/**
 * App说明界面
 */
public class HelpDashboardFragment extends BaseContentFragment {
	@Override
	public int getTitleResourceId() {
		return R.string.bus_tickets_kb_title;
	}

	@Override
	public NavbarFragment.NavbarStyle getNavbarStyle() {
	    return NavbarFragment.NavbarStyle.TopMenu;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bus_tickets_help_dashboard_fragment_layout, container, false);
		return view;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views are found through the activity in onActivityCreated, which runs after
        // onCreateView has attached the inflated layout.
        View prompt = this.getActivity().findViewById(R.id.bus_tickets_kb_promption);
		prompt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// actionListener comes from the base class; the activity decides which screen each
				// action opens.
				actionListener.doAction(DoActionListener.Action_KB_Readme);
			}
		});
		
		View quide = this.getActivity().findViewById(R.id.bus_tickets_kb_quide);
		quide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionListener.doAction(DoActionListener.Action_KB_Workflow);
			}
		});
    }
}
