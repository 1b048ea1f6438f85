/*
 * A ViewPager adapter that builds one WebView per news item when the pager asks for that page.
 * Each page loads the item's article page, built from its id and the app version. Live WebViews
 * are tracked by position, so the owning screen can reach the page currently shown.
 */
package com.prilerex.sztv.electricity.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.prilerex.sztv.news.model.NewsModel;
import com.prilerex.sztv.util.Constant;

import java.util.ArrayList;

/**
 * 电力资讯正文：每页一个WebView，加载该条新闻的正文页
 */
public class NewsContentAdapter extends PagerAdapter {
	private final Context mContext;
	private final ArrayList<NewsModel> mList;
	/**
	 * Holds only the pages currently instantiated. destroyItem removes each entry when its page is
	 * dropped.
	 */
	private final SparseArray<WebView> mWebViews = new SparseArray<WebView>();

	public NewsContentAdapter(Context context, ArrayList<NewsModel> list, Handler handler) {
		mContext = context;
		mList = list;
	}

	/** 该页的WebView，尚未创建时为null */
	public WebView getWebView(int position) {
		return mWebViews.get(position);
	}

	@Override
	public int getCount() {
		// A null list gives an empty pager.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the WebView itself as the page key, so identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		WebView webView = new WebView(mContext);
		webView.getSettings().setJavaScriptEnabled(true);
		// For an item whose id string is "123", this loads ELECTRICITY_NEWS_IP +
		// "news/Clientview/123.html?appVersion=" followed by Constant.appVersion.
		webView.loadUrl(Constant.ELECTRICITY_NEWS_IP + "news/Clientview/" + mList.get(position).getNewsIdString()
				+ ".html?appVersion=" + Constant.appVersion);
		container.addView(webView);
		mWebViews.put(position, webView);
		return webView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		mWebViews.remove(position);
	}
}
