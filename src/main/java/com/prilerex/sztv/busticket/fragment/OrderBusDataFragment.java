/*
 * Shows the order screen for one chosen bus trip and places the order. The screen lists the route,
 * date and time, bus number, price, the passengers held in the shared action data, an insurance
 * checkbox and a child-ticket counter. onActivityCreated reads the order, wires the listeners and
 * calls buildContactList, which rebuilds the passenger rows and the total. The counter is kept in
 * range by the text watcher, the plus and minus buttons, and bindingTicketCount. Submit copies
 * this state into the order and calls doOrder, which checks the server time, books the tickets,
 * records the order, and then moves on or re-enables the controls. If the order already carries a
 * ticket, the screen is shown read-only.
 */
package com.prilerex.sztv.busticket.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.busticket.data.BusOrderEntity;
import com.prilerex.sztv.busticket.data.BusTicketEntity;
import com.prilerex.sztv.busticket.data.ContactEntity;
import com.prilerex.sztv.busticket.utils.AESTool;
import com.prilerex.sztv.busticket.utils.CalendarUtil;
import com.prilerex.sztv.common.BaseAdWeb;
import com.prilerex.sztv.util.DensityUtil;
import com.prilerex.sztv.util.HttpClientUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class OrderBusDataFragment extends BaseContentFragment {
	private Button submit;

	private LinearLayout mContactListLayout;
	private LinearLayout mHasContactLayout, mNoContactLayout;
	private FrameLayout mSubmitLayout;
	private LinearLayout mBaoxianLayout;
	private EditText ticketCountChoice;
	/**
	 * Child seats still free on this trip; together with the passenger count it caps childCount.
	 */
	private int childLeaveSeat;
	private Button addContastBtn;
	private CheckBox mCheckBox;
	/**
	 * Number of passengers in the list; the total price is this count times the fare.
	 */
	private int currCount = 1;
	/**
	 * Child tickets chosen by the user, from 0 up to min(childLeaveSeat, passenger count).
	 */
	private int childCount = 0;

	private BusOrderEntity currentOrder;

	private TextView totalPrice;

	private TextView ticketCount;
	private ImageView minus;
	private ImageView plus;
	private AsyncTask<Void, Void, BusTicketEntity> task;
	private List<ContactEntity> contacts;
	/**
	 * Server time in seconds, read in doInBackground and compared against the departure time in
	 * seconds.
	 */
	private long mSeverTime = 0;
	/**
	 * Set only when the departure is not after the server time; onPostExecute uses it to choose
	 * the timeout message.
	 */
	private boolean isTimeOut = false;
	/**
	 * "1" when insurance is checked and "0" when not; stored on the order at submit.
	 */
	private String isSelectedBaoxian = "1";
	/**
	 * True while leaving this screen should discard the shared passenger list; cleared before
	 * moving forward to another action.
	 */
	private boolean isBack;

	@Override
	public int getTitleResourceId() {
		return R.string.bus_tickets_online_order_title;
	}

	@Override
	public NavbarFragment.NavbarStyle getNavbarStyle() {
		return NavbarFragment.NavbarStyle.ChildMenu;
	}

	@Override
	public int getRightButtonResource() {
		return R.drawable.bus_tickets_submitorder_btnshare;
	}

	@Override
	public int getRightActionKey() {
		return 1012;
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
		return inflater.inflate(R.layout.bus_tickets_order_busdata_fragment_layout,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Starts true, so leaving by going back clears the passengers in onDestroy unless a
		// forward action resets the flag.
		isBack = true;
		currentOrder = actionListener.getActionData().getBusDataOrder();
		childLeaveSeat = currentOrder.getBusData().getLeaveChildSeat();
		contacts = actionListener.getActionData().getContact();
		mContactListLayout = (LinearLayout) this.getActivity().findViewById(
				R.id.bus_tickets_contact_list);
		mBaoxianLayout = (LinearLayout) this.getActivity().findViewById(
				R.id.bus_ticket_baoxian);
		mHasContactLayout = (LinearLayout) this.getActivity().findViewById(
				R.id.bus_tickets_hascontact);
		mNoContactLayout = (LinearLayout) this.getActivity().findViewById(
				R.id.bus_tickets_nocontact);
		mSubmitLayout = (FrameLayout) this.getActivity().findViewById(
				R.id.bus_tickets_last_btn);
		addContastBtn = (Button) this.getActivity().findViewById(R.id.bus_tickets_contact_btn);
		addContastBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cleared so the passengers picked so far survive this fragment's onDestroy while
				// the other action runs.
				isBack = false;
				actionListener.doAction(1006);
			}
		});
		mBaoxianLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), BaseAdWeb.class);
				intent.putExtra("URL",
						"http://content.city-portal.example/insurance/insurance.php");
				startActivity(intent);

			}
		});
		mCheckBox = (CheckBox) this.getActivity().findViewById(
				R.id.bus_ticket_check);
		Button contact = (Button) this.getActivity().findViewById(
				R.id.bus_tickets_contact);
		contact.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isBack = false;
				actionListener.doAction(1006);

			}
		});

		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Insurance adds 2.0 per passenger: at a fare of 30 with 3 passengers the total is
				// 3 * 32.0 = 96.0, or 90.0 without it.
				if (isChecked) {
					isSelectedBaoxian = "1";
					totalPrice.setText("￥"
							+ (currCount * (currentOrder.getBusData()
									.getPrice() + 2.0)));

				} else {
					isSelectedBaoxian = "0";
					totalPrice.setText("￥"
							+ (currCount * currentOrder.getBusData().getPrice()));
				}

			}
		});
		ticketCountChoice = (EditText) this.getActivity().findViewById(
				R.id.bus_tickets_choice);
		ticketCountChoice.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.d("tickets", "onchanged-"+s+"start:"+start+"count:"+count);
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				
				Log.d("tickets", "afterchanged-"+s+"start:");
				
				// Empty text is ignored, so the field can be cleared while the user types.
				if(s.length()>0){
					try{
						int count = Integer.parseInt(s.toString());
						// Rejected input is reset to childCount, and that setText fires this
						// watcher again; the new value equals childCount, so the second pass does
						// nothing and the loop ends.
						if(count != childCount){
							if(count < 1 ){
								ticketCountChoice.setText(String.valueOf(childCount));
								ticketCountChoice.clearFocus();
								actionListener
								.showAlert(
										"信息确认",
										"对不起，票数不能小于1张，谢谢");
							}else if(count > Math.min(childLeaveSeat, contacts==null?0:contacts.size())){
								ticketCountChoice.setText(String.valueOf(childCount));
								ticketCountChoice.clearFocus();
								actionListener
								.showAlert(
										"信息确认",
										"对不起，当前车次余票数已不足，谢谢");
							}else{
								childCount = count;
								// Passes false so the field is not rewritten from inside its own
								// watcher.
								bindingTicketCount(false);
							}
						}
					}catch(Exception ex){
						// Text that is not an integer is only logged, and childCount keeps its old
						// value.
						Log.d("tickets", ex.getLocalizedMessage(),ex);
					}
					
				}
				
			}
		});
		totalPrice = (TextView) this.getActivity().findViewById(
				R.id.bus_tickets_totalprice);
		ticketCount = (TextView) this.getActivity().findViewById(
				R.id.bus_ticket_order_childcount);
		TextView busStation = (TextView) this.getActivity().findViewById(
				R.id.bus_tickets_stations);
		busStation.setText(currentOrder.getBusData().getFromStation() + " - "
				+ currentOrder.getBusData().getToStation());
		TextView datetime = (TextView) this.getActivity().findViewById(
				R.id.bus_tickets_datetime);

		datetime.setText(CalendarUtil.getDayString(actionListener
				.getActionData().getCurrentCalendar(), "yyyy-MM-dd")
				+ "  "
				+ currentOrder.getBusData().getStartTime());
		TextView busNumber = (TextView) this.getActivity().findViewById(
				R.id.bus_tickets_busnumber);
		busNumber.setText(currentOrder.getBusData().getBusNumber());
		TextView price = (TextView) this.getActivity().findViewById(
				R.id.bus_tickets_price);
		price.setText("￥" + currentOrder.getBusData().getPrice());
		plus = (ImageView) this.getActivity().findViewById(
				R.id.bus_tickets_plus);
		minus = (ImageView) this.getActivity().findViewById(
				R.id.bus_tickets_minus);
		plus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same upper bound as the text watcher, so the buttons and typed input agree.
				if (childCount >= Math.min(childLeaveSeat, contacts.size())) {
					actionListener
							.showAlert(
									"信息确认",
									"对不起，当前车次余票数已不足，谢谢");

				} else {
					childCount++;
					bindingTicketCount(true);
				}

			}
		});
		minus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (childCount <= 0) {
					actionListener
							.showAlert(
									"信息确认",
									"对不起，票数不能小于1张，谢谢");
				} else {
					childCount--;
					bindingTicketCount(true);
				}

			}
		});
		// Sets the initial field text and the enabled state of plus and minus before any contacts
		// are shown.
		bindingTicketCount(true);
		submit = (Button) getActivity().findViewById(R.id.bus_tickets_submit);
		BusTicketEntity currentTicket = currentOrder.getBusTicket();
		// An order that already has a ticket is only displayed: passengers come from the order and
		// every input stays disabled.
		if (currentTicket != null) {
			submit.setEnabled(false);
			contacts = currentOrder.getContactEntity();
			ticketCountChoice.setText(currentTicket.getChildCount());
			mCheckBox.setChecked(currentTicket.getIsinsurance().equals("1"));
			totalPrice.setText("￥" + currentTicket.getTotalPrice());
			buildContactList();
			submit.setEnabled(false);
			plus.setEnabled(false);
			minus.setEnabled(false);
			addContastBtn.setEnabled(false);
			mCheckBox.setEnabled(false);

		} else {
			buildContactList();
			submit.setEnabled(true);
			submit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Copies the shared passenger list, so later edits to that list do not change
					// what is sent.
					currentOrder.setContactEntitys(new ArrayList<ContactEntity>(actionListener.getActionData().getContact()));
					currentOrder.setChildCount(childCount);
					currentOrder.setIsSelectBaoxian(isSelectedBaoxian);
					// Controls stay locked while the request runs, so a second tap cannot place
					// the order twice; onPostExecute unlocks them on failure.
					submit.setEnabled(false);
					plus.setEnabled(false);
					minus.setEnabled(false);
					addContastBtn.setEnabled(false);
					mCheckBox.setEnabled(false);
					doOrder();
				}
			});
		}

	}

	private void buildContactList() {
		// With no passengers, the empty-state layout replaces the list and the submit area is
		// hidden.
		if (contacts == null || contacts.size() == 0) {
			mHasContactLayout.setVisibility(View.GONE);
			mNoContactLayout.setVisibility(View.VISIBLE);
			mSubmitLayout.setVisibility(View.GONE);
		} else {
			mHasContactLayout.setVisibility(View.VISIBLE);
			mNoContactLayout.setVisibility(View.GONE);
			mSubmitLayout.setVisibility(View.VISIBLE);
			// Clears the rows first, because this method runs again after every delete.
			mContactListLayout.removeAllViews();
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			for (final ContactEntity contact : contacts) {
				View view = LayoutInflater.from(getActivity()).inflate(
						R.layout.bus_tickets_contact_layout, null);
				TextView username = (TextView) view
						.findViewById(R.id.bus_tickets_name_add);
				TextView personid = (TextView) view
						.findViewById(R.id.bus_tickets_personid_add);
				TextView phone = (TextView) view
						.findViewById(R.id.bus_tickets_phone_add);
				ImageView delBtn = (ImageView) view
						.findViewById(R.id.bus_ticket_contact_del);
				username.setText(contact.getName());
				personid.setText(contact.getPersonId());
				phone.setText(contact.getPhoneNubmer());
				delBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// A delete removes the passenger from both this list and the shared one,
						// clamps childCount to the remaining count, and then rebuilds the rows.
						contacts.remove(contact);
						actionListener.getActionData().getContact().remove(contact);
						childCount = Math.min(childCount, contacts.size());
						buildContactList();
						
					}
				});
				// Converts 5 dp to pixels, so each row after the first is spaced the same on any
				// screen density.
				params.topMargin = DensityUtil.dip2px(this.getActivity(), 5.0F);
				mContactListLayout.addView(view, params);

			}
			currCount = contacts.size();
			// The label shows passengers capped by free child seats: 4 passengers and 2 seats give
			// "2张".
			ticketCount.setText(String
					.valueOf(Math.min(currCount, childLeaveSeat))
					+ "张");
			// Recomputes the total for the new passenger count, using the same fare rule as the
			// checkbox listener.
			if (mCheckBox.isChecked()) {
				isSelectedBaoxian = "1";
				totalPrice.setText("￥"
						+ currCount
						* (currentOrder.getBusData().getPrice() + 2.0));
			} else {
				isSelectedBaoxian = "0";
				totalPrice.setText("￥"
						+ currCount * currentOrder.getBusData().getPrice());
			}
			ticketCountChoice.setText(String.valueOf(childCount));
			ticketCountChoice.clearFocus();
		}
	}

	@Override
	public void onDestroy() {
		// Cancels only a task that is still running; onPostExecute also checks isCancelled before
		// touching any views.
		if (task != null) {
			if (task.getStatus() == AsyncTask.Status.RUNNING) {
				task.cancel(true);
			}
		}
		// Only a back exit reaches this with isBack true; forward actions and a successful order
		// set it false first.
		if(isBack){
			actionListener.getActionData().setContact(null);
		}
		super.onDestroy();
	}

	private void doOrder() {
		// Keeps the child count from the moment of submit, so the request and its check string use
		// the same value.
		final int orderChildCount = childCount;
		task = new AsyncTask<Void, Void, BusTicketEntity>() {

			@Override
			protected void onPostExecute(BusTicketEntity result) {
				if (!isCancelled()) {
					if (result == null) {
						// A timed-out order leaves the controls disabled, since this trip can no
						// longer be booked.
						if(isTimeOut){
							actionListener
							.showAlert(
									"在线订票",
									"该笔订单已经超时，请返回上一个页面重新选择班次");
						}else{
							actionListener.showAlert("在线订票",
									"对不起，你的订票没有成功，请稍后再试。");
							submit.setEnabled(true);
							plus.setEnabled(true);
							minus.setEnabled(true);
							addContastBtn.setEnabled(true);
							mCheckBox.setEnabled(true);
						}
					} else {
						if (result.getErrorMessage() == null) {
							// On success the ticket is stored on the order before the next action
							// runs, and the passengers are kept.
							isBack = false;
							currentOrder.setBusTicket(result);
							actionListener
									.doAction(2001);
						} else {
							actionListener
									.showAlert("在线订票", result.getErrorMessage());
							submit.setEnabled(true);
							plus.setEnabled(true);
							minus.setEnabled(true);
							addContastBtn.setEnabled(true);
							mCheckBox.setEnabled(true);

						}
					}

				}
			}

			@Override
			protected void onCancelled() {
				Log.d("tickets", "do order be canceller");
			}

			@Override
			protected BusTicketEntity doInBackground(Void... params) {
				DoActionData data = actionListener.getActionData();

				// If the time request fails, json stays empty, parsing it throws, and the catch
				// below returns null.
				String json = "";
				try {
					json = HttpClientUtil
							.executeGet(
									"http://content.city-portal.example/coach/help/getinterval",
									null);
				} catch (IOException e) {
					e.printStackTrace();
				}
				BusTicketEntity result = null;
				try {
					JSONObject object = new JSONObject(json);
					JSONObject jsonData = object.getJSONObject("data");
					mSeverTime = jsonData.getLong("time");
					Calendar calDate = Calendar.getInstance();
					// clear() zeroes the seconds and milliseconds, so the departure time is an
					// exact minute.
					calDate.clear();
					String day = CalendarUtil.getDayString(data
							.getCurrentCalendar(), "yyyyMMdd");
					// The "yyyyMMdd" string is split into year, month and day, with the month
					// lowered by one because Calendar months start at 0; a start time of "08:30"
					// gives hour 8 and minute 30.
					calDate.set(Integer.parseInt(day.substring(0, 4)),
							Integer.parseInt(day.substring(4, 6)) - 1,
							Integer.parseInt(day.substring(6)),
							Integer.parseInt(currentOrder.getBusData()
									.getStartTime().split(":")[0]),
							Integer.parseInt(currentOrder.getBusData()
									.getStartTime().split(":")[1]));
					// Milliseconds are divided by 1000 to match the server time in seconds.
					long starttime = calDate.getTimeInMillis() / 1000;
					// Booking is attempted only while the departure is still after the server
					// time; otherwise the timeout path is taken.
					if (starttime > mSeverTime) {
						// 班次号
						String busNumber = currentOrder.getBusData().getBusNumber();
						// 到站代码
						String busCode = currentOrder.getBusData()
								.getToStationCode();
						// 订票张数
						String ticketCount = String.valueOf(currentOrder
								.getTicketCount());
						// 是否是加保险
						String isBaoXian = currentOrder.getIsSelectBaoxian();
						List<ContactEntity> contacts = currentOrder
								.getContactEntity();
						StringBuilder info = new StringBuilder();
						StringBuilder phones = new StringBuilder();
						StringBuilder ids = new StringBuilder();
						StringBuilder names = new StringBuilder();
						// Passenger segments are joined with "*", and names, ids and phones with
						// ";": two passengers A and B give names "A;B".
						for (int i = 0; i < contacts.size(); i++) {
							if (i != 0) {
								info.append("*");
								names.append(";");
								ids.append(";");
								phones.append(";");
							}
							info.append("0|" + contacts.get(i).getName()
									+ "|01|" + contacts.get(i).getPersonId()
									+ "|" + contacts.get(i).getPhoneNubmer());
							names.append(contacts.get(i).getName());
							ids.append(contacts.get(i).getPersonId());
							phones.append(contacts.get(i).getPhoneNubmer());

						}
						String buytype = "0";
						String linename = "018";
						String pubDate = day;
						String isSchool = "0";// 是否是学生
						// The check string is the encrypted concatenation of the same values sent
						// below, in this order, so any change to one of those values also changes
						// it.
						String validateStr = AESTool.Encrypt(day + busNumber
								+ busCode + ticketCount + buytype + linename
								+ isSchool + info + orderChildCount);
						String json2 = data.getTicketBuyService().orderTickets(
								pubDate, busNumber, busCode, ticketCount,
								buytype, linename, "", "", "", "", isSchool,
								info.toString(), orderChildCount + "", "", "",
								validateStr);
						result = BusTicketEntity.convertToEntity(json2);
						// The ticket is filled in and recorded through the order service only when
						// booking returned no error.
						if (result != null && result.getErrorMessage() == null) {
							result.setSubmitTime(Calendar.getInstance());
							result.setPhoneNumber(phones.toString());
							result.setIdNumber(ids.toString());
							result.setUserName(names.toString());
							result.setIsinsurance(currentOrder.getIsSelectBaoxian());
							result.setStatus(BusTicketEntity.TicketStatus.Submit);

							String error = data.getOrderService().postOrder(
									result, data.getUserId());
							// A failure to record the order becomes the ticket's error message, so
							// onPostExecute shows it and re-enables the controls.
							if (error != null) {
								result.setErrorMessage(error);
							}
						}
					} else {
						isTimeOut = true;
						result = null;
					}

				} catch (Exception e) {
					Log.e("tickets", String.valueOf(e.getLocalizedMessage()), e);
					// Any parse or service failure returns null; isTimeOut stays false on this
					// path, so the user gets the generic failure message.
					result = null;
				}

				return result;
			}
		};
		task.execute();
	}
	private void bindingTicketCount(boolean changeInput){
		// The text watcher passes false because the field already holds the new value.
		if(changeInput){
		ticketCountChoice.setText(String.valueOf(childCount));
		ticketCountChoice.clearFocus();
		}
		// Minus is enabled only above 0, and plus only below min(childLeaveSeat, passengers); with
		// 0 passengers both end up disabled.
		if (childCount <= 0) {
			minus.setEnabled(false);
		}else{
			minus.setEnabled(true);
		}
		if (childCount >= Math.min(childLeaveSeat, contacts==null?0:contacts.size())) {
			plus.setEnabled(false);
		}else{
			plus.setEnabled(true);
		}
	}

}
