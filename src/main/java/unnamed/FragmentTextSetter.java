/*
 * Writes each observed string into a view of the captured push confirmation fragment, reading each
 * view field at change time and skipping it while null. Ids 0 and 1 set the user and service
 * texts, and id 2 also controls whether the target row is visible.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.ralbetra.pushotp.view.fragments.PushConfirmFragment;

import androidx.lifecycle.Observer;

// Observer that shows a string in one of the push confirmation views, chosen by the case id.
public final class FragmentTextSetter implements Observer<String> {

   public final int caseId;

   public final PushConfirmFragment fragment;

   public FragmentTextSetter(final int caseId, final PushConfirmFragment fragment) {
      this.caseId = caseId;
      this.fragment = fragment;
   }

   @Override
   public final void onChanged(final String text) {
      // Any id other than 0, 1 or 2 throws a NullPointerException.
      if (caseId != 0) {
         if (caseId != 1) {
            if (caseId != 2) {
               throw null;
            }
            else {
               // An empty or null target hides the whole holder rather than showing a blank label.
               // For example, "" sets the holder to GONE and leaves the old text in the view.
               if (text == null || text.length() == 0) {
                  final View targetHolder = fragment.targetHolder;
                  if (targetHolder != null) {
                     targetHolder.setVisibility(View.GONE);
                  }

               }
               else {
                  final TextView targetText = fragment.targetText;
                  if (targetText != null) {
                     targetText.setText(text);
                  }
                  final View targetHolder = fragment.targetHolder;
                  if (targetHolder != null) {
                     targetHolder.setVisibility(View.VISIBLE);
                  }

               }
            }
         }
         else {
            final TextView serviceText = fragment.serviceText;
            if (serviceText != null) {
               serviceText.setText(text);
            }

         }
      }
      else {
         final TextView userText = fragment.userText;
         if (userText != null) {
            userText.setText(text);
         }

      }
   }
}
