/*
 * Sets the captured action's completion flag when its dialog is dismissed; ids 0 and 1 do exactly
 * the same thing.
 */
package unnamed;

import android.content.DialogInterface;

import app.model.display.DisplayInputAction;

// Marks the captured prompt action as complete when its dialog is dismissed.
public final class DismissListener implements DialogInterface.OnDismissListener {

   public final int caseId;

   public final DisplayInputAction action;

   public DismissListener(final int caseId, final DisplayInputAction action) {
      this.caseId = caseId;
      this.action = action;
   }

   @Override
   public final void onDismiss(final DialogInterface dialogInterface) {
      // Any id other than 0 or 1 throws a NullPointerException, and a null action fails on the
      // field write.
      if (caseId != 0) {
         switch (caseId) {
            case 1: {
               action.actionComplete = true;
               return;
            }
            default: {
               throw null;
            }
         }
      }
      else {
         action.actionComplete = true;
      }
   }
}
