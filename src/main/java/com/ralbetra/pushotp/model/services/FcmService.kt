/*
 * Receives Firebase Cloud Messaging callbacks and hands their data to the injected
 * SyncTokenRepository. A refreshed token is sent on to the repository in a background coroutine.
 * An incoming message is parsed into PushInfo on the calling thread. A coroutine then queues it
 * unless the repository flags it as broken. After that it either broadcasts a list-refresh intent
 * to this app when the app is in the foreground, or shows a notification for the first queued
 * request.
 */
package com.ralbetra.pushotp.model.services

import android.content.Intent
import app.model.push.PushInfo
import app.repository.SyncTokenRepository
import app.otp.util.Logger2
import app.otp.util.Notifications
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent
import org.koin.core.inject

class FcmService : FirebaseMessagingService(), KoinComponent {

  private val logger: Logger2 by inject()
  private val pushInfoRepository: SyncTokenRepository by inject()

  override fun onNewToken(token: String) {
    logger.logWarn(TAG, "[onNewToken] New FCM token: $token")
    // This runs off the callback thread, and failures are only logged, so a failed token update is
    // not retried here.
    GlobalScope.launch {
      try {
        pushInfoRepository.updateFCMToken(token)
      } catch (e: Exception) {
        logger.logDebug(TAG, "[onNewToken] failed to update token: ${e.localizedMessage}")
      }
    }
  }

  override fun onDeletedMessages() {
    logger.logWarn(TAG, "[onDeletedMessages] Messages were missed... (probably too old now)")
  }

  override fun onMessageReceived(remoteMessage: RemoteMessage) {
    logger.logWarn(TAG, "[onMessageReceived] received message: $remoteMessage.")
    val data: Map<String, String> = remoteMessage.data
    logger.logWarn(TAG, "[onMessageReceived] received data: $data")
    logger.logWarn(
      TAG,
      "[onMessageReceived] received data at: ${remoteMessage.sentTime}"
    )
    try {
      val pushInfo: PushInfo? = Notifications.parsePushInfo(data)

      // Push info of a newly stored user, shown as notification when the app is in background
      var user: PushInfo? = null
      GlobalScope.launch {
        try {
          if (pushInfo == null) {
            logger.logDebug(
              TAG,
              "[onMessageReceived] failed to queue push request: PushInfo was null!"
            )
          } else {
            if (!pushInfoRepository.isBroken(pushInfo)) {
              pushInfoRepository.queueRequest(pushInfo)
              // If the request group is empty, [0] throws. The catch below logs it and user stays
              // null, so no notification is shown.
              user = pushInfoRepository.getNextRequestGroup(purge = false)[0]
            }
          }
        } catch (e: Exception) {
          logger.logDebug(TAG, "[onMessageReceived] failed to queue push request: ${e.localizedMessage}")
        }
        if (Notifications.isAppInForeground(applicationContext)) {
          // Send broadcast to enforce the push request list to update.
          val intent = Intent("com.ralbetra.pushotp.view.activities.HostActivity.ACTION_CHECK_PUSH_LIST")
          // Setting the package keeps the broadcast inside this app.
          intent.setPackage(applicationContext.packageName)
          applicationContext.sendBroadcast(intent)
        } else {
          // Show notification
          user?.let { Notifications.showPushNotification(this@FcmService.applicationContext, it) }
        }
      }
    } catch (exception: java.util.NoSuchElementException) {
      // Only the synchronous parse is covered here. Errors inside the coroutine are handled by its
      // own catch.
      logger.logWarn(TAG, "Element $exception is missing")
    }
  }

  override fun onDestroy() {
    super.onDestroy()
  }

  companion object {

    private const val TAG = "FcmService"
  }
}
