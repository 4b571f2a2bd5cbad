/*
 * Limits a text view to the number of whole lines its laid-out height can hold and ends the text
 * with an ellipsis, measuring once after the next layout pass.
 */
package app.core;

import android.text.TextUtils;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class TextEllipsizer {
    public static void ellipsize(final TextView textView) {
        TextEllipsizer.ellipsizeToLines(textView, 0);
    }

    public static void ellipsizeToLines(final TextView textView, final int reservedLines) {
        ViewTreeObserver obs = textView.getViewTreeObserver();

        obs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes this run only once, so later layouts do not
                // apply the limit again.
                textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Get number of lines which fit in the view's height, given the current configuration
                int numLines = textView.getHeight() / textView.getLineHeight();

                // Reserve remaining space
                numLines -= reservedLines;

                textView.setMaxLines(numLines);
                textView.setEllipsize(TextUtils.TruncateAt.END);
            }
        });
    }
}
