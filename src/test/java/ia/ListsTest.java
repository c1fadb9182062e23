/*
 * Checks that Lists.reverse reverses a mutable list in place, and throws
 * UnsupportedOperationException when handed an unmodifiable list.
 */
package ia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ListsTest {

    @Test
    public void reversesInPlaceAndNeedsAMutableList() {
        List<Integer> list = new ArrayList<>(Arrays.asList(1, 2, 3));
        Lists.reverse(list);
        assertEquals(Arrays.asList(3, 2, 1), list);
        assertThrows(UnsupportedOperationException.class, () -> Lists.reverse(Collections.unmodifiableList(Arrays.asList(1, 2))));
    }
}
