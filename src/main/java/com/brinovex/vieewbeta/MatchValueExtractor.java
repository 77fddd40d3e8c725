/*
 * A shared one-argument Kotlin function that maps a regex MatchResult to the text it matched;
 * super(1) declares that arity.
 */
package com.brinovex.vieewbeta;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.text.MatchResult;

final class MatchValueExtractor extends Lambda<String> implements Function1<MatchResult, String> {
    public static final MatchValueExtractor INSTANCE = new MatchValueExtractor();

    @Override
    public final String invoke(MatchResult it) {
        return it.getValue();
    }
    MatchValueExtractor() {
        super(1);
    }
}
