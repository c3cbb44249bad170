/*
 * Forwards lifecycle events to AppOpenManager: only an ON_START event that is not an onAny
 * dispatch reaches the receiver's onStart, and when a logger is passed it must approve the call
 * first.
 */
package com.obvirex.tapgaplay;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppOpenManager_LifecycleAdapter implements GeneratedAdapter {
   final AppOpenManager mReceiver;

   AppOpenManager_LifecycleAdapter(AppOpenManager receiver) {
      this.mReceiver = receiver;
   }

   public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
      boolean hasLogger = logger != null;

      if (!onAny) {
         if (event == Lifecycle.Event.ON_START) {
            // Without a logger the call always goes through.
            if (!hasLogger || logger.approveCall("onStart", 1)) {
               this.mReceiver.onStart();
            }
         }

      }
   }
}
