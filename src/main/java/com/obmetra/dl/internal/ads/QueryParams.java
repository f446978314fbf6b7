/*
 * Ordered multimap of query-string parameters. parse splits a string on & or ; into name and value
 * pairs, the add methods replace or remove a name's values, and toString joins everything back
 * with &. Names keep first-insertion order through the LinkedHashMap, and a name with a null value
 * prints bare, without =. Equality and hash code both come from the joined string, so two
 * instances are equal exactly when they print the same.
 */
package com.obmetra.dl.internal.ads;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public final class QueryParams {

    /**
     * StringTokenizer delimiter set holding both the & and ; characters, built from
     * Separator.toString.
     */
    private static final String SEPARATORS = "" + Separator.AMPERSAND +
            Separator.SEMICOLON;

    private final Map<String, List<String>> params = new LinkedHashMap<>();

    private QueryParams() {
    }

    public static QueryParams parse(CharSequence query) {
        QueryParams params = new QueryParams();
        if (query != null) {
            // StringTokenizer drops empty tokens, so "a=1&&b" yields two pairs, not three.
            StringTokenizer st = new StringTokenizer(query.toString(), SEPARATORS);
            while (st.hasMoreTokens()) {
                String token = st.nextToken();
                // Splits at the first = only: "k=a=b" gives key k and value "a=b", "flag" gives
                // key flag with a null value, and "=x" gives an empty key.
                int n = token.indexOf('=');
                try {
                    String key;
                    String value;
                    if (n == -1) {
                        key = token;
                        value = null;
                    } else {
                        key = token.substring(0, n);
                        value = token.substring(n + 1);
                    }
                    // Appending keeps repeated names, so "a=1&a=2" stores [1, 2] under a.
                    params.putParam(key, value, true);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return params;
    }

    /**
     * Writes one entry per stored value in key order, with the separator before all but the first,
     * without encoding; {a: [1, 2], b: [null]} gives "a=1&a=2&b".
     */
    private String join(Separator separator) {
        StringBuilder sb = new StringBuilder();
        for (String name : params.keySet()) {
            List<String> values = params.get(name);
            for (String value : values) {
                if (sb.length() != 0) {
                    sb.append(separator);
                }
                try {
                    sb.append(name);
                    if (value != null) {
                        sb.append('=');
                        sb.append(value);
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return sb.toString();
    }

    /**
     * With append, adds to an existing list or starts a new one, and null values are kept. Without
     * append, a null value removes the name entirely, and a non-null value replaces any list with
     * a one-element list.
     */
    private void putParam(String name, String value, boolean append) {
        if (name == null) {
            throw new NullPointerException("name");
        }
        List<String> list;
        if (append) {
            list = params.get(name);
            if (list != null) {
                list.add(value);
                return;
            }
        } else if (value == null) {
            params.remove(name);
            return;
        }
        list = new ArrayList<>();
        list.add(value);
        params.put(name, list);
    }

    /**
     * Passes a null value without append, which putParam handles by removing any entry for name.
     */
    public final QueryParams addFlag(String name) {
        putParam(name, null, false);
        return this;
    }

    /**
     * A null number takes the same removal path; otherwise the number's toString is stored, so a
     * Double 3.50 stores "3.5".
     */
    public final QueryParams addNumber(String name, Number value) {
        if (value == null) {
            addFlag(name);
        } else {
            putParam(name, value.toString(), false);
        }
        return this;
    }

    public final QueryParams addParam(String name, String value) {
        putParam(name, value, false);
        return this;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof QueryParams)) {
            return false;
        }
        QueryParams that = (QueryParams) o;
        // Because parse accepts ; but toString always writes &, parsing "a=1;b=2" equals parsing
        // "a=1&b=2".
        return this.toString().equals(that.toString());
    }

    @Override
    public final int hashCode() {
        return toString().hashCode();
    }

    @Override
    public final String toString() {
        return join(Separator.AMPERSAND);
    }

    /**
     * The pair separators; each prints as its character.
     */
    enum Separator {
        AMPERSAND('&'),
        SEMICOLON(';');

        private final char value;

        Separator(char value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return String.valueOf(value);
        }
    }
}
