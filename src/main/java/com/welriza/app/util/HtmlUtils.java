/*
 * Removes every run from "<" to the next ">", so "<p>Hi</p>" becomes "Hi". Null input throws
 * inside and yields an empty string.
 */
package com.welriza.app.util;

public class HtmlUtils {

    public static String tagRegex="<[^>]+>";

    public static String stripHtmlTags(String html){
        try {
            java.util.regex.Pattern p = java.util.regex.Pattern.compile(tagRegex,
                    java.util.regex.Pattern.CASE_INSENSITIVE);
            java.util.regex.Matcher m = p.matcher(html);
            html = m.replaceAll("");
            return html;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }


    }

}
