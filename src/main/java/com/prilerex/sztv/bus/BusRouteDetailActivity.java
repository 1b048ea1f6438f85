/*
 * Takes one transfer plan by index from a serialized list in the launching intent and fills in its
 * start and end names. It then shows the start, the end, the summary and the steps. A local
 * database is opened in onCreate and closed in onDestroy. The database decides whether the
 * title-bar button offers save or unsave, and every tap flips the stored state and returns the
 * updated saved list as the result.
 */
package com.prilerex.sztv.bus;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.bus.database.BusDataBase;
import com.prilerex.sztv.bus.model.BusRouteDetailModel;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.util.StaticMethod;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 换乘方案详情：起终点、概要和各段步骤；标题栏右按钮收藏或取消收藏该方案（本地保存），
 * 并把收藏后的全部方案（新的在前）以 SwitchFavResult 返回给公交首页。
 */
public class BusRouteDetailActivity extends BaseActivity {

	private BusDataBase busDB;
	private BusRouteDetailModel model;

	@Override
	@SuppressWarnings("unchecked")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setInitSecondLayout(R.layout.bus_route_detail_activity);
		setTitle("换乘方案");
		Intent it = getIntent();
		ArrayList<BusRouteDetailModel> list = (ArrayList<BusRouteDetailModel>) it.getSerializableExtra("BusRouteDetailActivity.BUDLE_SWITCH_LIST");
		// The index defaults to 0, and an index past the end of the list makes get throw.
		model = list.get(it.getIntExtra("BusRouteDetailActivity.key", 0));
		// current only changes the displayed start text; the model keeps the start from
		// BUNDLE_START, which matters for matching.
		String current = it.getStringExtra("BusRouteDetailActivity.BUNDLE_CURRENT");
		String start = it.getStringExtra("BusRouteDetailActivity.BUNDLE_START");
		// Start and target are set before the stored check because saved plans match on the
		// model's full JSON, so these names must equal what was saved.
		model.setStart(TextUtils.isEmpty(start) ? "当前位置" : start);
		model.setTarget(it.getStringExtra("BusRouteDetailActivity.BUNDLE_TAGET"));

		((TextView) findViewById(R.id.bus_route_detail_start)).setText("起点：" + (current != null ? current : model.getStart()));
		((TextView) findViewById(R.id.bus_route_detail_target)).setText("终点：" + model.getTarget());
		((TextView) findViewById(R.id.bus_route_detail_summary)).setText(model.getDetail());
		// Steps are copied into a fresh list so a null steps field gives an empty list view
		// instead of a crash.
		ArrayList<String> steps = new ArrayList<String>();
		if (model.getSteps() != null) {
			steps.addAll(model.getSteps());
		}
		((ListView) findViewById(R.id.bus_route_detail_steps)).setAdapter(
				new ArrayAdapter<String>(this, R.layout.bus_route_detail_step_item, steps));

		busDB = new BusDataBase(this);
		busDB.open();
		setRightBtn(busDB.isSwitchRouteStored(model) ? "取消收藏" : "收藏");
		setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleFavorite();
			}
		});
	}

	private void toggleFavorite() {
		if (busDB.isSwitchRouteStored(model)) {
			// The delete matches the same JSON as the check above, plus the start and target
			// columns that saveSwitchRoute wrote from these same fields.
			busDB.deleteSwitchRoute(model, model.getStart(), model.getTarget());
			StaticMethod.showToast(this, "删除收藏成功！");
			setRightBtn("收藏");
		} else {
			busDB.saveSwitchRoute(model);
			StaticMethod.showToast(this, "收藏成功！");
			setRightBtn("取消收藏");
		}
		// The result is rebuilt after every tap, so after two taps the caller still gets the
		// latest saved list.
		ArrayList<BusRouteDetailModel> favList = busDB.getAllSwitchRoutes();
		Collections.reverse(favList);
		Intent data = new Intent();
		data.putExtra("SwitchFavResult", favList);
		setResult(RESULT_OK, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		busDB.close();
	}
}
