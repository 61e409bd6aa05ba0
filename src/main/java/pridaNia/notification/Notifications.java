package pridaNia.notification;

/**
 * The kind of a popup notification, shown as the colour of its side bar unless the caller sets
 * one.
 */
public enum Notifications {

    /**
     * A CSS hex colour, read by Paint.valueOf.
     */
    INFORMATION("#2A9A84");

    private final String color;

    Notifications(String color) {
        this.color = color;
    }

    public String getColor() {
        return color;
    }
}
