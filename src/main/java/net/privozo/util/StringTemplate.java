/*
 * Fills ${name} placeholders in a fixed template string; a name starts with a letter or digit and
 * runs to the next closing brace. Builder gathers values and calls replaceTokens, which throws if
 * any placeholder lacks a value. An optional mode passes String values through
 * StringUtil.doubleUpSingleQuote for SQL text. The TokenWriter form instead hands each literal
 * chunk and token name to a callback and needs no values.
 */
package net.privozo.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringTemplate {
    private final String template;
    private final Pattern pattern;

    public static class Builder {
        private final StringTemplate template;
        private final Map<String, Object> tokenValues;

        public Builder(String template, boolean doubleUpSingleQuotes) {
            this.tokenValues = new HashMap<>();
            this.template = new StringTemplate(template);
            // The flag is stored on the template itself, so it stays set for later builders and
            // direct calls on that template.
            this.template.setDoubleUpSingleQuotesForStrings(doubleUpSingleQuotes);
        }

        public Builder(StringTemplate template) {
            this.tokenValues = new HashMap<>();
            this.template = template;
        }

        public Builder(StringTemplate template, boolean doubleUpSingleQuotes) {
            this.tokenValues = new HashMap<>();
            this.template = template;
            this.template.setDoubleUpSingleQuotesForStrings(doubleUpSingleQuotes);
        }

        public Builder replace(String token, Object value) {
            // Stores the value's string form, so the quote mode applies even to non-String values;
            // a null value throws NullPointerException here.
            tokenValues.put(token, value.toString());
            return this;
        }
        public Builder replace(Map<String, ?> tokenValues) {
            // Values are stored as given, so non-String objects skip quote doubling.
            for (String token : tokenValues.keySet()) {
                this.tokenValues.put(token, tokenValues.get(token));
            }
            return this;
        }

        public String build() {
            return template.replaceTokens(tokenValues);
        }
    }

    public static Builder buildString(String template) {
        return new Builder(template, false);
    }

    public static Builder buildSql(String template) {
        return new Builder(template, true);
    }

    private boolean doubleUpSingleQuotesForStrings = false;

    public StringTemplate(String template) {
        super();
        this.template = template;
        // Text such as ${_x} or ${} does not match and is left in the output unchanged.
        pattern = Pattern.compile("\\$\\{([a-zA-Z0-9][^}]*)\\}");
    }

    public Builder build() {
        return new Builder(this);
    }

    public Builder build(boolean doubleUpSingleQuotes) {
        return new Builder(this, doubleUpSingleQuotes);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ":" + template;
    }

    public Set<String> getTokens() {
        Set<String> tokens = new HashSet<>();

        Matcher m = pattern.matcher(template);
        while (m.find()) {
            tokens.add(m.group(1));
        }

        return tokens;
    }

    public void setDoubleUpSingleQuotesForStrings(boolean doubleUpSingleQuotesForStrings) {
        this.doubleUpSingleQuotesForStrings = doubleUpSingleQuotesForStrings;
    }

    public String replaceTokens(Map<String, ?> tokenValues) {
        Set<String> missingValueTokens = null;
        String token;
        Object value;
        Matcher m = pattern.matcher(template);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            token = m.group(1);
            // A key mapped to null counts as missing, the same as an absent key.
            if ((value = tokenValues.get(token)) == null) {
                if (missingValueTokens == null) {
                    missingValueTokens = new TreeSet<>();
                }
                missingValueTokens.add(token);
            } else if (value instanceof String && doubleUpSingleQuotesForStrings) {
                // Quoted, so '$' and '\' in values are inserted literally.
                m.appendReplacement(sb, Matcher.quoteReplacement(StringUtil.doubleUpSingleQuote(value.toString())));
            } else {
                m.appendReplacement(sb, Matcher.quoteReplacement(value.toString()));
            }
        }

        if (missingValueTokens != null) {
            // All missing names are gathered first, sorted by the TreeSet, and reported in one
            // exception before any output is returned.
            throw new RuntimeException("Missing value(s) for '" + StringUtil.join("','", missingValueTokens) + "'");
        }

        m.appendTail(sb);

        return sb.toString();
    }

    public String replaceToken(String token, Object value) {
        Map<String, Object> tokenValues = new HashMap<>();
        tokenValues.put(token, value);

        // Any other placeholder in the template has no value here, so this throws unless the
        // template uses only this one token.
        return replaceTokens(tokenValues);
    }

    public void replaceTokens(TokenWriter tokenWriter) throws TokenWriteException {
        int end = 0;
        Matcher m = pattern.matcher(template);
        while (m.find()) {
            String token = m.group(1);
            tokenWriter.writeToken(template.substring(end, m.start()), token);
            end = m.end();
        }

        // Ends with the text after the last token and a null name. For example, "a${x}b" gives
        // ("a","x") then ("b",null), and a template without tokens gives one call with the whole
        // text.
        tokenWriter.writeToken(end != 0 ? template.substring(end) : template, null);
    }
}
