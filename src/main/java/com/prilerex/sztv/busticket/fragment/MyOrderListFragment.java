/*
 * Shows the logged-in user's bus ticket orders in a list, filtered by the ListContentType fixed at
 * construction. Half a second after the activity is created, loadData runs a background task that
 * takes the order list from the shared action data, or fetches it from the order service. The task
 * asks the ticket service for the current status of orders that need it, writes changed statuses
 * back, and filters the result into myOrders, which the adapter draws. A swipe on a deletable row
 * sets that order's selected flag, and the adapter then shows its delete button; confirming the
 * alert removes the order locally and then on the server. Tapping a row hands the order to another
 * screen through an action key chosen by its status.
 */
package com.prilerex.sztv.busticket.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.busticket.data.BusOrderEntity;
import com.prilerex.sztv.busticket.data.BusTicketEntity;
import com.prilerex.sztv.busticket.data.BusTicketEntity.TicketStatus;
import com.prilerex.sztv.busticket.utils.AESTool;
import com.prilerex.sztv.busticket.webservices.OrderServer;
import com.prilerex.sztv.busticket.webservices.TicketBuy;
import com.prilerex.sztv.busticket.widgets.TouchListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单列表
 */
@SuppressLint("ValidFragment")
public class MyOrderListFragment extends BaseContentFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	
	/**
	 * Shown in place of the list when a successful load leaves no orders.
	 */
	private ImageView emptyView;
	
	/**
	 * 我的订票列表内容
	 */
	public enum ListContentType {
		ShowAll,	// 显示全部
		OnlySubmit,	// 只显示未付款的
		OnlyTicketed	// 只显示已经出票的
	}

	/**
	 * Kept so that onDestroy can cancel the load while it is still running.
	 */
	private AsyncTask<Void, Void, Boolean> task;

	/**
	 * Posts the delayed first load; onDestroy clears it so loadData never starts after the
	 * fragment is destroyed.
	 */
	private Handler handler;

	/**
	 * The type decides which statuses loadData keeps; no setter exists, so it is fixed for the
	 * fragment's life.
	 */
	public MyOrderListFragment(ListContentType type) {
		this.type = type;
	}

	/**
	 * The same list instance backs OnMyOrderAdapter, so changing it and then calling
	 * notifyDataSetChanged redraws the rows; setSelected and onClick index into it.
	 */
	private List<BusTicketEntity> myOrders;
	private ListContentType type;
	private TouchListView list;
	private OnMyOrderAdapter myAdapter;
	/**
	 * Added as the list header, which shifts every adapter position by one in onItemClick.
	 */
	private View headView;
	private View footerView;

	public ListContentType getType() {
		return type;
	}

	@Override
	public int getTitleResourceId() {
		return R.string.bus_tickets_myorder_title;
	}

	@Override
	public NavbarFragment.NavbarStyle getNavbarStyle() {
		return NavbarFragment.NavbarStyle.ChildTransparentMenu;
	}

	@Override
	public boolean needLogin() {
		return true;
	}

	@Override
	public boolean hideTabbar() {
		return false;
	}
	
	@Override
	public int getRightButtonResource() {
		return R.drawable.bus_tickets_myorder_contact;
	}
	
	@Override
	public int getRightActionKey() {
		return 2004;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent because they are attached later with addHeaderView and
		// addFooterView in onActivityCreated.
		headView = inflater.inflate(R.layout.bus_tickets_myorder_list_head,
				null);
		footerView = inflater.inflate(R.layout.bus_tickets_myorder_list_footer,
				null);
		return inflater.inflate(R.layout.bus_tickets_myorder_list_fragment_layout,
				container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Looked up through the activity, not this fragment's root view, so these ids must be
		// unique in the activity's layout.
		emptyView=(ImageView) getActivity().findViewById(R.id.bus_tickets_myorder_empty);
		myOrders = new ArrayList<BusTicketEntity>();
		list = (TouchListView) getActivity().findViewById(android.R.id.list);
		list.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
		list.setTouchDeleteListener(new TouchListView.TouchDeleteListener() {

			@Override
			public void filerDelete(float x, float y) {
				// With no child rows there is nothing the gesture could hit.
				if (list.getChildCount() == 0) {
					return;
				}
				// Converts the touch point to a child index, e.g. adapter position 5 with first
				// visible position 3 is child 2; a point on no row gives INVALID_POSITION,
				// getChildAt then returns null, and the null check stops there.
				int pointToPosition = list.pointToPosition((int) x, (int) y);
				int firstVisiblePostion = list.getFirstVisiblePosition();
				View v = list
						.getChildAt(pointToPosition - firstVisiblePostion);
				ViewHolder tag = v == null ? null : (ViewHolder) v.getTag();
				if (tag == null || !tag.canDelete) {
					return;
				}
				
				// A visible delete button means this row is already selected, so the gesture
				// clears the selection; otherwise this row becomes the only selected one, using
				// the holder's myOrders index.
				if (tag.delete.getVisibility() == View.VISIBLE) {
					setSelected(-1);
				} else {
					setSelected(tag.position);
				}
				myAdapter.notifyDataSetChanged();
			}

			@Override
			public void removeDeleteStatus() {
				setSelected(-1);
				myAdapter.notifyDataSetChanged();
			}
		});
		list.addHeaderView(headView);
		list.addFooterView(footerView);
		myAdapter = new OnMyOrderAdapter(getActivity(),
				R.layout.bus_tickets_myorder_list_item, myOrders);
		list.setAdapter(myAdapter);
		list.setOnItemClickListener(this);

		handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				loadData();
			}
		}, 500);

	}

	/**
	 * Clears every order's selected flag first, so at most one delete button is shown; -1 only
	 * clears, and any other value must be a valid myOrders index.
	 */
	private void setSelected(int position) {
		for (BusTicketEntity busTicketEntity : myOrders) {
			busTicketEntity.setSelected(false);
		}
		if (position >= 0) {
			myOrders.get(position).setSelected(true);
		}
	}

	@Override
	public void onDestroy() {
		if (handler != null) {
			// A null token removes every pending post, including the delayed loadData.
			handler.removeCallbacksAndMessages(null);
		}
		// 终止异步线程
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			// With cancel(true), onCancelled runs instead of onPostExecute, so the waiting cursor
			// is still hidden.
			task.cancel(true);
		}
		super.onDestroy();
	}

	private void loadData() {
		task = new AsyncTask<Void, Void, Boolean>() {

			// Filled only on the background thread and copied into myOrders in onPostExecute on
			// the main thread.
			private final List<BusTicketEntity> loaded = new ArrayList<BusTicketEntity>();

			@Override
			protected void onPreExecute() {
				actionListener.showWaitingCursor();
			}

			@Override
			protected void onCancelled() {
				Log.d("tickets",
						"get my order list is cancelled");
				actionListener.hideWaitingCursor();
			}

			@Override
			protected void onPostExecute(Boolean result) {
				actionListener.hideWaitingCursor();
				// A cancel that arrives after the work has finished leaves the list untouched.
				if (isCancelled())
					return;
				if (result) {
					// Appends to whatever myOrders already holds.
					myOrders.addAll(loaded);
					// Only ShowAll clears the selected flags before drawing, so no delete button
					// appears on the first draw.
					if (type == ListContentType.ShowAll)
						setSelected(-1);
					// Runs only on success; when the load fails, neither the list nor emptyView
					// changes visibility.
					if (myOrders.isEmpty()) {
						list.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					} else {
						myAdapter.notifyDataSetChanged();
						list.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
					}
				}
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				int timeout = getResources().getInteger(R.integer.bus_tickets_ticket_timeout);
				DoActionData actionData = actionListener.getActionData();
				TicketBuy buyService = actionData.getTicketBuyService();
				OrderServer orderServer = actionData.getOrderService();
				String userid = actionData.getUserId();
				// A list already held in the action data is used as is; the order service is asked
				// only when it is null.
				List<BusTicketEntity> lists = actionData.getBusTicketList();
				if (lists == null)
					lists = orderServer.getOrderList(userid, timeout);		// 获得订票列表
				// A null list makes the task return false, leaving the screen unchanged.
				if (!isCancelled() && lists != null) {
					// Set by the first empty response; later orders are skipped, but the list is
					// still filtered and returned.
					boolean serverDisconnect = false;
					// 同步远程订单状态
					for (BusTicketEntity busTicketEntity : lists) {
						if (serverDisconnect)
							break;
						if (!busTicketEntity.needRefreshStatus()) { // 不需要同步状态
							continue;
						}
						Log.d("tickets", "向订票服务器要求更新订单状态");
						String ticketNumber = busTicketEntity.getTicketNumber(); // 获取订单号
						try {
							// The order number is sent both plain and encrypted by AESTool.
							String response = buyService.queryOrderStatus(ticketNumber, AESTool.Encrypt(ticketNumber));
							// A non-empty response is applied by syncStatus, and any change is
							// written back as the ordinal of TicketStatus, so reordering that enum
							// changes the stored values.
							if (!isCancelled() && response.length() > 0) {
								// 同步票态
								if (BusTicketEntity.syncStatus(response, busTicketEntity)) {
									// 更新订单状态
									orderServer.updateOrderStatus(ticketNumber,
											String.valueOf(busTicketEntity.getStatus().ordinal()));
								}
								// Cancelling in the middle of the loop returns false, so nothing
								// is loaded.
								if (isCancelled()) {
									return false;
								}
							} else {
								// 已取消或票务服务器无响应，停止同步
								serverDisconnect = true;
							}
						} catch (Exception e) {
							// A failure for one order is printed and the loop moves on to the next
							// order.
							e.printStackTrace();
						}
					}
					// OnlySubmit keeps Submit, OnlyTicketed keeps Ticketed, and ShowAll drops only
					// Cancel; e.g. Submit, Payed and Cancel under ShowAll keep the first two.
					if (!isCancelled()) {
						if( type==ListContentType.OnlySubmit ){
							for (BusTicketEntity temp : lists) {
								if(temp.getStatus()==TicketStatus.Submit){
									loaded.add(temp);
								}
							}
						}else if(type==ListContentType.OnlyTicketed){
							for (BusTicketEntity temp : lists) {
								if(temp.getStatus()==TicketStatus.Ticketed){
									loaded.add(temp);
								}
							}
						}else{
							for (BusTicketEntity temp : lists) {
								if(temp.getStatus()!=TicketStatus.Cancel){
									loaded.add(temp);
								}
							}
						}
					}
					// If the task was cancelled just before filtering, loaded stays empty, and
					// onPostExecute is skipped anyway.
					return true;
				}
				return false;
				
			}
		};
		task.execute();
	}

	/**
	 * Stored as each row's tag; filerDelete reads canDelete and position from it as well.
	 */
	final class ViewHolder {
		ImageView cell;
		ImageView flag;
		ImageView status;
		TextView stationsView;
		TextView fromView;
		TextView datetimeView;
		TextView priceView;
		LinearLayout listItem;
		Button delete;
		/**
		 * Set by getView: false for Submit and Payed, true for every other status.
		 */
		boolean canDelete;
		/**
		 * Index into myOrders, without the header offset.
		 */
		int position;
	}

	final class OnMyOrderAdapter extends ArrayAdapter<BusTicketEntity> {

		public OnMyOrderAdapter(Context context, int textViewResourceId,
				List<BusTicketEntity> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public boolean isEnabled(int position) {
			BusTicketEntity bt = getItem(position);
			// Rows with status Cancel cannot be clicked.
			return bt.getStatus()!=TicketStatus.Cancel;	// 不能选择已取消的
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder viewHolder;
			// A recycled row is reused only if it already carries a holder.
			if (convertView != null && convertView.getTag() != null) {
				viewHolder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.bus_tickets_myorder_list_item, null);
				viewHolder = new ViewHolder();
				
				viewHolder.cell = (ImageView) convertView
						.findViewById(R.id.bus_tickets_cell_img);
				viewHolder.flag = (ImageView) convertView
						.findViewById(R.id.bus_tickets_flag);
				viewHolder.status = (ImageView) convertView
						.findViewById(R.id.bus_tickets_status);
				viewHolder.stationsView = (TextView) convertView
						.findViewById(R.id.bus_tickets_stations);
				viewHolder.fromView = (TextView) convertView
						.findViewById(R.id.bus_tickets_busnumber);
				viewHolder.datetimeView = (TextView) convertView
						.findViewById(R.id.bus_tickets_datetime);
				viewHolder.priceView = (TextView) convertView
						.findViewById(R.id.bus_tickets_price);
				viewHolder.listItem = (LinearLayout) convertView
						.findViewById(R.id.bus_tickets_myorder_list_item);
				viewHolder.delete = (Button) convertView
						.findViewById(R.id.but_tickets_myorder_delete);
				
				convertView.setTag(viewHolder);
			}
			
			BusTicketEntity entity = getItem(position);
			viewHolder.position = position;
			switch (entity.getStatus()) {
			// 未付款
			case Submit:
				viewHolder.cell
						.setImageResource(R.drawable.bus_tickets_myorders_cell_unpaidbg);
				viewHolder.flag
						.setImageResource(R.drawable.bus_tickets_myorders_cell_unpaidsign);
				viewHolder.status
						.setImageResource(R.drawable.bus_tickets_myorders_cell_unpaidtxt);
				viewHolder.canDelete = false;
				break;
			// 已付款
			case Payed:
				viewHolder.cell
						.setImageResource(R.drawable.bus_tickets_myorders_cell_greenbg);
				viewHolder.flag
						.setImageResource(R.drawable.bus_tickets_myorders_cell_greensign);
				viewHolder.status
						.setImageResource(R.drawable.bus_tickets_myorders_cell_greentxt);
				viewHolder.canDelete = false;
				break;
			// 已取货
			case Ticketed:
				viewHolder.cell
						.setImageResource(R.drawable.bus_tickets_myorders_cell_fetchedbg);
				viewHolder.flag
						.setImageResource(R.drawable.bus_tickets_myorders_cell_fetchedsign);
				viewHolder.status
						.setImageResource(R.drawable.bus_tickets_myorders_cell_fetchedtxt);
				viewHolder.canDelete = true;
				break;
			// Covers Cancel and any status not listed above.
			default:
				viewHolder.cell
						.setImageResource(R.drawable.bus_tickets_myorders_cell_cancelledbg);
				viewHolder.flag
						.setImageResource(R.drawable.bus_tickets_myorders_cell_cancelledsign);
				viewHolder.status
						.setImageResource(R.drawable.bus_tickets_myorders_cell_cancelledtxt);
				viewHolder.canDelete = true;
				break;
			}
			viewHolder.stationsView.setText(entity.getFromStation() + "-"
					+ entity.getToStation());
			viewHolder.fromView.setText("班次 " + entity.getBusNumber());
			viewHolder.datetimeView.setText(entity.getDay() + "  "
					+ entity.getTime());
			// E.g. total "50.0" with getIsinsurance "1" and three contact entries gives 50.0 + 3*2
			// = 56.0; any other flag value adds nothing.
			double pricedouble = Double.parseDouble(entity.getTotalPrice())+ (entity.getIsinsurance().equals("1")?entity.getContactEntity().size()*2:0);
			viewHolder.priceView
					.setText("￥ " + pricedouble);
			// The selected flag alone controls the delete button, so the swipe handlers only
			// change flags and redraw.
			if(entity.isSelected()){
				viewHolder.delete.setVisibility(View.VISIBLE);
			}else{
				viewHolder.delete.setVisibility(View.GONE);
			}
			// The row index is stored under the button's own id and read back in onClick.
			viewHolder.delete.setTag(R.id.but_tickets_myorder_delete, position);
			viewHolder.delete.setOnClickListener(MyOrderListFragment.this);
			
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 减去header
		position -= 1;
		if (position >= myOrders.size() || position < 0)
			return;
		BusTicketEntity busTicketEntity = myOrders.get(position);
		if (busTicketEntity == null)
			return;
		// Submit sends action 2001 and Payed or Ticketed send 2002, each with a new BusOrderEntity
		// wrapping the ticket; Cancel does nothing.
		switch (busTicketEntity.getStatus()) {
		// 未付款
		case Submit:
			BusOrderEntity order = new BusOrderEntity(null);
			order.setBusTicket(busTicketEntity);
			actionListener.getActionData().setBusDataOrder(order);
			actionListener.doAction(2001);
			break;
		// 已付款
		case Payed:
		// 已取货
		case Ticketed:
			order = new BusOrderEntity(null);
			order.setBusTicket(busTicketEntity);
			actionListener.getActionData().setBusDataOrder(order);
			actionListener.doAction(2002);
			break;
		case Cancel:
			break;
		default:
			break;
		}
	}
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.but_tickets_myorder_delete){
			final int position = (Integer)v.getTag(R.id.but_tickets_myorder_delete);
			// The order is deleted only after the user confirms; declining clears the selection,
			// which hides the button.
			actionListener.showAlert("提示", "你确认要删除当前订单吗？", new com.prilerex.sztv.busticket.fragment.AlertFragment.DialogClickListener() {
				
				@Override
				public void doPositiveClick() {
					
					deleteTicket(position);
				}
				
				@Override
				public void doNegativeClick() {
					setSelected(-1);
					myAdapter.notifyDataSetChanged();
				}
			});
		}
		
	}
	
	private void deleteTicket(int position){
		// The entity is held before removal so the background task still has its ticket number.
		final BusTicketEntity busticketEntity=myOrders.get(position);
		// The row disappears at once; the server delete runs afterwards, and onPostExecute only
		// clears the selection.
		myOrders.remove(busticketEntity);
		myAdapter.notifyDataSetChanged();
		AsyncTask<Integer, Void, Void> AsyncTask=new AsyncTask<Integer, Void, Void>(){

			@Override
			protected void onPostExecute(Void result) {
				setSelected(-1);
				myAdapter.notifyDataSetChanged();
			}

			@Override
			protected Void doInBackground(Integer... params) {
				DoActionData actionData = actionListener.getActionData();
				String userid = actionData.getUserId();
				String ticketId=busticketEntity.getTicketNumber();
				OrderServer orderServer = actionData.getOrderService();
				orderServer.deleteOrder(userid, ticketId);
				return null;
			}
			
		};
		AsyncTask.execute(position);
	}

}
