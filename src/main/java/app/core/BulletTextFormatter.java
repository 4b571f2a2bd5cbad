/*
 * Turns every bullet span in styled text into a literal tab, bullet character and space, returning
 * a new copy so the input is left as it was.
 */
package app.core;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BulletSpan;

public class BulletTextFormatter {
    public static Spanned replaceBulletsWithText(Spanned input) {
        SpannableStringBuilder inputSpannedText = new SpannableStringBuilder(input);

        BulletSpan[] bullets = inputSpannedText.getSpans(0, inputSpannedText.length(), BulletSpan.class);
        for (BulletSpan bullet : bullets) {
            // The start is read inside the loop because each insert shifts the positions of later
            // spans.
            int start = inputSpannedText.getSpanStart(bullet);
            inputSpannedText.removeSpan(bullet);
            inputSpannedText.insert(start, "\t\u2022 ");
        }

        return inputSpannedText;
    }
}
