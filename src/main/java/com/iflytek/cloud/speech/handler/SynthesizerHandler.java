/*
 * Delivers speech-synthesizer callbacks on this handler's looper thread. Each message code maps to
 * one listener method on the owning delegate, and completion also logs a fixed call code.
 */
package com.iflytek.cloud.speech.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iflytek.oplog.OpLogHelper;
import com.iflytek.cloud.speech.SpeechError;

 class SynthesizerHandler extends Handler
 {
 final SpeechSynthesizerImpl.SynthesizerListenerDelegate owner;

 SynthesizerHandler(SpeechSynthesizerImpl.SynthesizerListenerDelegate owner, Looper looper)
 {
 super(looper);
 this.owner = owner;
 }

 @Override
 public void handleMessage(Message msg)
 {
 // With no listener the message is dropped, so the later null checks in cases 2 and 5 repeat this
 // one.
 if (this.owner.listener == null)
 return;
 switch (msg.what)
 {
 case 1:
 this.owner.listener.onSpeakBegin();
 break;
 case 2:
 {
 // Case 2 expects a Bundle with percent, begpos, endpos and spellinfo, and a missing int key reads
 // as 0.
 Bundle bundle = (Bundle)msg.obj;
 int percent = bundle.getInt("percent");
 int begPos = bundle.getInt("begpos");
 int endPos = bundle.getInt("endpos");
 String spellInfo = bundle.getString("spellinfo");
 if (this.owner.listener != null)
 this.owner.listener.onBufferProgress(percent, begPos, endPos, spellInfo);
 break;
 }
 case 3:
 this.owner.listener.onSpeakPaused();
 break;
 case 4:
 this.owner.listener.onSpeakResumed();
 break;
 case 5:
 {
 // obj must be a non-null Integer, because unboxing anything else throws.
 int progress = (Integer)msg.obj;
 if (this.owner.listener != null)
 this.owner.listener.onSpeakProgress(msg.arg1, msg.arg2, progress);
 break;
 }
 case 6:
 this.owner.listener.onCompleted((SpeechError)msg.obj);
 // This is logged after onCompleted, whether or not an error was passed.
 OpLogHelper.getInstance(this.owner.context).logCall("LX_500003",this.owner.context.getPackageName());
 break;
 default:
 break;
 }
 }
 }
