package app.ui;

import android.app.PictureInPictureParams;
import android.content.Context;
import android.util.Rational;
import android.webkit.ValueCallback;

import com.nordevex.baobab.MainActivity;

import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public final class ScriptResultCallback implements ValueCallback<String> {
    public final int branch;
    public final Context element;

    public ScriptResultCallback(Context context, int i) {
        this.branch = i;
        this.element = context;
    }

    @Override
    public final void onReceiveValue(String obj) {
        int branch = this.branch;
        Context context = this.element;
        switch (branch) {
            case 0:
                String str = (String) obj;
                b3.s_2.l(context, "");
                if (str != null) {
                    String substring = v3.m_2.X0(str).toString();
                    if (substring != null) {
                        String lstrip = v3.m_2.Y0(substring, '\"');
                        if (lstrip != null) {
                            String K0 = v3.m_2.K0(lstrip, "\\\"", "\"");
                            try {
                                JSONObject jSONObject = new JSONObject(K0);
                                String optString = jSONObject.optString("token");
                                String optString2 = jSONObject.optString("refresh");
                                if (optString.length() > 20) {
                                    ExecutorService executorService = MailApi.executor;
                                    b3.s_2.i(optString2);
                                    // a blank refresh token is stored as null
                                    MailApi.saveTokens(context, optString, v3.m_2.C0(optString2) ? null : optString2);
                                    AccountState accountState = InboxManager.state;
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
                String str2 = (String) obj;
                int emptyFlags = MainActivity.EMPTY_FLAGS;
                b3.s_2.l(mainActivity, "");
                if (b3.s_2.c(str2, "1") || b3.s_2.c(str2, "\"1\"")) {
                    try {
                        mainActivity.enterPictureInPictureMode(new PictureInPictureParams.Builder().setAspectRatio(new Rational(16, 9)).build());
                        return;
                    } catch (Exception unused2) {
                        return;
                    }
                }
                return;
        }
    }
}
