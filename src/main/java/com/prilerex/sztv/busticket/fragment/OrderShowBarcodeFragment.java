/*
 * Shows the current order's route number as a barcode on screen and lets the user save a barcode
 * image of it to the photo album. The ticket is read from the shared action data when the activity
 * is created, and the printed value and pixel height are stored in fields for the later save.
 * Tapping save runs an AsyncTask: it renders a bitmap off the main thread, inserts it through
 * MediaStore, resolves the file path and asks the media scanner to pick it up. The result comes
 * back on the main thread as an alert.
 */
package com.prilerex.sztv.busticket.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;

import com.prilerex.sztv.R;
import com.prilerex.sztv.busticket.data.BusTicketEntity;
import com.prilerex.sztv.busticket.utils.BarcodeCreater;
import com.prilerex.sztv.busticket.widgets.BarcodeImageView;

/**
 * 显示条形码
 */
public class OrderShowBarcodeFragment extends BaseContentFragment implements View.OnClickListener {

	/**
	 * Value encoded in the barcode; set in onActivityCreated and passed to the save task, so a
	 * save uses what is on screen.
	 */
	private String printBarcode;
	private int barcodeHeight;
	/**
	 * Blocks a second save while one is running; set in onPreExecute and cleared in onPostExecute,
	 * both on the main thread.
	 */
	private boolean savingBarcode = false;
	
	@Override
	public int getTitleResourceId() {
		return R.string.bus_tickets_online_barcode_title;
	}
	
	@Override
	public NavbarFragment.NavbarStyle getNavbarStyle() {
		return NavbarFragment.NavbarStyle.BlackMenu;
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
		return inflater.inflate(R.layout.bus_tickets_order_show_barcode_fragment_layout, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		BusTicketEntity ticket = actionListener.getActionData().getBusDataOrder().getBusTicket();
		
		BarcodeImageView barcode = (BarcodeImageView)getActivity().findViewById(R.id.bus_tickets_barcode);
		String routeNumber = ticket.getRouteNumber();
		// Only the last 12 characters are encoded, e.g. a 15-character route number drops its
		// first 3; a number of 12 or fewer is used whole and logged.
		if(routeNumber.length() > 12) {
			printBarcode = routeNumber.substring(routeNumber.length()-12);
		}
		else {
			printBarcode = routeNumber;
			Log.e("tickets", "行程单号长度有问题，" + printBarcode);
		}
		// The same pixel height is used for the on-screen barcode and the saved bitmap.
		barcodeHeight = getResources().getDimensionPixelSize(R.dimen.bus_tickets_barcode_save_height);
		barcode.setBarcode(printBarcode, barcodeHeight);
		
		TextView stations = (TextView)getActivity().findViewById(R.id.bus_tickets_stations);
		stations.setText(ticket.getFromStation() + " - " + ticket.getToStation());
		
		Button save = (Button)getActivity().findViewById(R.id.bus_tickets_save);
		save.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.bus_tickets_save:
			// A tap during a save is ignored rather than queued.
			if(savingBarcode) {
				break;
			}
			AsyncTask<String, Integer, Boolean> task = new AsyncTask<String, Integer, Boolean>() {

				@Override
				protected void onPostExecute(Boolean aBoolean) {
					savingBarcode = false;
					if(aBoolean) {
						actionListener.showAlert("车票保存", "你的车票已保存到手机像册");
					}
					else {
						actionListener.showAlert("车票保存", "对不起，车票保存失败，请尝试重启一下手机。");
					}
				}

				@Override
				protected void onPreExecute() {
					savingBarcode = true;
				}

				@Override
				protected Boolean doInBackground(String... params) {
					Boolean saved;
					try {
						// Passes a third of the height as the next argument, e.g. 300 px gives
						// 100; any exception, including the one thrown when the path query returns
						// no cursor, turns into a failed save.
						Bitmap bmp = BarcodeCreater.createBarcode(getActivity(), params[0], barcodeHeight, barcodeHeight/3, true, true);
						saved = addBitmapToAlbum(getActivity(), bmp);
					} catch(Exception e) {
						saved = false;
					}
					return saved;
				}
			};
			task.execute(printBarcode);
			break;
		}
	}
	
	/**
	 * Returns true only when MediaStore gave back a URI and that URI resolves to a file path; the
	 * bitmap is recycled here, so the caller must not use it afterwards.
	 */
	private boolean addBitmapToAlbum(Context context, Bitmap bm) {
		boolean saved = false;
		String uriStr = MediaStore.Images.Media.insertImage(context.getContentResolver(), bm, "", "");
		bm.recycle();
		Log.d("tickets", "local album uriStr = " + uriStr);
		if(uriStr != null) {
			String picPath = getFilePathByContentResolver(context, Uri.parse(uriStr));
			Log.d("tickets", "begin to add to album, picture path = " + picPath);
			if(picPath != null) {
				// insertImage already added the album row; the scanner only needs the file
				context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(picPath))));
				saved = true;
			}
		}
		return saved;
	}

	/**
	 * Returns the DATA column only when the query yields exactly one row; zero or several rows
	 * give null, and the cursor is closed in every case.
	 */
	private String getFilePathByContentResolver(Context context, Uri uri) {
		if(null == uri) {
			return null;
		}
		String filePath = null;
		Cursor c = context.getContentResolver().query(uri, null, null, null, null);
		if(null == c) {
			throw new IllegalArgumentException("Query on " + uri + " returns null result.");
		}
		try {
			if((c.getCount() == 1) && c.moveToFirst()) {
				filePath = c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));	
			}
		} finally {
			c.close();
		}
		return filePath;
	}
}
