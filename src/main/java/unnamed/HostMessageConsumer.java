package unnamed;

import com.ralbetra.pushotp.view.activities.HostActivity;

import app.model.display.DisplayMessage;

import androidx.lifecycle.Observer;
import kotlin.jvm.internal.Intrinsics;

// Observer of a message stream; every case id forwards the message to the host activity.
public final class HostMessageConsumer<T> implements Observer<T> {
   /**
    * Ids 0 to 4 all behave the same way. Any other id fails only when a message arrives, not at
    * construction.
    */
   public final int caseId;
   /**
    * This must be a HostActivity; otherwise every message fails with ClassCastException.
    */
   public final Object activity;

   public HostMessageConsumer(final int caseId, final Object activity) {
      this.caseId = caseId;
      this.activity = activity;
   }

   /**
    * Every accepted id casts the message to DisplayMessage and shows it as an error on the host
    * activity.
    */
   @Override
   public final void onChanged(final T obj) {
      int caseId = this.caseId;
      if (caseId != 0) {
         switch (caseId) {
            case 1: {
               final DisplayMessage displayMessage = (DisplayMessage)obj;
               final HostActivity hostActivity = (HostActivity)this.activity;
               Intrinsics.checkNotNullExpressionValue(displayMessage, "messageStream");
               HostActivity.showErrorMessage(hostActivity, displayMessage);
               return;
            }
            case 2: {
               final DisplayMessage displayMessage = (DisplayMessage)obj;
               final HostActivity hostActivity = (HostActivity)this.activity;
               Intrinsics.checkNotNullExpressionValue(displayMessage, "messageStream");
               HostActivity.showErrorMessage(hostActivity, displayMessage);
               return;
            }
            case 3: {
               final DisplayMessage displayMessage = (DisplayMessage)obj;
               final HostActivity hostActivity = (HostActivity)this.activity;
               Intrinsics.checkNotNullExpressionValue(displayMessage, "messageStream");
               HostActivity.showErrorMessage(hostActivity, displayMessage);
               return;
            }
            case 4: {
               final DisplayMessage displayMessage = (DisplayMessage)obj;
               final HostActivity hostActivity = (HostActivity)this.activity;
               Intrinsics.checkNotNullExpressionValue(displayMessage, "messageStream");
               HostActivity.showErrorMessage(hostActivity, displayMessage);
               return;
            }
            default: {
               // "throw null" raises NullPointerException for an id outside 0 to 4.
               throw null;
            }
         }
      }
      else {
         final DisplayMessage displayMessage3 = (DisplayMessage)obj;
         final HostActivity hostActivity2 = (HostActivity)this.activity;
         Intrinsics.checkNotNullExpressionValue(displayMessage3, "messageStream");
         HostActivity.showErrorMessage(hostActivity2, displayMessage3);
      }
   }
}
