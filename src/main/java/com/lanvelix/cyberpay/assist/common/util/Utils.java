/*
 * Static helpers for the payment screens: a letter lookup from encoded character bytes used by
 * getFirstLetter, a check for one installed package, turning a transaction response JSON into
 * user-facing error text, and a 60-second countdown that locks a button. The methods share no
 * state except the two lookup tables that convert reads.
 */
package com.lanvelix.cyberpay.assist.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.Button;

import com.lanvelix.cbframework.R;
import com.lanvelix.cyberpay.assist.common.Parameters;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONObject;

public class Utils
{
    /**
     * Interval i runs from rangeBounds[i] inclusive to rangeBounds[i+1] exclusive and maps to
     * letters[i], so this table needs one more entry than letters.
     */
    final static int[] rangeBounds = {  };
    final static char[] letters =  {  };
    
    /**
     * Shifts every byte down by 0xA0 in place, which changes the caller's array, then combines the
     * first two bytes as bytes[0]*100+bytes[1]; for input bytes 0xB0,0xA1 that gives 16*100+1 =
     * 1601. The loop reads 24 bounds and 23 letters and returns '-' when no interval holds the
     * value. It needs at least two bytes.
     */
    public static char convert( byte[] bytes )
    {
        char result = '-';
        for( int i = 0; i < bytes.length; i++ )
        {
            bytes[i] = (byte)( bytes[i] - (byte)0xA0 );
        }
        int secPosvalue = bytes[0] * 100 + bytes[1];
        for( int i = 0; i < 23; i++ )
        {
            if( secPosvalue >= rangeBounds[i] && secPosvalue < rangeBounds[i + 1] )
            {
                result = letters[i];
                break;
            }
        }
        return result;
    }
    
    /**
     * Scans every installed package and returns true on the first whose trimmed name matches the
     * fixed one; it returns false otherwise, including when the list is empty.
     */
    public static boolean getAppInfos( Context context )
    {
        PackageManager packageManager = context.getPackageManager();
        boolean flag = false;
        // 获取手机中已安装的应用包信息
        List<PackageInfo> pinfos = packageManager.getInstalledPackages( 0 );
        // 遍历查找指定包名
        for( PackageInfo packageInfo : pinfos )
        {
            if( "com.lanvelix.cyberpay.u".equals( Util.trim( packageInfo.packageName ) ) )
            {
                return true;
            }
        }
        return flag;
    }
    
    /**
     * 
     * 方法描述：判断是否出错并且返回出错消息<br>
     * 
     * @param jsonObject 交易返回结果
     * @return 出错时的提示信息
     */
    public static String getErrMsg( JSONObject jsonObject )
    {
        // The result stays an empty string when both RETCODE and RESPCODE carry the success code,
        // so callers can treat an empty message as no error.
        String msg = "";
        LoggerUtil.debug( "" + jsonObject );
        // 联网失败
        if( jsonObject == null )
        {
            msg = "网络超时。若动账类交易，请查询余额或明细确认交易是否成功";
        }
        else if( "AAAAAAA".equals( Util.getjsonObj( jsonObject, "RETCODE" ) ) )
        {
            if( !"AAAAAAA".equals( Util.getjsonObj( jsonObject, "RESPCODE" ) ) )
            {
                if( TextUtils.isEmpty( Parameters.userInfo.getTrdSysid() ) && !"".equals( Util.trim( Util.getjsonObj( jsonObject, "RESPCODE" ) ) ) )
                {
                    msg = String.format( "", Util.getjsonObj( jsonObject, "RETMSG" ), Util.getjsonObj( jsonObject, "RESPCODE" ) );
                }
                else if( !TextUtils.isEmpty( Parameters.userInfo.getTrdSysid() ) && !"".equals( Util.trim( Util.getjsonObj( jsonObject, "RESPCODE" ) ) ) )
                {
                    msg = String.format( "", Util.getjsonObj( jsonObject, "RETMSG" ), Util.getjsonObj( jsonObject, "RESPCODE" ) );
                }
                else
                {
                    // Reached when RESPCODE is blank. Missing counts default to 1 failure and a
                    // limit of 5, which gives 5 - 1 = 4 remaining tries; a non-numeric value makes
                    // parseInt throw NumberFormatException to the caller.
                    Integer failnum = TextUtils.isEmpty( Util.getjsonObj( jsonObject, "" ) ) ? 1 : Integer.parseInt( Util.getjsonObj( jsonObject, "" ) );
                    Integer limitnum = TextUtils.isEmpty( Util.getjsonObj( jsonObject, "LIMITFAILNUM" ) ) ? 5 : Integer.parseInt( Util.getjsonObj( jsonObject, "LIMITFAILNUM" ) );
                    msg = String.format( "登录名或密码不正确，您还可以尝试%s次，密码连续输错%s次您的用户号将被冻结(%s)", String.valueOf( limitnum - failnum ), "" + limitnum, Util.getjsonObj( jsonObject, "RESPCODE" ) );
                }
            }
        }
        else
        {
            msg = String.format( "", Util.getjsonObj( jsonObject, "RETMSG" ), Util.getjsonObj( jsonObject, "RETCODE" ) );
        }
        return msg;
    }
    
    public static String getFirstLetter( String chinese )
    {
        // A null input throws NullPointerException here. Each char is encoded on its own: a first
        // byte in 1..127 is copied as is, and anything else goes to convert. A char whose encoding
        // fails is left out of the result.
        chinese = chinese.toLowerCase();
        char[] arrayOfChar = new char[1];
        StringBuffer stringBuffer = new StringBuffer();
        for( int i = 0; i < chinese.length(); i++ )
        {
            arrayOfChar[0] = chinese.charAt( i );
            try
            {
                byte[] arrayOfString1 = new String( arrayOfChar ).getBytes( "" );
                if( arrayOfString1[0] < 128 && arrayOfString1[0] > 0 )
                {
                    stringBuffer.append( arrayOfChar );
                }
                else
                {
                    stringBuffer.append( convert( arrayOfString1 ) );
                }
            }
            catch( UnsupportedEncodingException e )
            {
            }
        }
        return stringBuffer.toString();
    }
    
    /**
     * 
     * 方法描述：短信倒计时方法<br>
     * 
     * @param context
     * @param btn <br>
     */
    public static void getSMSTimer( final Context context, final Button btn )
    {
        // The timer runs for 60000 ms with 1000 ms ticks, so the label counts down from about 59.
        // The button stays disabled until onFinish restores its clickability and its original
        // text.
        CountDownTimer timer = new CountDownTimer( 60000, 1000 )
        {
            @Override
            public void onFinish()
            {
                btn.setClickable( true );
                btn.setEnabled( true );
                btn.setText( R.string.cyberpay_common_get_vercode );
            }
            
            @Override
            public void onTick( long millisUntilFinished )
            {
                btn.setClickable( false );
                btn.setEnabled( false );
                String s = context.getString( R.string.cyberpay_pay_common_card_getsms_time, String.valueOf( millisUntilFinished / 1000 ) );
                btn.setText( s );
            }
        };
        timer.start();
    }
}
