package app.ui;

import android.app.PictureInPictureParams;
import android.content.Context;
import android.util.Rational;
import android.webkit.ValueCallback;

import com.nordevex.baobab.MainActivity;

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
                b3.s_2.l(context, "");
                if (str != null) {
                    String trimmed = v3.m_2.X0(str).toString();
                    if (trimmed != null) {
                        String unquoted = v3.m_2.Y0(trimmed, '\"');
                        if (unquoted != null) {
                            String json = v3.m_2.K0(unquoted, "\\\"", "\"");
                            try {
                                JSONObject tokens = new JSONObject(json);
                                String token = tokens.optString("token");
                                String refresh = tokens.optString("refresh");
                                if (token.length() > 20) {
                                    b3.s_2.i(refresh);
                                    // a blank refresh token is stored as null
                                    MailApi.saveTokens(context, token, v3.m_2.C0(refresh) ? null : refresh);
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
                MainActivity mainActivity = (MainActivity) context;
                String result = obj;
                b3.s_2.l(mainActivity, "");
                if (b3.s_2.c(result, "1") || b3.s_2.c(result, "\"1\"")) {
                    try {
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
