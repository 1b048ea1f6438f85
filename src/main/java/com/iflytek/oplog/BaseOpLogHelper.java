/*
 * Base for operation-log helpers. The constructor binds the context to the config manager, sets
 * the SDK app id and builds an uploader from those settings. appendOpLog then builds an entry
 * through createOpLog, merges extra fields and hands the entry's string form to that uploader.
 * Subclasses log only through these protected methods.
 */
package com.iflytek.oplog;

import android.content.Context;

import com.iflytek.net.config.ConfigManager;

import java.util.Map;

import unnamed.Logger;
import unnamed.OpLogEntry;
import unnamed.OperationLogManager;

public abstract class BaseOpLogHelper
{

  protected Context context;

  private OperationLogManager uploader;

  private ConfigManager settings;

  protected BaseOpLogHelper(Context context)
  {
    this.context = context;
    this.settings = ConfigManager.getInstance(context);

    // The app id is set on the shared SDK core before the uploader is built from the same
    // settings.
    this.settings.getSdkCore().setAppId("108ViaFlySDK");
    this.uploader = new OperationLogManager(context, this.settings);
  }

  protected OpLogEntry createOpLog(Context context, String code, long startTime,
      long endTime, String result, String packageName)
  {
    OpLogEntry opLog = new OpLogEntry(context);

    // A null code yields null instead of an entry, so any caller must check the return.
    if (code == null)
    {
      opLog = null;
    }
    else
    {
      opLog.setOpCode(code);
      if (result != null)
      {
        opLog.setResult(result);
      }

      opLog.setStartTime(startTime);
      opLog.setEndTime(endTime);
      if (packageName != null)
      {
        opLog.setPackageName(packageName);
      }
      opLog.fillCommonFields();
    }

    return opLog;
  }

  protected void appendOpLog(String code, long startTime, String result, Map<String, String> extraFields,
      String packageName)
  {
    // Both code and result are required; otherwise only a debug message is written and nothing is
    // uploaded.
    if ((code == null) || (result == null))
    {
      Logger.debug("BlcOpLogHelper",
          "appendOpLog | operation code or result is null");
    }
    else
    {
      // A non-positive start time becomes now, so startTime 0 gives an entry whose start and end
      // are almost equal.
      if (startTime <= 0){
        startTime = System.currentTimeMillis();
      }

      OpLogEntry opLog = createOpLog(this.context, code, startTime,
          System.currentTimeMillis(), result, packageName);

      if (extraFields != null)
      {
        for (Map.Entry<String, String> entry : extraFields.entrySet())
        {
          opLog.putField(entry.getKey(), entry.getValue());
        }
      }

      Logger.debug("BlcOpLogHelper", "appendOpLog = " + opLog.toString());
      this.uploader.addOperationLog(opLog.toString());
    }
  }
}
