package app.ui;

import android.net.Uri;
import android.widget.Toast;

import com.nordevex.baobab.MainActivity;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * kind 0 checks scanned text for a payment return, kind 1 navigates to the text, and any other
 * kind shows a Nearby toast.
 */
public final class QrScanRunnable implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final String text;

    public QrScanRunnable(MainActivity mainActivity, String text, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.text = text;
    }

    @Override
    public final void run() {
        int i = this.kind;
        boolean z = false;
        MainActivity mainActivity = this.activity;
        String str = this.text;
        switch (i) {
            case 0:
                int i2 = MainActivity.EMPTY_FLAGS;
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                Intrinsics.checkNotNullParameter(str, "$raw");
                ChatRepository qrStore = mainActivity.qrStore;
                QrPayResult checkTaraStatus = null;
                if (qrStore == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("qrStore");
                    throw null;
                }
                // When a reference is found, that payment is checked directly. Otherwise pending
                // payments are checked only if the text looks like a payment return.
                String reference = paymentReference(str, qrStore);
                if (reference != null) {
                    checkTaraStatus = qrStore.checkTaraStatus(mainActivity, reference, true);
                } else {
                    if (!StringsKt.isBlank(str)) {
                        if (paymentReference(str, qrStore) != null) {
                            z = true;
                        } else {
                            try {
                                // The \b requires the word to end there. "/pay/success" matches,
                                // but "/successful" does not.
                                Pattern pattern = Pattern.compile("/(success|paid|complete|merci)\\b", 66);
                                String path = Uri.parse(str).getPath();
                                z = pattern.matcher(path == null ? "" : path).find();
                            } catch (Exception e) {
                                // Not a parseable link: treat as no payment return.
                            }
                        }
                    }
                    if (z) {
                        checkTaraStatus = qrStore.checkPendingPayments(mainActivity, true);
                    }
                }
                // No result means no toast. A result is shown through runOnUiThread.
                if (checkTaraStatus != null) {
                    mainActivity.runOnUiThread(new ResultToastTask(checkTaraStatus, mainActivity, 1));
                }
                return;
            case 1:
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                Intrinsics.checkNotNullParameter(str, "$target");
                mainActivity.navigate(str, true);
                return;
            default:
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                Intrinsics.checkNotNullParameter(str, "$text");
                Toast.makeText(mainActivity, "Nearby · ".concat(str), Toast.LENGTH_SHORT).show();
                Tab tab = (Tab) CollectionsKt.getOrNull(mainActivity.tabs, mainActivity.activeTabIndex);
                if (tab != null) {
                    String url = tab.url;
                    if (url != null && StringsKt.startsWith(url, "baobab://near", false)) {
                        z = true;
                    }
                }
                if (z) {
                    mainActivity.renderNear();
                }
                return;
        }
    }

    // The Tara payment reference carried by a scanned text or a payment-return URL: a
    // productId/product_id/reference query parameter, or a "tara_<uuid>" id, counted only when it
    // names a payment that the store holds as pending; null when none.
    private static final Pattern REFERENCE_PARAM = Pattern.compile("[?&#](?:productId|product_id|reference)=([^&#\\s]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern TARA_ID = Pattern.compile("tara_[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}");

    static String paymentReference(String text, ChatRepository store) {
        if (text == null) return null;
        Matcher param = REFERENCE_PARAM.matcher(text);
        if (param.find()) {
            String value;
            try { value = URLDecoder.decode(param.group(1), "UTF-8").trim(); } catch (Exception e) { value = param.group(1).trim(); }
            if (isPending(value, store)) return value;
        }
        Matcher id = TARA_ID.matcher(text);
        return id.find() && isPending(id.group(), store) ? id.group() : null;
    }

    private static boolean isPending(String reference, ChatRepository store) {
        for (TaraPending pending : store.getPendingPayments()) {
            if ("pending".equals(pending.status) && reference.equals(pending.productId)) return true;
        }
        return false;
    }
}
