/*
 * Shows the bus ticket order's route and amount, loads the payment promotions ("actions") offered
 * for it, and lets the user tick one to see the discounted sum before going on to payment.
 * onActivityCreated reads the current ticket from the shared action data and starts
 * GetPayActionTask. The task's result fills the list, or, if it is empty, skips straight to
 * payment. The choose listener keeps currentActionId and the ticket's action price in step with
 * the user's choice. The next button runs BindActionTask with that id, and on success
 * doAction(1013) moves on. Constant.isHasAction carries the "no actions" outcome across to the
 * next visit of this page.
 */
package com.prilerex.sztv.busticket.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.busticket.data.BusTicketEntity;
import com.prilerex.sztv.common.model.BaseDataModel;
import com.prilerex.sztv.disclosure.http.BaseTask;
import com.prilerex.sztv.movieticket.adapter.TicketPayActionAdapter;
import com.prilerex.sztv.movieticket.http.MovieRestService;
import com.prilerex.sztv.movieticket.model.PayActionModel;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.DensityUtil;
import com.prilerex.sztv.util.DialogHelper;

import java.math.BigDecimal;
import java.util.List;

import org.json.JSONObject;

public class OrderActionFragment extends BaseContentFragment implements View.OnClickListener{

	/**
	 * Filled by GetPayActionTask and indexed by list position in the choose listener, so adapter
	 * rows must match this list's order.
	 */
	private List<PayActionModel> actionModel;
	private String orderNum;
	private double orderMoney;
	private String orderName;
	private TextView tv_orderName;
	private TextView tv_orderDetail;
	private TextView tv_paySum;
	/**
	 * Holds "0" while no action is ticked; this value is sent as-is when binding.
	 */
	private String currentActionId = "0";
	private ListView lv_action;
	private TicketPayActionAdapter adapter;
	private GetPayActionTask task;
	@Override
	public int getTitleResourceId() {
		return R.string.bus_tickets_online_order_action_title;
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
		return inflater.inflate(R.layout.bus_pay_action_layout, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		// The flag is false only after a load found no actions and went straight on to payment.
		// Coming back to this page then goes back once more and sets the flag to true again.
		if(!Constant.isHasAction){
			actionListener.doAction(-1);
			Constant.isHasAction = !Constant.isHasAction;
		}else{
			lv_action = (ListView) getActivity().findViewById(R.id.action_list);
			TextView footview = new TextView(getActivity());
			footview.setText("注：部分优惠选择会对支付方式有严格限制，且不能与余额同时使用");
			footview.setTextColor(getResources().getColor(R.color.orange));
			footview.setTextSize(14);
			footview.setPadding(0, DensityUtil.dip2px(getActivity(), 5), 0, DensityUtil.dip2px(getActivity(), 5));
			lv_action.addFooterView(footview);
			tv_orderName = (TextView) getActivity().findViewById(R.id.tv_order_name);
			tv_orderDetail = (TextView) getActivity().findViewById(R.id.tv_order_detail);
			tv_paySum = (TextView) getActivity().findViewById(R.id.tv_pay_money_sum);
			
			BusTicketEntity currentTicket = actionListener.getActionData().getBusDataOrder().getBusTicket();
			getActivity().findViewById(R.id.btn_pay_next).setOnClickListener(this);
			orderNum = currentTicket.getTicketNumber();
			// Adds 2 per contact when the ticket is insured: a total of "30" with 3 contacts and
			// insurance "1" gives 30 + 6 = 36.0.
			orderMoney = Double.parseDouble(currentTicket.getTotalPrice()) + (currentTicket.getIsinsurance().equals("1")?currentTicket.getContactEntity().size()*2:0);
			orderName = currentTicket.getFromStation() + " - " + currentTicket.getToStation();;
			tv_orderName.setText(currentTicket.getFromStation() + " - " + currentTicket.getToStation());
			tv_orderDetail.setText(orderMoney + "元");
			tv_paySum.setText(orderMoney + "元");
			// The adapter starts empty; rows arrive only when the load task succeeds.
			adapter = new TicketPayActionAdapter(getActivity(), listener);
			lv_action.setAdapter(adapter);
			task = new GetPayActionTask("正在加载数据...", getActivity());
			task.execute();
		}
	}
	
	@Override
	public void onDestroy() {
		// Stops a load still in flight so its callbacks do not touch views of a destroyed
		// fragment.
		if (task != null
				&& task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
		super.onDestroy();
	}

	private TicketPayActionAdapter.ActionChooseListener listener = new TicketPayActionAdapter.ActionChooseListener() {
		
		@Override
		public void onChoose(int position,boolean isCheck) {
			// Ticking sets the chosen id and discount, and unticking resets both to "0" and 0. The
			// discount is also written onto the shared ticket so later pages see it.
			if(isCheck){
				currentActionId = actionModel.get(position).getId();
				double discount = actionModel.get(position).getDiscount();
				// BigDecimal subtraction keeps the shown sum in decimal terms: 36.0 minus a 5.0
				// discount displays "31.0元".
				BigDecimal orderAmount = BigDecimal.valueOf(orderMoney);
				BigDecimal discountAmount = BigDecimal.valueOf(discount);
				tv_orderDetail.setText(orderMoney+"元-" + discount +"元（活动）");
				tv_paySum.setText( orderAmount.subtract(discountAmount) + "元");
				actionListener.getActionData().getBusDataOrder().getBusTicket().setActionPrice(discount);
			}else{
				currentActionId = "0";
				tv_orderDetail.setText(orderMoney + "元");
				tv_paySum.setText(orderMoney + "元");
				actionListener.getActionData().getBusDataOrder().getBusTicket().setActionPrice(0);
			}
		}
	};
	
	public class GetPayActionTask extends BaseTask {

		public GetPayActionTask(String preDialogMessage, Context context) {
			super(preDialogMessage, context);
		}

		@Override
		public String getData() throws Exception {
			String errorString = null;
			// The order number is sent with a "4" prefix. Returning null means the list was
			// stored; any null response, non-"0" error code or missing data yields the error text.
			BaseDataModel<List<PayActionModel>> data = MovieRestService.getPayAction("4"+orderNum);
			if(data != null && data.getErrorCode().equals("0") && data.getData() != null){
				actionModel = data.getData();
			}else{
				errorString = "获取活动失败，请重试";
			}
			return errorString;
		}

		@Override
		public void onStateError(String resString) {
		}

		@Override
		public void doSucess() {
			// No actions means nothing to choose, so the flag is cleared and payment opens at
			// once.
			if(actionModel.size() == 0){
				Constant.isHasAction = false;
				gotoPayPage();
			}else{
				Constant.isHasAction = true;
				adapter.setData(actionModel);
			}
		}

		@Override
		public void doFail() {
			DialogHelper.showToast(getActivity(), "获取活动失败，请重试");
		}
	}
	public class BindActionTask extends BaseTask {

		public BindActionTask(String preDialogMessage, Context context) {
			super(preDialogMessage, context);
		}

		@Override
		public String getData() throws Exception {
			String errorString = null;
			// Binding is sent even when currentActionId is "0". Only a non-empty response whose
			// errorCode is 0 counts as success; anything else returns the error text.
			String result = MovieRestService.bindAction("4"+orderNum, currentActionId);
			if(!TextUtils.isEmpty(result)){
				JSONObject json = new JSONObject(result);
				if(json.getInt("errorCode") == 0){
					return errorString;
				}
			}
			errorString = "参加活动失败，请重试";
			return errorString;
		}

		@Override
		public void onStateError(String resString) {
		}

		@Override
		public void doSucess() {
			gotoPayPage();
		}

		@Override
		public void doFail() {
			DialogHelper.showToast(getActivity(), "参加活动失败，请重试");
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pay_next:
			// Each press starts a new bind task, and payment opens only after the bind succeeds.
			new BindActionTask("请稍等...", getActivity()).execute();
			break;

		default:
			break;
		}
	}
	private void gotoPayPage(){
		// 1013 is the action code handed to the host listener to open the payment step.
		actionListener.doAction(1013);
	}

}
