/*
 * Shows one help page whose title and body are string resource ids passed in through newInstance
 * and read back from the arguments.
 */
package com.prilerex.sztv.busticket.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilerex.sztv.R;

/**
 * 帮助：购票须知或购票流程的说明文字
 */
public class HelpContentFragment extends BaseContentFragment {

	/**
	 * Keeping the ids in the arguments lets a fragment re-created by the system show the same
	 * page.
	 */
	public static HelpContentFragment newInstance(int titleId, int textId) {
		HelpContentFragment fragment = new HelpContentFragment();
		Bundle args = new Bundle();
		args.putInt("title", titleId);
		args.putInt("text", textId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getTitleResourceId() {
		// The fragment must be created through newInstance; otherwise there are no arguments to
		// read.
		return getArguments().getInt("title");
	}

	@Override
	public NavbarFragment.NavbarStyle getNavbarStyle() {
		return NavbarFragment.NavbarStyle.ChildMenu;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.bus_tickets_kb_content_fragment_layout, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((TextView) getActivity().findViewById(R.id.bus_tickets_kb_content)).setText(getArguments().getInt("text"));
	}
}
