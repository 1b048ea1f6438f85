/*
 * Delivers speech-recognizer callbacks on this handler's looper thread. Each message's what code
 * selects a method on the owning delegate's listener. Results also record UI events, and the last
 * result writes one operation log.
 */
package com.iflytek.cloud.speech.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iflytek.oplog.OpLogHelper;
import com.iflytek.cloud.speech.RecognizerResult;
import com.iflytek.cloud.speech.SpeechError;

 class RecognizerHandler extends Handler
 {
 final SpeechRecognizerImpl.RecognizerListenerDelegate owner;

 RecognizerHandler(SpeechRecognizerImpl.RecognizerListenerDelegate owner, Looper looper)
 {
 super(looper);
 this.owner = owner;
 }

 @Override
 public void handleMessage(Message msg)
 {
 // When the delegate has no listener, the message is dropped and no callback runs.
 if (this.owner.listener != null)
 {
 switch (msg.what)
 {
 case 0:
 this.owner.listener.onError((SpeechError)msg.obj);
 break;
 case 1:
 this.owner.listener.onVolumeChanged(msg.arg1);
 break;
 case 2:
 this.owner.listener.onBeginOfSpeech();
 break;
 case 3:
 this.owner.listener.onEndOfSpeech();
 break;
 case 4:
 this.owner.listener.onResult((RecognizerResult)msg.obj, msg.arg1 == 1);
 // The flag lives on the delegate, so ui_frs is recorded only for the first result while the flag
 // stays true.
 if (!this.owner.firstResultSent)
 {
 this.owner.recognizer.recordEvent("ui_frs");
 this.owner.firstResultSent = true;
 }
 // arg1 == 1 marks the last result
 if (1 == msg.arg1)
 {
 this.owner.recognizer.recordEvent("ui_lrs");

     OpLogHelper.getInstance(this.owner.recognizer.context).logOperation("", "sms",this.owner.recognizer.context.getPackageName(), "");

 }
 break;
 case 6:
 // Case 6 wraps an inner Message whose what, arg1, arg2 and String obj become the event type, two
 // arguments and payload.
 Message obj = (Message)msg.obj;
 this.owner.listener.onEvent(obj.what, obj.arg1, obj.arg2,
 (String)obj.obj);
 break;
 default:
 break;
 }
 super.handleMessage(msg);
 }
 }
 }
