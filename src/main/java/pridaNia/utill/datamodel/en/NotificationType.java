/*
 * Enumerates four constants, online, newMessage, offline and visitor, with no other members.
 */
package pridaNia.utill.datamodel.en;

public enum NotificationType {
    online,
    newMessage,
    offline,
    visitor
}
