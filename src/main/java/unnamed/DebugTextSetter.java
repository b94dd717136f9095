/*
 * Routes each emitted string into a text view of the captured debug fragment, reading the view
 * field at change time so a view that is still null is skipped.
 */
package unnamed;

import android.widget.TextView;

import com.ralbetra.pushotp.view.fragments.DebugFragment;

import androidx.lifecycle.Observer;

// Observer that shows a string in one of the debug views, chosen by the case id.
public final class DebugTextSetter implements Observer<String> {

   public final int caseId;

   public final DebugFragment fragment;

   public DebugTextSetter(final int caseId, final DebugFragment fragment) {
      this.caseId = caseId;
      this.fragment = fragment;
   }

   @Override
   public final void onChanged(final String text) {
      // Id 0 writes to the server URL view and id 1 to the Google token view; any other id throws
      // a NullPointerException.
      if (caseId != 0) {
         if (caseId != 1) {
            throw null;
         }
         else {
            final TextView googleTokenText = fragment.googleTokenText;
            if (googleTokenText != null) {
               googleTokenText.setText(text);
            }

         }
      }
      else {
         final TextView serverUrlText = fragment.serverUrlText;
         if (serverUrlText != null) {
            serverUrlText.setText(text);
         }

      }
   }
}
