/*
 * Forwards each message emitted by an observed stream to the host activity's static error display.
 * The id only decides whether a value is accepted, and ids 0 to 4 all take the same path.
 */
package unnamed;

import com.ralbetra.pushotp.view.activities.HostActivity;

import app.model.display.DisplayMessage;

import androidx.lifecycle.Observer;
import kotlin.jvm.internal.Intrinsics;

// Observer of a message stream; every case id forwards the message to the host activity.
public final class HostMessageConsumer implements Observer<DisplayMessage> {
   /**
    * Valid values are 0 to 4, and none of them changes the behaviour.
    */
   public final int caseId;
   public final HostActivity hostActivity;

   public HostMessageConsumer(final int caseId, final HostActivity hostActivity) {
      this.caseId = caseId;
      this.hostActivity = hostActivity;
   }

   /**
    * Every accepted id shows the message as an error on the host activity.
    */
   @Override
   public final void onChanged(final DisplayMessage displayMessage) {
      // An id outside 0 to 4 throws a NullPointerException when the first message arrives, not at
      // construction.
      if (caseId != 0) {
         switch (caseId) {
            case 1: {
               // A null message fails here, with a NullPointerException that names messageStream.
               Intrinsics.checkNotNullExpressionValue(displayMessage, "messageStream");
               HostActivity.showErrorMessage(hostActivity, displayMessage);
               return;
            }
            case 2: {
               Intrinsics.checkNotNullExpressionValue(displayMessage, "messageStream");
               HostActivity.showErrorMessage(hostActivity, displayMessage);
               return;
            }
            case 3: {
               Intrinsics.checkNotNullExpressionValue(displayMessage, "messageStream");
               HostActivity.showErrorMessage(hostActivity, displayMessage);
               return;
            }
            case 4: {
               Intrinsics.checkNotNullExpressionValue(displayMessage, "messageStream");
               HostActivity.showErrorMessage(hostActivity, displayMessage);
               return;
            }
            default: {
               throw null;
            }
         }
      }
      else {
         Intrinsics.checkNotNullExpressionValue(displayMessage, "messageStream");
         HostActivity.showErrorMessage(hostActivity, displayMessage);
      }
   }
}
