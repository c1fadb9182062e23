package app.mediastore;

import android.net.Uri;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The content URIs that one MediaStore write request asks to modify. They are kept as strings,
 * because Uri itself is not Serializable.
 */
public final class WriteRequestInput implements Serializable {
    private final ArrayList<String> uris = new ArrayList<>();

    public WriteRequestInput(Collection<Uri> uris) {
        for (Uri uri : uris) {
            this.uris.add(uri.toString());
        }
    }

    public List<Uri> getUris() {
        List<Uri> result = new ArrayList<>(uris.size());
        for (String uri : uris) {
            result.add(Uri.parse(uri));
        }
        return result;
    }
}
