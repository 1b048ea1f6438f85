/*
 * Application-wide singleton that turns call codes and operation names into operation logs.
 * logOperation maps an operation and a parameter to a code, while logCall takes a code directly.
 * Both go through saveCallLog, which rejects null, non-LX_ or repeated codes, checks the log
 * configuration, then appends through the base class and, in mode 0, also sends to a mobile-agent
 * logger. The last code and its time are static and shared by all calls.
 */
package com.iflytek.oplog;

import android.content.Context;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

import unnamed.LogConfigManager;
import unnamed.Logger;
import unnamed.MobileAgentLogger;
import unnamed.OpCodeMapper;
import unnamed.StringUtils;

public class OpLogHelper extends BaseOpLogHelper
{
  private static OpLogHelper instance;
  private MobileAgentLogger callLogUploader;

  private OpLogHelper(Context context)
  {
    super(context);
    this.callLogUploader = MobileAgentLogger.getInstance(this.context);
    Logger.setEnabled(false);
  }

  public static OpLogHelper getInstance(Context context)
  {
    if (instance == null)
    {
      // The first caller's application context is kept; later context arguments are ignored.
      instance = new OpLogHelper(context.getApplicationContext());
    }

    return instance;
  }

  private synchronized void saveCallLog(String code, long callTime, String packageName)
  {
    Logger.debug("BlcOpLogHelper", "saveCallLog");

    // Only non-null codes starting with LX_ pass the first two checks.
    if (code == null){
      Logger.debug("BlcOpLogHelper", "saveCallLog NULL code");
    }
    else if (!code.startsWith("LX_")){
      Logger.debug("BlcOpLogHelper", "appendCallLog error :" + code);
    }
    // the same code repeated within 5 seconds is dropped
    else if ((lastCallCode != null) && (lastCallCode.equals(code))
        && (SystemClock.elapsedRealtime() - lastCallTime < 5000L)){
      Logger.debug("BlcOpLogHelper", "appendCallLog error time short");
    }
    else{
      // The repeat window uses elapsedRealtime, while the logged callTime is wall-clock; the same
      // code at 0 s and 4.9 s logs once, and at 0 s and 5.0 s twice.
      lastCallTime = SystemClock.elapsedRealtime();
      lastCallCode = code;

      if (packageName == null){
        packageName = this.context.getPackageName();
      }
  // The code has already become lastCallCode, so when uploading is off a repeat within 5 seconds
  // is still suppressed.
  if (LogConfigManager.getInstance(this.context).isUploadLog())
        {
          Map map = new HashMap();
          map.put("timeStamp", "" + callTime);

          super.appendOpLog(code, callTime, "success", map, packageName);
          // Mode 0 also sends to the mobile-agent logger, and other modes keep only the base-class
          // entry.
          if (LogConfigManager.getInstance(this.context).getLogMode() == 0)
          {
            this.callLogUploader.listenOperation(code, callTime);
          }
          else
          {
            Logger.debug("BlcOpLogHelper","saveCallLog upload mode is ossp");
          }
            // The send count rises for every accepted code in either mode.
            LogConfigManager.getInstance(this.context).incrementSendCount();
      }
      else
      {
        Logger.debug("BlcOpLogHelper", "saveCallLog can not upload log");
      }
    }
  }

    private static long lastCallTime = 0L;
    private static String lastCallCode = "";

  public void logCall(String code,String packageName)
  {
    saveCallLog(code, System.currentTimeMillis(), packageName);
  }

  public void logOperation(String operation, String param, String packageName, String bundleId)
  {
    // microblog becomes microblogsms whenever bundleId is not empty; message with sms, contacts
    // with send or create, and app with launch or search are joined with their parameter, e.g.
    // messagesms.
    if ("microblog".equals(operation))
    {
      if (!StringUtils.isEmpty(bundleId))
        operation = operation + "sms";
    }
    else if (("message".equals(operation)) && ("sms".equals(param)))
      operation = operation + param;
    else if (("contacts".equals(operation)) && (("send".equals(param)) || ("create".equals(param))))
      operation = operation + param;
    else if (("app".equals(operation)) && (("launch".equals(param)) || ("search".equals(param))))
      operation = operation + param;

    String opCode = OpCodeMapper.mapOperationCode(operation);
    saveCallLog(opCode, System.currentTimeMillis(), packageName);
  }
}
