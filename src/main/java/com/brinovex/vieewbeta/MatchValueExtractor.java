package com.brinovex.vieewbeta;

import e.e.a.l;
import e.e.b.i;
import e.i.j;

/**
 * A shared instance that returns the matched value of each match.
 */
final class MatchValueExtractor extends i<java.lang.String> implements l<j, String> {
    public static final MatchValueExtractor INSTANCE = new MatchValueExtractor();

    @Override
    public final String a(j it) {
        return it.getValue();
    }
    MatchValueExtractor() {
        super(1);
    }
}
