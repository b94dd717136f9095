package unnamed;

import androidx.navigation.NavController;

import com.ralbetra.pushotp.R;
import com.ralbetra.pushotp.view.activities.HostActivity;

import androidx.lifecycle.Observer;
import androidx.navigation.NavDestination;
import kotlin.jvm.internal.Intrinsics;

// Observer of the host activity's boolean states, chosen by the case id.
public final class HostBackStackConsumer implements Observer<Boolean> {
   /**
    * Id 0 handles the lock state and id 1 the back state. Any other id raises NullPointerException
    * on the first value.
    */
   public final int caseId;
   public final HostActivity activity;

   public HostBackStackConsumer(final int caseId, final HostActivity activity) {
      this.caseId = caseId;
      this.activity = activity;
   }

   @Override
   public final void onChanged(final Boolean flag) {
      if (caseId != 0) {
         if (caseId != 1) {
            throw null;
         }
         Intrinsics.checkNotNullExpressionValue(flag, "canGoBack");
         // The flag is stored before the destination check, so it follows the stream even when the
         // callback is not registered.
         activity.webviewAlive = flag;
         // The callback is registered only when back is possible and the web fragment is current.
         // In every other case it is removed.
         if (flag) {
            final NavController navController = activity.navController;
            if (navController == null) {
               Intrinsics.throwUninitializedPropertyAccessException("navController");
               // An unset navController ends in an exception here instead of leaving the callback
               // state unchanged.
               throw null;
            }
            final NavDestination destination = navController.getCurrentDestination();
            // Only take over the back button while the web fragment is shown.
            if (destination != null && destination.getId() == R.id.web_fragment) {
               activity.getOnBackPressedDispatcher().addCallback(activity, activity.backPressedCallback);
               return;
            }
         }
         activity.backPressedCallback.remove();
      }
      else {
         Intrinsics.checkNotNullExpressionValue(flag, "isAppSave");
         // invalidateOptionsMenu follows, so the menu is rebuilt to match the new lock state.
         activity.securityFlag = flag;
         activity.invalidateOptionsMenu();
      }
   }
}
