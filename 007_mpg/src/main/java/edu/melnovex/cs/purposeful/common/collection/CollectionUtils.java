/*
 * Helper that says whether two collections share at least one element, judged by the source
 * collection's contains.
 */
package edu.melnovex.cs.purposeful.common.collection;

import java.util.Collection;

public final class CollectionUtils {

    private CollectionUtils() {
    }

    /**
     * True when any of candidates is in source.
     */
    public static boolean containsAny(Collection<?> source, Collection<?> candidates) {
        // Returns at the first match; an empty candidates collection gives false.
        for (Object candidate : candidates) {
            if (source.contains(candidate)) {
                return true;
            }
        }
        return false;
    }

}
