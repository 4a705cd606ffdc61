package io.nn.lpop;

public final class TextChecks {

    private TextChecks() {
    }

    /** True for null, empty, or only white space. */
    public static boolean isBlank(CharSequence text) {
        // trim removes only characters up to U+0020, so a non-breaking space still counts as text.
        return text == null || text.toString().trim().isEmpty();
    }
}
