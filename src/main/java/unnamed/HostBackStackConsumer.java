package unnamed;

import androidx.navigation.NavController;

import com.ralbetra.pushotp.R;
import com.ralbetra.pushotp.view.activities.HostActivity;

import androidx.lifecycle.Observer;
import androidx.navigation.NavDestination;
import kotlin.jvm.internal.Intrinsics;

// Observer of the host activity's boolean states, chosen by the case id.
public final class HostBackStackConsumer<T> implements Observer<T> {
   /**
    * Id 0 handles the lock state and id 1 the back state. Any other id raises NullPointerException
    * on the first value.
    */
   public final int caseId;
   public final Object activity;

   public HostBackStackConsumer(final int caseId, final Object activity) {
      this.caseId = caseId;
      this.activity = activity;
   }

   @Override
   public final void onChanged(final T obj) {
      final int caseId = this.caseId;
      if (caseId != 0) {
         if (caseId != 1) {
            throw null;
         }
         final Boolean b = (Boolean)obj;
         final HostActivity hostActivity = (HostActivity)this.activity;
         Intrinsics.checkNotNullExpressionValue(b, "canGoBack");
         // The flag is stored before the destination check, so it follows the stream even when the
         // callback is not registered.
         hostActivity.webviewAlive = b;
         // The callback is registered only when back is possible and the web fragment is current.
         // In every other case it is removed.
         if (b) {
            final NavController navController = ((HostActivity)this.activity).navController;
            if (navController == null) {
               Intrinsics.throwUninitializedPropertyAccessException("navController");
               // An unset navController ends in an exception here instead of leaving the callback
               // state unchanged.
               throw null;
            }
            final NavDestination destination = navController.getCurrentDestination();
            // Only take over the back button while the web fragment is shown.
            if (destination != null && destination.getId() == R.id.web_fragment) {
               final HostActivity hostActivity3 = (HostActivity)this.activity;
               hostActivity3.getOnBackPressedDispatcher().addCallback(hostActivity3, hostActivity3.backPressedCallback);
               return;
            }
         }
         ((HostActivity)this.activity).backPressedCallback.remove();
      }
      else {
         final Boolean secureLocked = (Boolean)obj;
         final HostActivity hostActivity2 = (HostActivity)this.activity;
         Intrinsics.checkNotNullExpressionValue(secureLocked, "isAppSave");
         // invalidateOptionsMenu follows, so the menu is rebuilt to match the new lock state.
         hostActivity2.securityFlag = secureLocked;
         ((HostActivity)this.activity).invalidateOptionsMenu();
      }
   }
}
