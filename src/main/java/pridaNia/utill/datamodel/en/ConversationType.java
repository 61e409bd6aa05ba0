/*
 * Enumerates three constants, recent, history and visitor, with no other members.
 */
package pridaNia.utill.datamodel.en;

public enum ConversationType {
    recent,
    history,
    visitor
}
