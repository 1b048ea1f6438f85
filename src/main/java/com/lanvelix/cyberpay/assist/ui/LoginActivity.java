/*
 * Hosts the login screen as a TabActivity with three tabs tagged "lanvelix", "personalbank" and
 * "mobilebank", each running its own login activity, plus a highlight view that slides under the
 * selected tab header. Header clicks go to onClick, which recolours the labels, animates the
 * highlight from slideOffset to the tab's offset, and switches the tab. After the first layout
 * pass measures the headers, the highlight is placed over the first header and the stored
 * "Login_show_page" value picks the starting tab. The back button calls
 * Util.payFalseCallback("03"), resets Parameters.CurrentPayType and has PayActivityManager finish
 * all activities.
 */
package com.lanvelix.cyberpay.assist.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.lanvelix.cbframework.R;
import com.lanvelix.cbframework.storage.CBStorageManager;
import com.lanvelix.cyberpay.assist.common.Parameters;
import com.lanvelix.cyberpay.assist.common.manager.PayActivityManager;
import com.lanvelix.cyberpay.assist.common.util.Util;

public class LoginActivity extends TabActivity implements View.OnClickListener
{

    private TextView         titleText;

    private ImageView        backImage;

    private TabHost          tabHost;
    /**
     * The highlight's current x translation: 0, tabWidth or 2 * tabWidth. Each animation starts
     * from it, so the highlight moves on from where the last one ended.
     */
    private float            slideOffset = 0;
    View                     slidingView;
    View                     citicTab;
    View                     personalTab;
    View                     mobileTab;
    private TextView         citicTabText;
    private TextView         personalTabText;
    private TextView         mobileTabText;

    /**
     * Stays 0 until the first layout pass measures ll_sliding_width, so a tab switch before then
     * animates to offset 0.
     */
    float                    tabWidth;
    CBStorageManager         storageManager   = null;

    /**
     * 滑动的animation
     * 
     * @param from
     *            起始位置
     * @param to
     *            结束位置
     */
    private void animateSlide(float from, float to)
    {
        // Only x moves, relative to the view's laid-out position. setFillAfter keeps the end
        // position, because the animation does not change the layout. For example, with tabWidth
        // 240, going from personal to mobile moves 240 to 480 over 100 ms.
        TranslateAnimation animation = new TranslateAnimation(from, to, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(100);
        slidingView.startAnimation(animation);
    }

    @Override
    public void onClick(View v)
    {
        // Each tab branch does nothing if its tab is already current, so repeated taps neither
        // recolour nor restart the animation.
        if (v.getId() == R.id.ll_lanvelix)
        {
            if (!"lanvelix".equals(tabHost.getCurrentTabTag()))
            {
                citicTabText.setTextColor(Color.WHITE);
                personalTabText.setTextColor(getResources().getColor(
                        R.color.cyberpay_text_blue_color));
                mobileTabText.setTextColor(getResources().getColor(
                        R.color.cyberpay_text_blue_color));

                animateSlide(slideOffset, 0);
                // Set to the target only after the animation starts from the old value.
                slideOffset = 0;
                tabHost.setCurrentTabByTag("lanvelix");
            }
        }
        else if (v.getId() == R.id.ll_personalbank)
        {
            if (!"personalbank".equals(tabHost.getCurrentTabTag()))
            {
                personalTabText.setTextColor(Color.WHITE);
                citicTabText.setTextColor(getResources().getColor(
                        R.color.cyberpay_text_blue_color));
                mobileTabText.setTextColor(getResources().getColor(
                        R.color.cyberpay_text_blue_color));

                animateSlide(slideOffset, tabWidth);
                slideOffset = tabWidth;
                tabHost.setCurrentTabByTag("personalbank");
            }
        }
        else if (v.getId() == R.id.ll_mobilebank)
        {
            if (!"mobilebank".equals(tabHost.getCurrentTabTag()))
            {
                mobileTabText.setTextColor(Color.WHITE);
                citicTabText.setTextColor(getResources().getColor(
                        R.color.cyberpay_text_blue_color));
                personalTabText.setTextColor(getResources().getColor(
                        R.color.cyberpay_text_blue_color));

                animateSlide(slideOffset, tabWidth * 2);
                slideOffset = tabWidth * 2;
                tabHost.setCurrentTabByTag("mobilebank");
            }
        }
        else if (v.getId() == R.id.id_common_footer_btn_white)
        {
            Intent intent = new Intent(getApplicationContext(),
                    RegisterActivity.class);
            startActivity(intent);
        }
        else if (v.getId() == R.id.id_common_footer_img_back)
        {
            // Back ends the whole flow, not just this screen.
            finish();
            Util.payFalseCallback("03");
            Parameters.CurrentPayType = 0;
            PayActivityManager.getInstance().finishAllActivity();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cyberpay_login_main_layout);
        // 取得传递过来的request信息
        Parameters.jsPayContent = getIntent().getStringExtra("request");
        storageManager = CBStorageManager.INSTANCE;
        titleText = (TextView) findViewById(R.id.id_common_header_txt_title);
        titleText.setText(R.string.cyberpay_login_login);

        backImage = (ImageView) findViewById(R.id.id_common_footer_img_back);
        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(this);

        tabHost = (TabHost) findViewById(android.R.id.tabhost);

        // Tabs are added in this order, so "lanvelix" becomes current first, and the offsets 0,
        // tabWidth and 2 * tabWidth follow the same order.
        Intent intent1 = new Intent(this, LoginLanveLixActivity.class);
        TabHost.TabSpec spec1 = tabHost
                .newTabSpec("lanvelix")
                .setIndicator(
                        getString(R.string.cyberpay_tv_login_citic_traffic_permit))
                .setContent(intent1);
        tabHost.addTab(spec1);

        Intent intent2 = new Intent(this, LoginPersonalBankActivity.class);
        TabHost.TabSpec spec2 = tabHost
                .newTabSpec("personalbank")
                .setIndicator(getString(R.string.cyberpay_tv_login_person_bank))
                .setContent(intent2);
        tabHost.addTab(spec2);
        Intent intent3 = new Intent(this, LoginMobileBankActivity.class);
        TabHost.TabSpec spec3 = tabHost
                .newTabSpec("mobilebank")
                .setIndicator(getString(R.string.cyberpay_tv_login_mobile_bank))
                .setContent(intent3);
        tabHost.addTab(spec3);
        slidingView = (View) findViewById(R.id.sliding_view);
        citicTab = (View) findViewById(R.id.ll_lanvelix);
        personalTab = (View) findViewById(R.id.ll_personalbank);
        mobileTab = (View) findViewById(R.id.ll_mobilebank);
        citicTabText = (TextView) findViewById(R.id.tv_citic_bank);
        personalTabText = (TextView) findViewById(R.id.tv_personal_bank);
        mobileTabText = (TextView) findViewById(R.id.tv_mobile_bank);

        citicTab.setOnClickListener(this);
        personalTab.setOnClickListener(this);
        mobileTab.setOnClickListener(this);

        ViewTreeObserver vto = slidingView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout()
            {
                // Removed on its first call, so sizing and the stored-page switch happen once;
                // otherwise every later layout would run onClick again.
                slidingView.getViewTreeObserver().removeGlobalOnLayoutListener(
                        this);
                // The highlight copies the first header's size and position, which assumes its
                // parent is a RelativeLayout.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) slidingView
                        .getLayoutParams();
                lp.width = citicTab.getWidth();
                lp.height = citicTab.getHeight();
                lp.leftMargin = citicTab.getLeft();
                lp.topMargin = citicTab.getTop();
                slidingView.setLayoutParams(lp);
                View tabslideWidth = findViewById(R.id.ll_sliding_width);
                // The offsets come from this width; for example, a width of 240 px puts the
                // personal tab at 240 and the mobile tab at 480.
                tabWidth = tabslideWidth.getWidth();
                // The stored page picks the starting tab through onClick. The first added tab is
                // already current, so "lanvelix" changes nothing, and a missing or unknown value
                // leaves the first tab.
                if ("lanvelix".equals(CBStorageManager
                        .getString("Login_show_page")))
                {
                    onClick(citicTab);
                }
                else if ("personalbank".equals(CBStorageManager
                        .getString("Login_show_page")))
                {
                    onClick(personalTab);
                }
                else if ("mobilebank".equals(CBStorageManager
                        .getString("Login_show_page")))
                {
                    onClick(mobileTab);
                }
            }
        });

        // Adds this screen to the same Parameters.ActivityContainer list that FindPasswordActivity
        // joins.
        Parameters.ActivityContainer.add(this);
    }

}
