/*
 * The host implements this, and VideoPlayer calls each method when the matching button is clicked.
 */
package shared.core.support.player;

/**
 * Hears the player's previous and next buttons.
 */
public interface PlayerListener {
    void onPrevious();

    void onNext();
}
