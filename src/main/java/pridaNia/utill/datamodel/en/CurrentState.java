/*
 * Enumerates two constants, recent and session, with no fields or methods.
 */
package pridaNia.utill.datamodel.en;

public enum CurrentState {
    recent,
    session
}
