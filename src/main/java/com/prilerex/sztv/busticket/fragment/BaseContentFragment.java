package com.prilerex.sztv.busticket.fragment;

public abstract class BaseContentFragment extends BaseFragment implements IBaseContent {
	@Override
	public boolean needLogin() {
		//default no login required
		return false;
	}

	@Override
	public boolean hideTabbar() {
		//default show tabbar
		return false;
	}

	@Override
	public int getLeftActionKey() {
		//default back
		return DoActionListener.Action_Back;
	}
	
	@Override
	public int getRightButtonResource() {
		//default hide right button
		return 0;
	}

	@Override
	public int getRightActionKey() {
		//default no action
		return 0;
	}
}
