/*
 * Hands each navigation value from an observed stream to the host activity's static navigation
 * handler. Ids 0 to 4 behave identically; the id only rejects values outside that range, and that
 * check runs on each emission rather than in the constructor.
 */
package unnamed;

import com.ralbetra.pushotp.view.activities.HostActivity;

import app.model.display.DisplayNavigation;

import androidx.lifecycle.Observer;
import kotlin.jvm.internal.Intrinsics;

// Observer of a navigation stream; every case id forwards the navigation to the host activity.
public final class HostNaviStreamConsumer implements Observer<DisplayNavigation> {
   /**
    * The accepted range is 0 to 4, and none of these values changes what onChanged does.
    */
   public final int caseId;
   /**
    * The activity whose handler receives every navigation.
    */
   public final HostActivity hostActivity;

   public HostNaviStreamConsumer(final int caseId, final HostActivity hostActivity) {
      this.caseId = caseId;
      this.hostActivity = hostActivity;
   }

   /**
    * Every accepted id hands the navigation to the host activity.
    */
   @Override
   public final void onChanged(final DisplayNavigation displayNavigation) {
      // An id outside 0 to 4 throws a NullPointerException on the first emission.
      if (caseId != 0) {
         switch (caseId) {
            case 1: {
               // A null navigation fails here, naming naviStream, before the activity is called.
               Intrinsics.checkNotNullExpressionValue(displayNavigation, "naviStream");
               HostActivity.handleNavigation(hostActivity, displayNavigation);
               return;
            }
            case 2: {
               Intrinsics.checkNotNullExpressionValue(displayNavigation, "naviStream");
               HostActivity.handleNavigation(hostActivity, displayNavigation);
               return;
            }
            case 3: {
               Intrinsics.checkNotNullExpressionValue(displayNavigation, "naviStream");
               HostActivity.handleNavigation(hostActivity, displayNavigation);
               return;
            }
            case 4: {
               Intrinsics.checkNotNullExpressionValue(displayNavigation, "naviStream");
               HostActivity.handleNavigation(hostActivity, displayNavigation);
               return;
            }
            default: {
               throw null;
            }
         }
      }
      else {
         Intrinsics.checkNotNullExpressionValue(displayNavigation, "naviStream");
         HostActivity.handleNavigation(hostActivity, displayNavigation);
      }
   }
}
