/*
 * Lets a screen controller receive the ScreensController that switches its screens.
 */
package pridaNia;

public interface ControlledScreen {

    public void setScreenParent(ScreensController screenParent);

}
