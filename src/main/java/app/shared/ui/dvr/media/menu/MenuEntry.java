/*
 * Immutable pair of id and text for one menu row, as MenuAdapter shows it.
 */
package app.shared.ui.dvr.media.menu;

/**
 * One row of a media popup menu: the id the click handler switches on, and its text.
 */
public class MenuEntry {
    public final int id;
    public final String text;

    public MenuEntry(int id, String text) {
        this.id = id;
        this.text = text;
    }
}
