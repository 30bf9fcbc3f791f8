/*
 * Copies a title field and a URL field into static pending slots on ActivityHost, then either asks
 * the screen to pick a logo (kind 0) or saves a QR code (any other kind). Saving updates the
 * stored QR item whose id equals pendingId; when pendingId is null it validates the URL and
 * creates a new item with a random short code and a one-year expiry. After creating, it writes the
 * new id back to pendingId, so a second save of the same form updates that item instead of
 * creating another. The screen's refresh runs only after a successful update or creation.
 */
package app.ui;

import android.widget.EditText;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class QrSaveAction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final EditText titleField;
    public final EditText urlField;
    public final ActivityHost screen;

    public QrSaveAction(EditText titleField, EditText urlField, ActivityHost screen, int kind) {
        super(0);
        this.kind = kind;
        this.titleField = titleField;
        this.urlField = urlField;
        this.screen = screen;
    }

    @Override
    public final Object invoke() {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        switch (kind) {
            case 0:
                saveQr();
                return unit;
            default:
                saveQr();
                return unit;
        }
    }

    public final void saveQr() {
        ActivityHost screen = this.screen;
        EditText urlField = this.urlField;
        EditText titleField = this.titleField;
        switch (this.kind) {
            case 0: {
                ActivityHostCompanion companion = ActivityHost.Companion;
                String title = titleField.getText().toString();
                companion.getClass();
                Intrinsics.checkNotNullParameter(title, "<set-?>");
                // The typed values are stored before onPickLogo runs, so they remain in the static
                // slots while the logo is picked.
                ActivityHost.pendingTitle = title;
                String url = urlField.getText().toString();
                Intrinsics.checkNotNullParameter(url, "<set-?>");
                ActivityHost.pendingUrl = url;
                screen.onPickLogo.invoke();
                return;
            }
            default: {
                ActivityHostCompanion companion = ActivityHost.Companion;
                String title = titleField.getText().toString();
                companion.getClass();
                Intrinsics.checkNotNullParameter(title, "<set-?>");
                ActivityHost.pendingTitle = title;
                String url = urlField.getText().toString();
                Intrinsics.checkNotNullParameter(url, "<set-?>");
                ActivityHost.pendingUrl = url;
                String currentId = ActivityHost.pendingId;
                ChatItem created = null;
                // A linear search over the stored QR codes for an itemId equal to pendingId, which
                // is read again on each step.
                if (currentId != null) {
                    Iterator iterator = screen.store.getQrCodes().iterator();
                    Object o;
                    String id;
                    do {
                        if (!iterator.hasNext()) {
                            o = null;
                            break;
                        }
                        o = iterator.next();
                        id = ((ChatItem) o).itemId;
                        ActivityHost.Companion.getClass();
                    } while (!Intrinsics.areEqual(id, ActivityHost.pendingId));
                    ChatItem existing = (ChatItem) o;
                    // With no match, such as an item deleted in the meantime, it returns with no
                    // toast and no refresh.
                    if (existing == null) {
                        return;
                    }
                    ActivityHost.Companion.getClass();
                    String currentTitle = ActivityHost.pendingTitle;
                    Intrinsics.checkNotNullParameter(currentTitle, "<set-?>");
                    existing.title = currentTitle;
                    String currentUrl = ActivityHost.pendingUrl;
                    Intrinsics.checkNotNullParameter(currentUrl, "<set-?>");
                    existing.targetUrl = currentUrl;
                    // The style is set from QrStyle.copy of the default style, then updateQrCode
                    // is given the modified item.
                    existing.style = QrStyle.copy(ActivityHost.defaultStyle, null, 131071);
                    screen.store.updateQrCode(existing);
                    screen.showToast("QR mis \u00e0 jour");
                } else {
                    ChatRepository repository = screen.store;
                    String currentTitle = ActivityHost.pendingTitle;
                    String currentUrl = ActivityHost.pendingUrl;
                    QrStyle style = QrStyle.copy(ActivityHost.defaultStyle, null, 131071);
                    repository.getClass();
                    Intrinsics.checkNotNullParameter(currentTitle, "title");
                    Intrinsics.checkNotNullParameter(currentUrl, "targetUrl");
                    String target = StringsKt.trim(currentUrl).toString();
                    if (StringsKt.startsWith(target, "http://", true) || StringsKt.startsWith(target, "https://", true)) {
                        long now = System.currentTimeMillis();
                        // Short code of 10 random hex characters.
                        kotlin.ranges.IntRange range = new kotlin.ranges.IntRange(1, 10);
                        ArrayList list = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range, 10));
                        Iterator iterator = range.iterator();
                        while (((kotlin.collections.IntIterator) iterator).hasNext()) {
                            ((kotlin.collections.IntIterator) iterator).nextInt();
                            kotlin.random.Random.Default.getClass();
                            list.add(Character.valueOf("0123456789abcdef".charAt(kotlin.random.Random.Default.nextInt(16))));
                        }
                        // Characters are joined with no separator, and a limit of -1 means nothing
                        // is truncated, giving exactly ten characters.
                        String shortCode = CollectionsKt.joinToString(list, "", "", "", -1, "...", null);
                        String id = UUID.randomUUID().toString();
                        Intrinsics.checkNotNullExpressionValue(id, "toString(...)");
                        String trimmedTitle = StringsKt.trim(currentTitle).toString();
                        // The label is the trimmed title, or the target URL when that title is
                        // empty, cut to 120 characters.
                        String label = StringsKt.take(trimmedTitle.length() == 0 ? target : trimmedTitle, 120);
                        long expiresAt = now + 365L * 24 * 60 * 60 * 1000; // one year, as ChatRepository.renewMillis
                        created = new ChatItem(id, label, target, shortCode, "direct", 0L, now, expiresAt, now, style);
                        // Inserting at index 0 puts the newest code first; saveQrCodes then
                        // persists the list.
                        repository.getQrCodes().add(0, created);
                        repository.saveQrCodes();
                    }
                    if (created == null) {
                        screen.showToast("URL invalide (http/https requis)");
                        return;
                    }
                    ActivityHost.Companion.getClass();
                    // Pending id, title and URL are replaced with the stored item's values, so the
                    // slots now hold the possibly shortened label and the trimmed URL.
                    ActivityHost.pendingId = created.itemId;
                    String createdTitle = created.title;
                    Intrinsics.checkNotNullParameter(createdTitle, "<set-?>");
                    ActivityHost.pendingTitle = createdTitle;
                    String createdUrl = created.targetUrl;
                    Intrinsics.checkNotNullParameter(createdUrl, "<set-?>");
                    ActivityHost.pendingUrl = createdUrl;
                    screen.showToast("QR cr\u00e9\u00e9 \u2014 valable 1 an");
                }
                // Reached only after an update or a creation; an invalid URL or a missing item
                // returns earlier.
                screen.onRefresh.invoke();
                return;
            }
        }
    }
}
