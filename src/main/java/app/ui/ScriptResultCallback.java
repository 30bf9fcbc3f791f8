package app.ui;

import android.app.PictureInPictureParams;
import android.content.Context;
import android.util.Rational;
import android.webkit.ValueCallback;

import com.nordevex.baobab.MainActivity;

import java.util.concurrent.ExecutorService;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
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
                Intrinsics.checkNotNullParameter(context, "");
                if (str != null) {
                    String substring = StringsKt.trim(str).toString();
                    if (substring != null) {
                        String lstrip = StringsKt.trim(substring, '\"');
                        if (lstrip != null) {
                            String K0 = StringsKt.replace(lstrip, "\\\"", "\"", false);
                            try {
                                JSONObject jSONObject = new JSONObject(K0);
                                String optString = jSONObject.optString("token");
                                String optString2 = jSONObject.optString("refresh");
                                if (optString.length() > 20) {
                                    ExecutorService executorService = MailApi.executor;
                                    Intrinsics.checkNotNull(optString2);
                                    // a blank refresh token is stored as null
                                    MailApi.saveTokens(context, optString, StringsKt.isBlank(optString2) ? null : optString2);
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
                Intrinsics.checkNotNullParameter(mainActivity, "");
                if (Intrinsics.areEqual(str2, "1") || Intrinsics.areEqual(str2, "\"1\"")) {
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
