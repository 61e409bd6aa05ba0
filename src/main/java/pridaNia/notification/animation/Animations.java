package pridaNia.notification.animation;

/**
 * How a popup notification appears and leaves: POPUP fades it in and out in place.
 */
public enum Animations {
    /**
     * TrayNotification uses its 300 ms fade only for this value.
     */
    POPUP
}
