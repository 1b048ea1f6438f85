/*
 * Runs the main menu screen of the electricity section, which has four navigation buttons and a
 * custom view that draws four lines hanging from a centred button image. A shake starts a ticker
 * that re-animates the four buttons every 500 ms with a shrinking, sign-alternating swing. A
 * polling thread reads the third and second animations every 30 ms, redraws the lines and plays a
 * sound at large swings. Touching the image stops the swing. The animation fields, the counters
 * next and TAG, and flag are shared by the UI thread, the ticker and the polling thread.
 */
package com.prilerex.sztv.electricity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.prilerex.sztv.R;
import com.prilerex.sztv.electricity.util.LineTranslateAnimation;
import com.prilerex.sztv.electricity.util.ShakeSensor;
import com.prilerex.sztv.subway.util.AbstractActivity;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.HttpClientUtil;
import com.prilerex.sztv.util.StaticMethod;

import java.io.IOException;

public class ElecNewMainActivity extends AbstractActivity implements View.OnClickListener{
	ShakeSensor mshakesensor = null;
	RelativeLayout titlerelative;
	viewdare line;
	private Context mContenxt,mConetext;
	
	private Button bt1,bt2,bt3,bt4,
		   about;
	
	/**声明屏幕的宽度和高度*/
	private int screenwidth;
	private int screenheight;
	private float screendensity;
	private int screendensityDpi;
	/**
	 * Y coordinate of the top edge of the centred button bitmap, used both when drawing it and
	 * when hit-testing touches.
	 */
	private int buttonTopOffset;

	private MediaPlayer media;

	/**
	 * Each field is replaced by a new instance on every Swing call; onDraw and CollisionRunner
	 * read whichever instance is current and use getXx as the horizontal offset of a line's lower
	 * end.
	 */
	LineTranslateAnimation  bt1animation,bt2animation,bt3animation,bt4animation;
	
	public ElecNewMainActivity() {
	}
	
	/** 电力资讯的频道列表，存入 electricity_channel_list 供 NewsListActivity 读取 */
	private void loadChannelList() {
		// Runs off the UI thread because executeGet blocks; on IOException the trace is printed
		// and the stored channel list is left unchanged.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String channels = HttpClientUtil.executeGet(Constant.ELECTRICITY_NEWS_URL
							+ "?method=GetChannelList&appVersion=" + Constant.appVersion, null);
					StaticMethod.getSharedPreferences(mContenxt).edit().putString("electricity_channel_list", channels).commit();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Phase counter for the shake ticker: 0 when idle, 1 to 10 while ticking, 11 after a touch
	 * stop; onShake only restarts when it is 0 or at least 11.
	 */
	private int TAG=0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.electricity_powermain);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenwidth = metric.widthPixels;     
		screenheight=metric.heightPixels;
		screendensity=metric.density;
		screendensityDpi=metric.densityDpi;
		
		media = MediaPlayer.create(this, R.raw.ding);
		// Must be assigned before loadChannelList, whose background thread reads it to reach the
		// shared preferences.
		mContenxt = this;
		loadChannelList();
		
		
		// These blocks are independent ifs, not else-ifs, so a later match overrides an earlier
		// one; a width not listed leaves every coordinate and the offset at 0.
		if(screenwidth==480||screenwidth==540){
			x1= 62;
			y1= 290;
			z1= 560;
			x2= 149;
			y2= 400;
			z2= 620;
			x3= 234;
			y3= 400;
			z3= 625;
			x4= 312;
			y4= 290;
			z4= 560;
			buttonTopOffset=150;
		}
		
		// A 480x800 screen first matches the block above and is then overridden here.
		if(screenwidth==480 && screenheight==800){
			x1= 62;
			y1= 240;
			z1= 510;
			x2= 149;
			y2= 360;
			z2= 580;
			x3= 234;
			y3= 350;
			z3= 585;
			x4= 312;
			y4= 240;
			z4= 510;
			buttonTopOffset=100;
		}
		if(screenwidth==640){
			x1= 85;
			y1= 310;
			z1= 600;
			x2= 200;
			y2= 400;
			z2= 700;
			x3= 315;
			y3= 400;
			z3= 700;
			x4= 420;
			y4= 320;
			z4= 610;
			buttonTopOffset=100;
		}
		if(screenwidth==320){
			x1= 42;
			y1= 170;
			z1= 310;
			x2= 93;
			y2= 200;
			z2= 353;
			x3= 155;
			y3= 200;
			z3= 353;
			x4= 214;
			y4= 170;
			z4= 310;
			buttonTopOffset=40;
		}
		if(screenwidth==720){
			x1= 79;
			y1= 370;
			z1= 745;
			x2= 195;
			y2= 430;
			z2= 842;
			x3= 308;
			y3= 460;
			z3= 842;
			x4= 425;
			y4= 390;
			z4= 745;
			buttonTopOffset=180;
		}
		// A 720x1208 screen first takes the general 720 values and is then overridden here.
		if(screenwidth==720 && screenheight==1208){
			x1= 64;
			y1= 370;
			z1= 698;
			x2= 147;
			y2= 410;
			z2= 770;
			x3= 232;
			y3= 457;
			z3= 770;
			x4= 315;
			y4= 375;
			z4= 698;
			buttonTopOffset=180;
		}
		if(screenwidth==1080){
			x1= 160;
			y1= 600;
			z1= 1150;
			x2= 320;
			y2= 780;
			z2= 1300;
			x3= 490;
			y3= 780;
			z3= 1300;
			x4= 640;
			y4= 650;
			z4= 1150;
			buttonTopOffset=180;
		}
		if(screenwidth==800){
			x1= 79;
			y1= 370;
			z1= 755;
			x2= 195;
			y2= 430;
			z2= 847;
			x3= 308;
			y3= 460;
			z3= 847;
			x4= 425;
			y4= 390;
			z4= 755;
			buttonTopOffset=180;
		}
		if(screenwidth==240){
			x1= 30;
			y1= 100;
			z1= 200;
			x2= 70;
			y2= 120;
			z2= 240;
			x3= 115;
			y3= 120;
			z3= 240;
			x4= 155;
			y4= 100;
			z4= 200;
			buttonTopOffset=30;
		}
		
		mConetext = this;
		bt1=(Button)findViewById(R.id.bt1);
		bt2=(Button)findViewById(R.id.bt2);
		bt3=(Button)findViewById(R.id.bt3);
		bt4=(Button)findViewById(R.id.bt4);
		
		bt1.setOnClickListener(this);
		bt2.setOnClickListener(this);
		bt3.setOnClickListener(this);
		bt4.setOnClickListener(this);
		
		// The listener is registered now, but the sensor only starts in onResume, and only for
		// some widths.
		mshakesensor = new ShakeSensor(this);
		ShakeListion();

		//创建控件
		line = new viewdare(this);
		titlerelative = (RelativeLayout) findViewById(R.id.title);
		titlerelative.addView(line);
		
		//启动碰撞线程
		new Thread(new CollisionRunner()).start();

	}
	
	
	/**
	 * Cleared in onDestroy to end the polling loop; volatile so the polling thread sees the
	 * change.
	 */
	private volatile boolean flag = true;//碰撞检测的标准标志位
	private class CollisionRunner implements Runnable {
		@Override
		public void run() {

			float a = 0;
			while(flag){	

				if (bt1animation != null) {
					float dif1 = bt1animation.getXx();
				}
				if (bt2animation != null) {
					float dif2 = bt2animation.getXx();
				}
				if (bt3animation != null) {
					// Asks for a redraw only while the third line is displaced, so an idle screen
					// is not repainted every 30 ms.
					if (bt3animation.getXx() != 0) {
						mHandler.sendEmptyMessage(1);
					}
				}
				if (bt4animation != null) {
					float dif4 = bt4animation.getXx();
				}

				// Sound trigger: a holds the last offset that played, so one unchanged value does
				// not replay on every poll. The message-0 target offsets for the third and second
				// buttons differ by 2*(10-next), so at full swing the gap exceeds 13 only while
				// next is at most 3 (next=1: 126 against 108).
				if (bt3animation != null && bt2animation != null
						&& Math.abs(bt3animation.getXx()) > Math.abs(bt2animation.getXx())+13
						&& a != bt3animation.getXx()){
					a = bt3animation.getXx();
					mHandler.sendEmptyMessage(2);
				}
				
				// A 30 ms poll interval gives roughly 33 checks per second.
				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}
	}
	

	/**
	 * Built on the main thread, so messages sent from CollisionRunner and the ticker are handled
	 * on the UI thread, where views may be changed.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				line.invalidate();

				break;
				
			case 2:
				if(flag)startplay();
				break;
				
			// Forces next and TAG to 11 so the ticker stops at its next run, where it resets TAG
			// to 0 and does not repost. The zero-to-zero animations hold all buttons still.
			case 3:
				TAG=11;
				next = 11;
				bt1.startAnimation(Swing1(0f,0f,250));
				bt2.startAnimation(Swing2(0f,0f,250));
				bt3.startAnimation(Swing3(0f,0f,250));
				bt4.startAnimation(Swing4(0f,0f,250));
				
				media.pause();
				break;
			// Example: next=1 (odd) sends the buttons toward -90, -108, -126, -90; next=2 sends
			// them to 80, 96, 112, 80. Each target shrinks by one step per tick until next=10
			// gives 0.
			case 0:

				if(next<11){
					if(1 == next%2){
						bt1.startAnimation(Swing1(0f,next*10-100,250));
						bt2.startAnimation(Swing2(0f,next*12-120,250));
						bt3.startAnimation(Swing3(0f,next*14-140,250));
						bt4.startAnimation(Swing4(0f,next*10-100,250));
					}else{
						bt1.startAnimation(Swing1(0f,100-next*10,250));
						bt2.startAnimation(Swing2(0f,120-next*12,250));
						bt3.startAnimation(Swing3(0f,140-next*14,250));
						bt4.startAnimation(Swing4(0f,100-next*10,250));
					}
					
				}		
				break;
			}
		}
	};
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		Bitmap bitmap =BitmapFactory.decodeResource(getResources(), R.drawable.normalbutton); 
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// The hit box is the centred bitmap inset by 20 px on each side; a stop is requested
			// only while the swing is still running.
			if(event.getX()>(this.screenwidth-bitmap.getWidth())/2+20 && event.getX()<(this.screenwidth-bitmap.getWidth())/2+bitmap.getWidth()-20 && event.getY()>buttonTopOffset+20 && event.getY()<buttonTopOffset+bitmap.getHeight()-20){
				bigimage = false;
				line.invalidate();
				if(next<11){
					mHandler.sendEmptyMessage(3);
				}
			}else{
				
			}
			break;
	    // Releasing anywhere restores the normal image.
	    case MotionEvent.ACTION_UP:
	    	bigimage = true;
	    	line.invalidate();
	    	if(event.getX()>(this.screenwidth-bitmap.getWidth())/2 && event.getX()<this.screenwidth-bitmap.getWidth()/2+bitmap.getWidth() && event.getY()>buttonTopOffset && event.getY()<buttonTopOffset+bitmap.getHeight()){
				
			}else{
				
			}

	    	break; 
	    }
		return true;
	}
	
	/**
	 * For line i, xi is the start x relative to the bitmap's left edge, yi is the start y and zi
	 * is the end y.
	 */
	private int x1,y1,z1,x2,y2,z2,x3,y3,z3,x4,y4,z4;
	private boolean bigimage = true;
	
	/**
	 * Draws the four lines before the bitmap, so the image covers their upper ends.
	 */
	public class viewdare extends View {

		public viewdare(Context context) {
			super(context);
		}

		@Override
		public void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			Paint p = new Paint();
			p.setStrokeWidth(2.0F);
			p.setStyle(Paint.Style.FILL);
			p.setAntiAlias(true); //设置锯齿
			p.setColor(0xFAF9F8F8);
			Bitmap bitmap;
			// bigimage is false only between a touch-down on the image and the next touch-up, and
			// selects the lit image.
			if(bigimage){
				bitmap =BitmapFactory.decodeResource(getResources(), R.drawable.normalbutton); 
			}else{
				bitmap =BitmapFactory.decodeResource(getResources(), R.drawable.lightbutton); 
			}
			
			// When the animation is missing or its offset is 0, the line is drawn vertical from
			// (left+x1, y1) to (left+x1, z1).
			if (bt1animation != null && bt1animation.getXx() != 0) {
				float startX = (screenwidth-bitmap.getWidth())/2 + x1, startY = y1, endX = (screenwidth-bitmap.getWidth())/2 + x1 + bt1animation
						.getXx(), endY = z1;
				canvas.drawLine(startX, startY,
						endX, endY, p);
			} else {
				canvas.drawLine((screenwidth-bitmap.getWidth())/2 + x1, y1,
						(screenwidth-bitmap.getWidth())/2 + x1, z1, p);
			}

			if (bt2animation != null && bt2animation.getXx() != 0) {
				float startX = (screenwidth-bitmap.getWidth())/2 + x2, startY = y2, endX = (screenwidth-bitmap.getWidth())/2 + x2 + bt2animation
						.getXx(), endY = z2;
				canvas.drawLine(startX, startY,
						endX, endY, p);
			} else {
				canvas.drawLine((screenwidth-bitmap.getWidth())/2 + x2, y2,
						(screenwidth-bitmap.getWidth())/2 + x2, z2, p);
			}

			if (bt3animation != null && bt3animation.getXx() != 0) {
				float startX = (screenwidth-bitmap.getWidth())/2 + x3, startY = y3, endX = (screenwidth-bitmap.getWidth())/2 + x3 + bt3animation
						.getXx(), endY = z3;
				canvas.drawLine(startX, startY,
						endX, endY, p);
			} else {
				canvas.drawLine((screenwidth-bitmap.getWidth())/2 + x3, y3,
						(screenwidth-bitmap.getWidth())/2 + x3, z3, p);
			}

			if (bt4animation != null && bt4animation.getXx() != 0) {
				float startX = (screenwidth-bitmap.getWidth())/2 + x4, startY = y4, endX = (screenwidth-bitmap.getWidth())/2 + x4 + bt4animation
						.getXx(), endY = z4;
				canvas.drawLine(startX, startY,
						endX, endY, p);
			} else {
				canvas.drawLine((screenwidth-bitmap.getWidth())/2 + x4, y4,
						(screenwidth-bitmap.getWidth())/2 + x4, z4, p);
			}

			// 画背景
			canvas.drawBitmap(bitmap, (screenwidth-bitmap.getWidth())/2, buttonTopOffset, p);
		}

	}

	/**
	 * Repeat count -1 with REVERSE mode makes the button go from begAngle to endAngle and back
	 * repeatedly. Each leg lasts "during" ms, so 250 ms gives one out-and-back in 500 ms, the same
	 * as the ticker period. The field is updated so the line drawing follows the new instance.
	 */
	protected Animation Swing1(float begAngle,float endAngle,int during) {		
		bt1animation = new LineTranslateAnimation(begAngle, endAngle, 0f, 0f);
		bt1animation.setInterpolator(new LinearInterpolator());  
		bt1animation.setRepeatCount(-1);  
		bt1animation.setRepeatMode(Animation.REVERSE);  
		bt1animation.setDuration(during);
		bt1animation.setFillAfter(true);
		            
		return bt1animation;
	}
	protected Animation Swing2(float begAngle,float endAngle,int during) {		
		bt2animation = new LineTranslateAnimation(begAngle, endAngle, 0f, 0f);
		bt2animation.setInterpolator(new LinearInterpolator());  
		bt2animation.setRepeatCount(-1);  
		bt2animation.setRepeatMode(Animation.REVERSE);  
		bt2animation.setDuration(during);
		bt2animation.setFillAfter(true);
		            
		return bt2animation;
	}
	protected Animation Swing3(float begAngle,float endAngle,int during) {		
		bt3animation = new LineTranslateAnimation(begAngle, endAngle, 0f, 0f);
		bt3animation.setInterpolator(new LinearInterpolator());  
		bt3animation.setRepeatCount(-1);  
		bt3animation.setRepeatMode(Animation.REVERSE);  
		bt3animation.setDuration(during);
		bt3animation.setFillAfter(true);
		            
		return bt3animation;
	}
	
	protected Animation Swing4(float begAngle,float endAngle,int during) {		
		bt4animation = new LineTranslateAnimation(begAngle, endAngle, 0f, 0f);
		bt4animation.setInterpolator(new LinearInterpolator());  
		bt4animation.setRepeatCount(-1);  
		bt4animation.setRepeatMode(Animation.REVERSE);  
		bt4animation.setDuration(during);
		bt4animation.setFillAfter(true);
		            
		return bt4animation;
	}
	
	private int next;
	/**
	 * The first tick runs at once, then it reposts itself every 500 ms. Each tick raises next and
	 * TAG and sends message 0 until next reaches 11.
	 */
	private void downCount() {
		mTicker = new Runnable() {
			@Override
			public void run() {
				
				next++;
				
				TAG++;
				
				// At next=11 no message 0 is sent, so the animations from next=10, whose targets
				// are all 0, stay in place.
				if(next>=11){
					TAG = 0;
				}else{
					mHandler.postDelayed(mTicker, 500);
					mHandler.sendEmptyMessage(0);
					System.out.println(next);
				}

			}
		};
		mTicker.run();
	}
	private Runnable mTicker;
	public void startplay(){
		
		// Failures of prepare are only printed; start is still called afterwards.
		try {
			media.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		media.start();
		
	}
	private final String TAGsting="PutdownActivity";
	@Override
	protected void onDestroy() {
		
		// Stops the polling loop and drops the pending ticker and messages before the player is
		// released.
		flag = false;
		mHandler.removeCallbacksAndMessages(null);
		
		if(media != null)media.release();
		
		super.onDestroy();
		
	}
	
	public void ShakeListion() {
		mshakesensor.registerOnShakeListener(new ShakeSensor.OnShakeListener() {
			
				@Override
				public void onShake() {
					// A shake during an active countdown (TAG 1 to 10) is ignored. Otherwise any
					// pending ticker is cancelled, both counters are reset to 0, and the countdown
					// starts over.
					if(TAG==0 || TAG>=11){
						if(mTicker != null)mHandler.removeCallbacks(mTicker);
						TAG = 0;
						next = TAG;
						downCount();
					}
				}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Widths 320 and 240, and any unlisted width, never start the shake sensor.
		if(screenwidth == 480 || screenwidth == 540 || screenwidth == 720 || screenwidth == 800 || screenwidth == 640 || screenwidth == 1080)
			mshakesensor.start();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stopping the sensor here means shakes are ignored while the screen is not in the
		// foreground.
		mshakesensor.stop();
		if(media.isPlaying())media.pause();
	}
	
	public static String TAB_INQUIRE = "Tab_inquire";
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt1:
				//将当前Activity的页面转跳到登录页面LoginActivity
				Intent intent_login = new Intent(mConetext, LoginActivity.class);
				// The login screen receives an int extra "type" with value 0.
				intent_login.putExtra("type",0 );
				startActivity(intent_login);
				break;
			//将当前Activity的页面转跳到资讯页面NewsListActivity
			case R.id.bt2:
				Intent intent_news = new Intent(mConetext,NewsListActivity.class);
				startActivity(intent_news);
				break;
			//将当前Activity的页面转跳到通知公告页面NoticeNewActivity
			case R.id.bt3:
				Intent intent_notice = new Intent(mConetext,NoticeNewActivity.class);
				startActivity(intent_notice);
				break;
			//将当前Activity的页面转跳到维修站点页面SitelistActivity
			case R.id.bt4:
				Intent intent_manager = new Intent(mConetext,SitelistActivity.class);
				startActivity(intent_manager);
				break;

			default:
				
				break;
			}
	}

}
