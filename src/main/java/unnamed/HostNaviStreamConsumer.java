package unnamed;

import com.ralbetra.pushotp.view.activities.HostActivity;

import app.model.display.DisplayNavigation;

import androidx.lifecycle.Observer;
import kotlin.jvm.internal.Intrinsics;

// Observer of a navigation stream; every case id forwards the navigation to the host activity.
public final class HostNaviStreamConsumer<T> implements Observer<T> {
   /**
    * Ids 0 to 4 all behave the same way. Any other id fails only when a value arrives, not at
    * construction.
    */
   public final int caseId;
   /**
    * This must be a HostActivity; otherwise every navigation fails with ClassCastException.
    */
   public final Object activity;

   public HostNaviStreamConsumer(final int caseId, final Object activity) {
      this.caseId = caseId;
      this.activity = activity;
   }

   /**
    * Every accepted id casts the value to DisplayNavigation and hands it to the host activity.
    */
   @Override
   public final void onChanged(final T obj) {
      int caseId = this.caseId;
      if (caseId != 0) {
         switch (caseId) {
            case 1: {
               final DisplayNavigation displayNavigation = (DisplayNavigation)obj;
               final HostActivity hostActivity = (HostActivity)this.activity;
               Intrinsics.checkNotNullExpressionValue(displayNavigation, "naviStream");
               HostActivity.handleNavigation(hostActivity, displayNavigation);
               return;
            }
            case 2: {
               final DisplayNavigation displayNavigation = (DisplayNavigation)obj;
               final HostActivity hostActivity = (HostActivity)this.activity;
               Intrinsics.checkNotNullExpressionValue(displayNavigation, "naviStream");
               HostActivity.handleNavigation(hostActivity, displayNavigation);
               return;
            }
            case 3: {
               final DisplayNavigation displayNavigation = (DisplayNavigation)obj;
               final HostActivity hostActivity = (HostActivity)this.activity;
               Intrinsics.checkNotNullExpressionValue(displayNavigation, "naviStream");
               HostActivity.handleNavigation(hostActivity, displayNavigation);
               return;
            }
            case 4: {
               final DisplayNavigation displayNavigation = (DisplayNavigation)obj;
               final HostActivity hostActivity = (HostActivity)this.activity;
               Intrinsics.checkNotNullExpressionValue(displayNavigation, "naviStream");
               HostActivity.handleNavigation(hostActivity, displayNavigation);
               return;
            }
            default: {
               // "throw null" raises NullPointerException for an id outside 0 to 4.
               throw null;
            }
         }
      }
      else {
         final DisplayNavigation displayNavigation3 = (DisplayNavigation)obj;
         final HostActivity hostActivity2 = (HostActivity)this.activity;
         Intrinsics.checkNotNullExpressionValue(displayNavigation3, "naviStream");
         HostActivity.handleNavigation(hostActivity2, displayNavigation3);
      }
   }
}
