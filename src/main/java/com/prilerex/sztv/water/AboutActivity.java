package com.prilerex.sztv.water;

import android.app.Activity;

/**
 * 带自有标题栏的水务页面的基类（LetterActivity）
 */
public class AboutActivity extends Activity {
}
