/*
 * Computes text edits for an editable field in plain Java, with no Android dependency. insert and
 * deleteBackward both pass the raw selection through selection first, then splice the string. Each
 * returns the new text together with the caret offset where the cursor should land. currentText
 * separately decides whether a node's value counts as real text or as an in-progress composition.
 */
package com.talbetra.remoteconnect;

/** Pure text/selection helpers (testable without Android framework). */
final class A11yTextEdit {

    private A11yTextEdit() {}

    static final class Edit {
        final String text;
        /** Caret offset after edit, clamped to [0, text.length()]. */
        final int caret;

        Edit(String text, int caret) {
            this.text = text;
            this.caret = caret;
        }
    }

    /** Returns "" when the value is null, is composing, or equals the composing sub-region. */
    static String currentText(CharSequence value, boolean hasComposingSpan, CharSequence composingSub) {
        if (value == null || hasComposingSpan) return "";
        String t = value.toString();
        if (composingSub != null && composingSub.length() > 0 && t.contentEquals(composingSub)) {
            return "";
        }
        return t;
    }

    static Edit insert(String text, int selStart, int selEnd, String addition) {
        int[] sel = selection(selStart, selEnd, text.length());
        int start = sel[0];
        int end = sel[1];
        // The selection range [start, end) is replaced, so a non-empty selection is overwritten
        // rather than kept.
        String after = text.substring(0, start) + addition + text.substring(end);
        return new Edit(after, start + addition.length());
    }

    static Edit deleteBackward(String text, int selStart, int selEnd) {
        int[] sel = selection(selStart, selEnd, text.length());
        int start = sel[0];
        int end = sel[1];
        // With a selection, only the selected span is removed and the caret lands at its start.
        if (start != end) {
            String after = text.substring(0, start) + text.substring(end);
            return new Edit(after, start);
        }
        if (start > 0) {
            String after = text.substring(0, start - 1) + text.substring(start);
            return new Edit(after, start - 1);
        }
        // Null means there is nothing to delete: the caret sits at offset 0 with no selection.
        return null;
    }

    /** Normalize selection indices; if out of range (e.g. -1), treat as caret at end. */
    static int[] selection(int selStart, int selEnd, int length) {
        // With empty text, every input collapses to [0, 0], so the substrings in the callers stay
        // in range.
        if (length == 0) return new int[]{0, 0};
        int s = selStart;
        int e = selEnd;
        // For example, (-1, 3) on length 5 becomes [5, 5], a caret at the end; a reversed pair (4,
        // 2) is swapped to [2, 4].
        if (s < 0 || e < 0 || s > length || e > length) {
            s = e = length;
        }
        if (s > e) {
            int tmp = s;
            s = e;
            e = tmp;
        }
        return new int[]{s, e};
    }
}
