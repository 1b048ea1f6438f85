/*
 * Drives a navigation bar whose views are found in the activity layout, and turns taps on its left
 * and right buttons into the stored action keys passed to actionListener.doAction. Callers set the
 * title, both keys, the right button image and a NavbarStyle. setNavbarStyle redraws only on a
 * change, and switchNavbar then picks the background, back icon and title colour. The setters use
 * views found in initViews, so they depend on onActivityCreated having run.
 */
package com.prilerex.sztv.busticket.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilerex.sztv.R;

/**
 * 导航栏
 * 
 */
public class NavbarFragment extends BaseFragment implements View.OnClickListener {

	private View navbarLayout;
	private ImageView leftButton;
	private ImageView rightButton;
	private TextView titleView;
	/**
	 * Starts as None, so the first setNavbarStyle with any other style redraws; None has no branch
	 * in switchNavbar, so the views keep their layout defaults.
	 */
	private NavbarStyle style = NavbarStyle.None;
	/**
	 * Zero until setLeftActionKey is called; onClick passes whatever value is stored.
	 */
	private int leftActionKey;
	private int rightActionKey;
	@SuppressWarnings("unused")
	private int navHeight;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.bus_tickets_navbar_fragment_layout,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews(getActivity());
	}

	/**
	 * The ids must exist in the activity's view hierarchy once this fragment's view is attached.
	 */
	private void initViews(Activity activity) {
		navbarLayout = activity.findViewById(R.id.bus_tickets_navbar);
		leftButton = (ImageView) activity
				.findViewById(R.id.bus_tickets_navbar_left_button);
		rightButton = (ImageView) activity
				.findViewById(R.id.bus_tickets_navbar_right_button);
		titleView = (TextView) activity
				.findViewById(R.id.bus_tickets_navbar_title);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		navHeight = getResources().getDimensionPixelSize(
				R.dimen.bus_tickets_navbar_height);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bus_tickets_navbar_left_button:
			actionListener.doAction(leftActionKey);
			break;
		case R.id.bus_tickets_navbar_right_button:
			actionListener.doAction(rightActionKey);
			break;
		default:
			break;
		}
	}

	/**
	 * 触发左键点击事件
	 */
	public void performLeftButtonClick() {
		// Sends the left key without a touch, exactly as a tap on the left button does.
		actionListener.doAction(leftActionKey);
	}

	private void switchNavbar() {
		// TopMenu, TopTransparentMenu and BlackMenu share title_bar, titlebar_back and a white
		// title; ChildMenu and ChildTransparentMenu share the second-level drawables and the
		// cursor colour.
		if (style == NavbarStyle.TopMenu) {
			navbarLayout.setBackgroundResource(R.drawable.title_bar);
			leftButton.setImageResource(R.drawable.titlebar_back);
			titleView.setTextColor(getResources().getColor(R.color.white));
		} else if (style == NavbarStyle.TopTransparentMenu) {
			navbarLayout.setBackgroundResource(R.drawable.title_bar);
			leftButton.setImageResource(R.drawable.titlebar_back);
			titleView.setTextColor(getResources().getColor(R.color.white));
		} else if (style == NavbarStyle.ChildMenu) {
			navbarLayout.setBackgroundResource(R.drawable.title_bar_second);
			leftButton.setImageResource(R.drawable.titlebar_back_second);
			titleView.setTextColor(getResources().getColor(R.color.cursor));
		} else if (style == NavbarStyle.ChildTransparentMenu) {
			navbarLayout.setBackgroundResource(R.drawable.title_bar_second);
			leftButton.setImageResource(R.drawable.titlebar_back_second);
			titleView.setTextColor(getResources().getColor(R.color.cursor));
		} else if (style == NavbarStyle.BlackMenu) {
			navbarLayout.setBackgroundResource(R.drawable.title_bar);
			leftButton.setImageResource(R.drawable.titlebar_back);
			titleView.setTextColor(getResources().getColor(R.color.white));
		}
		// requestLayout accounts for the new icon's size, and postInvalidate schedules a redraw
		// from any thread.
		leftButton.requestLayout();
		leftButton.postInvalidate();
		navbarLayout.postInvalidate();
		navbarLayout.postInvalidate();
	}

	/**
	 * 设置Navbar title
	 * 
	 * @param titleResourceId
	 */
	public void setTitleResourceId(int titleResourceId) {
		titleView.setText(titleResourceId);
	}

	public void setTitle(String text) {
		titleView.setText(text);
	}

	/**
	 * 设置左按钮触发key
	 * 
	 * @param actionKey
	 */
	public void setLeftActionKey(int actionKey) {
		leftActionKey = actionKey;
	}

	/**
	 * 设置右按钮触发key
	 * 
	 * @param actionKey
	 */
	public void setRightActionKey(int actionKey) {
		rightActionKey = actionKey;
	}

	public void setRightButtonResource(int drawableResourceId) {
		// Android never assigns resource id 0, so 0 means no button and hides it.
		if (drawableResourceId == 0) {
			rightButton.setVisibility(View.GONE);
		} else {
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setImageResource(drawableResourceId);
		}
	}

	/**
	 * 设置导航栏样式
	 * 
	 * @param style
	 */
	public void setNavbarStyle(NavbarStyle style) {
		// Setting the current style again does nothing, so switchNavbar runs only on a change.
		if (this.style != style) {
			this.style = style;
			switchNavbar();
		}
	}

	public static enum NavbarStyle {
		None, TopMenu, ChildMenu, TopTransparentMenu, ChildTransparentMenu, BlackMenu
	}

}
