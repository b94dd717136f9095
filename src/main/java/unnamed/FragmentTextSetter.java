package unnamed;

import android.view.View;
import android.widget.TextView;

import com.ralbetra.pushotp.view.fragments.PushConfirmFragment;

import androidx.lifecycle.Observer;

// Observer that shows a string in one of the push confirmation views, chosen by the case id.
public final class FragmentTextSetter<T> implements Observer<T> {

   /**
    * Id 0 writes the user text, 1 the service text and 2 the target text. Any other id raises
    * NullPointerException on the first value.
    */
   public final int caseId;

   public final Object fragment;

   public FragmentTextSetter(final int caseId, final Object fragment) {
      this.caseId = caseId;
      this.fragment = fragment;
   }

   @Override
   public final void onChanged(final T obj) {
      final int caseId = this.caseId;
      if (caseId != 0) {
         if (caseId != 1) {
            if (caseId != 2) {
               throw null;
            }
            else {
               final PushConfirmFragment pushConfirmFragment = (PushConfirmFragment)this.fragment;
               final String s2 = (String)obj;
               // A null or empty value hides the target row and leaves its old text in place. Any
               // other value sets the text first and then shows the row.
               if (s2 == null || s2.length() == 0) {
                  final View targetHolder = pushConfirmFragment.targetHolder;
                  // Views that are null are skipped silently, so values can arrive while the views
                  // are unset.
                  if (targetHolder != null) {
                     targetHolder.setVisibility(View.GONE);
                  }

               }
               else {
                  final TextView targetText = pushConfirmFragment.targetText;
                  if (targetText != null) {
                     targetText.setText(s2);
                  }
                  final View targetHolder2 = pushConfirmFragment.targetHolder;
                  if (targetHolder2 != null) {
                     targetHolder2.setVisibility(View.VISIBLE);
                  }

               }
            }
         }
         else {
            final TextView serviceText = ((PushConfirmFragment)this.fragment).serviceText;
            if (serviceText != null) {
               // The value is passed through unchecked, so null reaches setText.
               serviceText.setText((String)obj);
            }

         }
      }
      else {
         final TextView userText = ((PushConfirmFragment)this.fragment).userText;
         if (userText != null) {
            userText.setText((String)obj);
         }

      }
   }
}
