package app.ixrilin;

/**
 * Lists nine failure kinds for PairingException, in order from UNREACHABLE to LAN.
 */
public enum PairingFailure {
   UNREACHABLE,
   CERTIFICATE,
   WRONG_CODE,
   UNPAIRED,
   LIMITED,
   NAS_DOWN,
   REFUSED,
   BAD_ANSWER,
   LAN;
}
