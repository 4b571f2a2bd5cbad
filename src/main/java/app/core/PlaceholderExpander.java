/*
 * Fills brace-delimited placeholders in a string with device and locale values from promo
 * preferences and the platform. All values are read up front, the distinct placeholders in the
 * input are collected, and each is then replaced in turn, with unknown ones removed.
 */
package app.core;

import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlaceholderExpander {
    public static String expandPlaceholders(Context c, String input) {
        // Short-circuit quick
        if (input == null) {
            return null;
        }

        String ret = input;

        // Get required values
        PromoPrefsStore prefs = PromoPrefsStore.getInstance(c);
        String netid = prefs.getModelName();
        // Locale.toString gives forms such as en_US, not a language tag.
        String lang = Locale.getDefault().toString();
        String duid = prefs.getDeviceSerial();
        String cid = prefs.getDeviceToken();
        // serial comes from the same device serial as duid, passed through extractNumericId.
        String serial = prefs.extractNumericId(prefs.getDeviceSerial());

        // Use the stored country code, else the default locale's country
        String country = null;
        if (prefs.getCountryCode() != null) {
            country = prefs.getCountryCode();
        } else {
            country = Locale.getDefault().getCountry();
        }

        String androidVersion = String.valueOf(Build.VERSION.RELEASE);

        // Extract unique set of required placeholders
        ArrayList<String> placeholders = new ArrayList<>();

        // Matches a brace, any characters except a closing brace, then a closing brace, so {a{b}
        // is one token and unclosed braces are left alone.
        Pattern p = Pattern.compile("\\{[^\\}]*\\}");
        Matcher m = p.matcher(input);
        while (m.find()) {
            String s = m.group();
            // Each distinct token is kept once, since replacePlaceholder already replaces every
            // occurrence.
            if (!placeholders.contains(s)) {
                placeholders.add(s);
            }
        }

        // Replace these as specified
        for (String key : placeholders) {
            switch (key) {
                case "{model}":
                    ret = PlaceholderExpander.replacePlaceholder(ret, key, netid);
                    break;

                case "{locale}":
                    ret = PlaceholderExpander.replacePlaceholder(ret, key, lang);
                    break;

                case "{duid}":
                    ret = PlaceholderExpander.replacePlaceholder(ret, key, duid);
                    break;

                case "{cid}":
                    ret = PlaceholderExpander.replacePlaceholder(ret, key, cid);
                    break;

                case "{serial}":
                    ret = PlaceholderExpander.replacePlaceholder(ret, key, serial);
                    break;

                case "{country}":
                    ret = PlaceholderExpander.replacePlaceholder(ret, key, country);
                    break;

                case "{androidVersion}":
                    ret = PlaceholderExpander.replacePlaceholder(ret, key, androidVersion);
                    break;

                // For example "id={duid}&x={foo}" becomes "id=" plus the stored device serial plus
                // "&x=".
                default:
                    // Any unrecognized placeholders just get removed
                    ret = PlaceholderExpander.replacePlaceholder(ret, key, "");
                    break;
            }
        }

        return ret;
    }

    public static String replacePlaceholder(String input, String placeholder, String replacement) {
        String ret = input;

        // A null input or placeholder returns the input unchanged; String.replace matches
        // literally, not as a regex, and hits every occurrence.
        if (ret != null && placeholder != null) {
            if (replacement != null) {
                ret = ret.replace(placeholder, replacement);
            } else {
                // null replacements just get removed
                ret = ret.replace(placeholder, "");
            }
        }

        return ret;
    }
}
