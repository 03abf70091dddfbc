/*
 * Declares five address kinds; their ordinals follow the order listed, with LAN at zero.
 */
package app.ixrilin;

public enum AddrKind {
   LAN,
   NAME,
   WAN,
   LAST,
   DIRECT;
}
