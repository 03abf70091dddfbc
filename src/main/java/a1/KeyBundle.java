package a1;

/**
 * The device key as DeviceKeyManager.obtainDeviceKey hands it out (kind 4): {@code publicKey} is
 * the X.509 (SPKI) DER of its public key, {@code keyId} where the key lives ("strongbox", "tee"
 * or "software"), sent to the NAS as "hw".
 */
public final class KeyBundle {
    public final int kind;
    public final Object publicKey;
    public final Object keyId;

    public KeyBundle(int kind, Object publicKey, Object keyId) {
        this.kind = kind;
        this.publicKey = publicKey;
        this.keyId = keyId;
    }
}
