package io.nn.lpop;

/** Values of the long-press popup that are no label it shows. */
public final class PopupActions {

    /** Matches no option of the menu (labels and package names contain no '#'). */
    public static final String CLOSE = "#close";

    private PopupActions() {
    }
}
