/*
 * Passes each prompt from an observed stream to the host activity together with a view model,
 * whose static type is picked by caseId. The view model is stored untyped, so the constructor
 * accepts any object, and a wrong pairing shows up only as a ClassCastException when a prompt
 * arrives.
 */
package unnamed;

import com.ralbetra.pushotp.view.activities.HostActivity;

import app.model.display.DisplayInputAction;
import app.debug.viewmodel.DebugViewModel;
import app.debug.viewmodel.OtpTokensListViewModel;
import app.debug.viewmodel.PushConfirmViewModel;

import androidx.lifecycle.Observer;
import kotlin.jvm.internal.Intrinsics;

// Observer of a prompt stream; the case id tells which view model answers the prompt.
public final class HostPromptStreamConsumer implements Observer<DisplayInputAction> {
   public final int caseId;
   /**
    * Must be a DebugViewModel for id 0, an OtpTokensListViewModel for id 1 and a
    * PushConfirmViewModel for id 2.
    */
   public final Object viewModel;
   public final HostActivity hostActivity;

   public HostPromptStreamConsumer(final int caseId, final Object viewModel, final HostActivity hostActivity) {
      this.caseId = caseId;
      this.viewModel = viewModel;
      this.hostActivity = hostActivity;
   }

   @Override
   public final void onChanged(final DisplayInputAction displayInputAction) {
      if (caseId != 0) {
         switch (caseId) {
            case 1: {
               Intrinsics.checkNotNullExpressionValue(displayInputAction, "promptStream");
               HostActivity.showInputPrompt(hostActivity, displayInputAction, (OtpTokensListViewModel)this.viewModel);
               return;
            }
            case 2: {
               Intrinsics.checkNotNullExpressionValue(displayInputAction, "promptStream");
               HostActivity.showInputPrompt(hostActivity, displayInputAction, (PushConfirmViewModel)this.viewModel);
               return;
            }
            default: {
               // Ids other than 0, 1 and 2 throw a NullPointerException.
               throw null;
            }
         }
      }
      else {
         Intrinsics.checkNotNullExpressionValue(displayInputAction, "promptStream");
         HostActivity.showInputPrompt(hostActivity, displayInputAction, (DebugViewModel)this.viewModel);
      }
   }
}
