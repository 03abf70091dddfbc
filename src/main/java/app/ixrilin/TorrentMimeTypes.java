/*
 * Lists two MIME types, BitTorrent and generic octet-stream, in a fixed-size list.
 */
package app.ixrilin;

import java.util.List;

import kotlin.collections.ArraysKt;

public abstract class TorrentMimeTypes {
   public static final List mimeTypes = ArraysKt.asList(new String[]{"application/x-bittorrent", "application/octet-stream"});
}
