/*
 * Plain JUnit checks of A11yTextEdit's pure helpers: insertion and backward deletion with the
 * resulting caret, selection normalising, and which text counts as editable.
 */
package com.talbetra.remoteconnect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class A11yTextEditTest {

    @Test
    public void editsReplaceTheSelectionOrDeleteBeforeTheCaret() {
        // The selection 1..3 of abcd, "bc", is replaced by X, and the caret lands after it, at 2.
        A11yTextEdit.Edit inserted = A11yTextEdit.insert("abcd", 1, 3, "X");
        assertEquals("aXd", inserted.text);
        assertEquals(2, inserted.caret);
        A11yTextEdit.Edit deleted = A11yTextEdit.deleteBackward("abc", 2, 2);
        assertEquals("ac", deleted.text);
        assertEquals(1, deleted.caret);
        // The inverted selection 3..1 is deleted as 1..3, leaving ad with the caret at 1; a caret
        // at 0 with no selection gives null.
        A11yTextEdit.Edit range = A11yTextEdit.deleteBackward("abcd", 3, 1);
        assertEquals("ad", range.text);
        assertEquals(1, range.caret);
        assertNull(A11yTextEdit.deleteBackward("abc", 0, 0));
    }

    @Test
    public void selectionIsNormalised() {
        // Negative ends go to the text end, reversed ends are swapped, and an end past the length
        // collapses both ends to the length, so (1, 10, 9) gives {9, 9}.
        assertArrayEquals(new int[] {4, 4}, A11yTextEdit.selection(-1, -1, 4));
        assertArrayEquals(new int[] {2, 5}, A11yTextEdit.selection(5, 2, 6));
        assertArrayEquals(new int[] {0, 0}, A11yTextEdit.selection(3, 7, 0));
        assertArrayEquals(new int[] {9, 9}, A11yTextEdit.selection(1, 10, 9));
    }

    @Test
    public void composingTextIsNotEditable() {
        // Composing text, text equal to the third argument, and null all give an empty string; any
        // other text is returned as is.
        assertEquals("", A11yTextEdit.currentText("abc", true, null));
        assertEquals("", A11yTextEdit.currentText("abc", false, "abc"));
        assertEquals("", A11yTextEdit.currentText(null, false, null));
        assertEquals("abc", A11yTextEdit.currentText("abc", false, "ab"));
    }
}
