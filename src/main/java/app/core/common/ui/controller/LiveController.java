/*
 * Holds two flags, whether the panel is shown and whether the screen is in landscape; show, hide
 * and setLand only set them, and subclasses extend them.
 */
package app.core.common.ui.controller;

/**
 * The live player's control panel: shown or hidden by taps on the preview, in portrait or
 * landscape. Screens override show and hide to move their own panels.
 */
public class LiveController {
    public boolean showing;
    public boolean land;

    public void show() {
        showing = true;
    }

    public void hide() {
        showing = false;
    }

    public boolean isLand() {
        return land;
    }

    public void setLand(boolean land) {
        this.land = land;
    }
}
