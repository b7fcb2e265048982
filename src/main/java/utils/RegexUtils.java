/*
 * Pulls one captured piece out of a string. The regex is compiled again on every call.
 */
package utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtils {

    /**
     * Returns group 1 of the first match of regex in input, or "" when nothing matches.
     */
    public static String match(String input, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(input);
        // The regex needs at least one capture group, or group(1) throws.
        return matcher.find() ? matcher.group(1) : "";
    }
}
