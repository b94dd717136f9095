/*
 * Packs seven dialog click reactions into one listener, picked by caseId, with two untyped
 * captured objects whose roles depend on the id. Ids 0 to 4 pass the action, event listener and
 * dialog to the shared selection handler with a selection index. Ids 5 and 6 report the action to
 * the listener, mark it complete and close the dialog.
 */
package unnamed;

import android.content.DialogInterface;

import app.model.display.DisplayInputAction;
import app.otp.util.OtpPromptDialogHandler;
import app.debug.viewmodel.DebugEventListener;

import kotlin.jvm.internal.Intrinsics;

// Click listener for prompt dialogs; the case id selects the reaction to the button.
public final class DialogClickListener implements DialogInterface.OnClickListener {

   public final int caseId;

   /**
    * Cast per case: the action for ids 0 to 4 and the event listener for ids 5 and 6. A wrong type
    * fails with a ClassCastException only when the button is clicked.
    */
   public final Object first;

   /**
    * Holds the counterpart of first: the event listener for ids 0 to 4 and the action for ids 5
    * and 6.
    */
   public final Object second;

   public DialogClickListener(final int caseId, final Object first, final Object second) {
      this.caseId = caseId;
      this.first = first;
      this.second = second;
   }

   @Override
   public final void onClick(final DialogInterface dialogInterface, final int n) {
      switch (this.caseId) {
         case 0: {
            final DisplayInputAction action = (DisplayInputAction)this.first;
            final DebugEventListener listener = (DebugEventListener)this.second;
            // A null dialog throws here, before the handler sees it.
            Intrinsics.checkNotNullExpressionValue(dialogInterface, "dlg");
            OtpPromptDialogHandler.handleSelection(action, listener, dialogInterface, 0);
            return;
         }
         case 1: {
            final DisplayInputAction action = (DisplayInputAction)this.first;
            final DebugEventListener listener = (DebugEventListener)this.second;
            Intrinsics.checkNotNullExpressionValue(dialogInterface, "dlg");
            // Ids 1 and 2 both pass index 1, so they react identically.
            OtpPromptDialogHandler.handleSelection(action, listener, dialogInterface, 1);
            return;
         }
         case 2: {
            final DisplayInputAction action = (DisplayInputAction)this.first;
            final DebugEventListener listener = (DebugEventListener)this.second;
            Intrinsics.checkNotNullExpressionValue(dialogInterface, "dlg");
            OtpPromptDialogHandler.handleSelection(action, listener, dialogInterface, 1);
            return;
         }
         case 3: {
            final DisplayInputAction action = (DisplayInputAction)this.first;
            final DebugEventListener listener = (DebugEventListener)this.second;
            Intrinsics.checkNotNullExpressionValue(dialogInterface, "dlg");
            OtpPromptDialogHandler.handleSelection(action, listener, dialogInterface, 2);
            return;
         }
         case 4: {
            final DisplayInputAction action = (DisplayInputAction)this.first;
            final DebugEventListener listener = (DebugEventListener)this.second;
            Intrinsics.checkNotNullExpressionValue(dialogInterface, "dlg");
            // Only id 4 forwards the clicked index n instead of a fixed value.
            OtpPromptDialogHandler.handleSelection(action, listener, dialogInterface, n);
            return;
         }
         // Reports false with the action's identifier and a null third argument, then marks the
         // action done before closing the dialog; id 6 does the same.
         case 5: {
            // Here the listener is captured first and the action second.
            ((DebugEventListener)this.first).onEvent(false, ((DisplayInputAction)this.second).identifier, null);
            ((DisplayInputAction)this.second).actionComplete = true;
            dialogInterface.dismiss();
            return;
         }
         case 6: {
            ((DebugEventListener)this.first).onEvent(false, ((DisplayInputAction)this.second).identifier, null);
            ((DisplayInputAction)this.second).actionComplete = true;
            dialogInterface.dismiss();
            return;
         }
         default: {
            // Any id outside 0 to 6 throws a NullPointerException.
            throw null;
         }
      }
   }
}
