/*
 * Enumerates three actions, ADD, WALK and WAIT, with no fields.
 */
package app.ixrilin;

public enum Action {
   ADD,
   WALK,
   WAIT;
}
