// Stands in for the host platform.
package com.zalmevel.common.formula.util;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Stand-in for the host platform: string helpers of the formula module.
 */
public class Util {

    /** The non-empty pieces of the text between the delimiter characters. */
    public static List<String> TokenizerString(String text, String delimiters) {
        List<String> tokens = new ArrayList<>();
        if (text == null) {
            return tokens;
        }
        StringTokenizer tokenizer = new StringTokenizer(text, delimiters);
        while (tokenizer.hasMoreTokens()) {
            tokens.add(tokenizer.nextToken());
        }
        return tokens;
    }
}
