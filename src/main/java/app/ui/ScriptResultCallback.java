/*
 * WebView script-result callback with two branches sharing one Context. Branch 0 expects a JSON
 * object delivered as a quoted, escaped script result and unwraps it. If the object holds a token
 * longer than 20 characters, it saves the token and refresh token through MailApi and asks
 * InboxManager to refresh. Any other branch treats the context as MainActivity and enters
 * picture-in-picture when the script returned 1. Failures such as bad JSON or a refused request
 * end silently.
 */
package app.ui;

import android.app.PictureInPictureParams;
import android.content.Context;
import android.util.Rational;
import android.webkit.ValueCallback;

import com.nordevex.baobab.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import org.json.JSONObject;

public final class ScriptResultCallback implements ValueCallback<String> {
    public final int branch;
    public final Context context;

    public ScriptResultCallback(Context context, int branch) {
        this.branch = branch;
        this.context = context;
    }

    @Override
    public final void onReceiveValue(String obj) {
        Context context = this.context;
        switch (this.branch) {
            case 0:
                String str = obj;
                Intrinsics.checkNotNullParameter(context, "");
                if (str != null) {
                    String trimmed = StringsKt.trim(str).toString();
                    if (trimmed != null) {
                        // Strips every leading and trailing double quote, then turns each escaped
                        // quote back into a plain one. For example, "{\"token\":\"...\"}" becomes
                        // {"token":"..."}.
                        String unquoted = StringsKt.trim(trimmed, '\"');
                        if (unquoted != null) {
                            String json = StringsKt.replace(unquoted, "\\\"", "\"", false);
                            try {
                                JSONObject tokens = new JSONObject(json);
                                String token = tokens.optString("token");
                                String refresh = tokens.optString("refresh");
                                // A missing token reads as an empty string and fails this length
                                // test, so nothing is saved.
                                if (token.length() > 20) {
                                    Intrinsics.checkNotNull(refresh);
                                    // a blank refresh token is stored as null
                                    MailApi.saveTokens(context, token, StringsKt.isBlank(refresh) ? null : refresh);
                                    InboxManager.refreshInbox(context, null);
                                }
                                return;
                            } catch (Exception unused) {
                                return;
                            }
                        }
                        return;
                    }
                    return;
                }
                return;
            default:
                // This cast fails if the branch is given a context that is not a MainActivity.
                MainActivity mainActivity = (MainActivity) context;
                String result = obj;
                Intrinsics.checkNotNullParameter(mainActivity, "");
                // Accepts the value both bare and as a JSON string literal, since a script result
                // can come back quoted.
                if (Intrinsics.areEqual(result, "1") || Intrinsics.areEqual(result, "\"1\"")) {
                    try {
                        // Requests a 16:9 window; any exception from the request is swallowed.
                        mainActivity.enterPictureInPictureMode(new PictureInPictureParams.Builder().setAspectRatio(new Rational(16, 9)).build());
                        return;
                    } catch (Exception ignored) {
                        return;
                    }
                }
                return;
        }
    }
}
