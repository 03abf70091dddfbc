package e0;

import androidx.webkit.WebMessageCompat;

/** androidx.webkit.WebMessageCompat under R8's name, around the message: a = getData. */
public final class a_2 {
    public final WebMessageCompat message;

    public a_2(WebMessageCompat message) {
        this.message = message;
    }

    public String a() {
        return message.getData();
    }
}
