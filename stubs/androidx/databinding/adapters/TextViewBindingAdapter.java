/* Stand-in for the data binding runtime's TextViewBindingAdapter (the runtime AAR is not served). */
package androidx.databinding.adapters;

import android.widget.TextView;

public class TextViewBindingAdapter {
    public static void setText(TextView view, CharSequence text) {
        view.setText(text);
    }
}
