/*
 * Declares five entry points; their ordinals follow the order listed, with PANEL at zero.
 */
package app.ixrilin;

public enum EntryPoint {
   PANEL,
   ADD,
   BROWSER,
   NOWHERE,
   SAVE;
}
