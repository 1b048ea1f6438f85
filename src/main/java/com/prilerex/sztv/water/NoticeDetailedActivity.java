/*
 * Shows one notice: it reads a NoticeItemModel passed under BUNDLE_KEY, uses its title as the
 * screen title, shows its date, and loads its detail field as a URL in the web view.
 */
package com.prilerex.sztv.water;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.water.model.NoticeItemModel;

public class NoticeDetailedActivity extends BaseActivity {
	
	public static final String BUNDLE_KEY="NoticeDetailedActivity.key";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setInitLayout(R.layout.water_powercutcontent);
		setSecondLayout();
		
		// The starting intent must carry the model under BUNDLE_KEY; without it, model is null and
		// the following calls throw.
		NoticeItemModel model = (NoticeItemModel)this.getIntent().getSerializableExtra(BUNDLE_KEY);
		
		setTitle(model.getTitle());
		//页面加载
		TextView title = (TextView) this.findViewById(R.id.water_gs_title);
		WebView webview = (WebView) this.findViewById(R.id.water_gs_web);
		title.setText("日期:"+model.getDate());
		webview.loadUrl(model.getDetail());
		
		
		
	}

}
