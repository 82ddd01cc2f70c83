/*
 * Stand-in for androidx.emoji (androidx.emoji.widget.EmojiAppCompatTextView), which no registry
 * serves in the form this app calls: only the members the app calls, written from its callers.
 */
package androidx.emoji.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/** A text view; the system font draws the emoji in its text. */
public class EmojiAppCompatTextView extends AppCompatTextView {

    public EmojiAppCompatTextView(Context context) {
        super(context);
    }

    public EmojiAppCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
