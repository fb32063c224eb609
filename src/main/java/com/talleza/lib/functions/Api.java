/*
 * Sends the two user calls as GET requests to one backend script. The query names the method, the
 * e-mail, the language and this app's package.
 */
package com.talleza.lib.functions;

import android.content.Context;
import android.net.Uri;

import com.talleza.lib.util.Network;

import java.io.InputStream;

/** The library's user calls on the backend (method register_user / get_user, by e-mail). */
public class Api {

    private static InputStream request(Context mContext, String method, String email, String lang) {
        // Only the e-mail is encoded, with Uri.encode, so "a+b@c" is sent as "a%2Bb%40c". The
        // language and the package name are appended exactly as given.
        return Network.Get("https://tvapi.example/admin/api.php?method=" + method + "&email=" + Uri.encode(email)
                + "&lang=" + lang + "&package=" + mContext.getPackageName());
    }

    public static void register(Context mContext, String email, String lang) {
        // The reply is read to its end and dropped, which also closes the stream. A failed request
        // gives "" and nothing is reported to the caller.
        Network.convertStreamToString(request(mContext, "register_user", email, lang));
    }

    /** The user as JSON {"id":…,"email":…,"name":…}; null when the request fails. */
    public static InputStream getUser(Context mContext, String email, String lang) {
        return request(mContext, "get_user", email, lang);
    }
}
