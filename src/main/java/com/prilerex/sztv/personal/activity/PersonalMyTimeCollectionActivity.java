/*
 * Loads all favorites once when the screen is created and merges the news, image and video groups
 * into one list. It sorts that list by create_time, newest first, and shows each entry as a "time
 * title" row through a plain ArrayAdapter. A missing response or missing data leaves the list
 * empty, and errors show nothing.
 */
package com.prilerex.sztv.personal.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.common.model.BaseDataModel;
import com.prilerex.sztv.disclosure.http.BaseTask;
import com.prilerex.sztv.personal.http.RestService;
import com.prilerex.sztv.personal.model.CollectedNewsModel;
import com.prilerex.sztv.personal.model.NewCollectedNewsModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 按收藏时间（新的在前）列出全部收藏
 */
public class PersonalMyTimeCollectionActivity extends BaseActivity {
	private ListView mList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setInitSecondLayout(R.layout.personal_time_collection);
		setTitle("收藏时间轴");
		mList = (ListView) findViewById(R.id.personal_time_list);
		new BaseTask("正在加载，请稍后...", this) {
			private BaseDataModel<NewCollectedNewsModel> collected;

			@Override
			public String getData() throws Exception {
				collected = RestService.getCollectedNews();
				return null;
			}

			@Override
			public void doSucess() {
				if (collected == null || collected.getData() == null) {
					return;
				}
				List<CollectedNewsModel> all = new ArrayList<CollectedNewsModel>();
				// Null groups are skipped, so a response that carries only some of the groups
				// still lists the rest.
				for (List<CollectedNewsModel> group : new List[] { collected.getData().getNormal(),
						collected.getData().getImage(), collected.getData().getVideo() }) {
					if (group != null) {
						all.addAll(group);
					}
				}
				Collections.sort(all, new Comparator<CollectedNewsModel>() {
					@Override
					public int compare(CollectedNewsModel a, CollectedNewsModel b) {
						// This is a string comparison of b against a, so larger strings come
						// first. It matches time order only while every value uses one fixed-width
						// format with the most significant part first.
						return b.getCreate_time().compareTo(a.getCreate_time());
					}
				});
				List<String> rows = new ArrayList<String>();
				for (CollectedNewsModel model : all) {
					// Each row is the time and the title separated by two spaces.
					rows.add(model.getCreate_time() + "  " + model.getTitle());
				}
				mList.setAdapter(new ArrayAdapter<String>(PersonalMyTimeCollectionActivity.this,
						android.R.layout.simple_list_item_1, rows));
			}

			@Override
			public void onStateError(String message) {
			}

			@Override
			public void doFail() {
			}
		}.execute();
	}
}
