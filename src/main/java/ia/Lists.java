/*
 * Reverses a list in place with Collections.reverse, after the Kotlin null check rejects a null
 * list.
 */
package ia;

import java.util.Collections;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

abstract class Lists extends ListsBase {
    public static final void reverse(List list) {
        Intrinsics.checkNotNullParameter(list, "<this>");
        Collections.reverse(list);
    }
}
