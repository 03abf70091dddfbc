package androidx.webkit;

/** Stand-in for androidx.webkit's ScriptHandler: removes a document-start script. */
public interface ScriptHandler {
    void remove();
}
