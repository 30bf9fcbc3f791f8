package app.ui;

import android.widget.EditText;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.UUID;

/**
 * Kind 0 only copies the two fields into the shared HubUi state. Any other kind also saves a QR
 * code: it updates the entry matching currentId, or creates a new one when there is no current id.
 */
public final class QrSaveAction extends o3.h_2 implements n3.a_2 {
    public final int kind;
    public final EditText titleField;
    public final EditText urlField;
    public final HubUi screen;

    public QrSaveAction(EditText editText, EditText editText2, HubUi hubUi, int i) {
        super(0);
        this.kind = i;
        this.titleField = editText;
        this.urlField = editText2;
        this.screen = hubUi;
    }

    @Override
    public final Object a() {
        a3.h_2 unit = a3.h_2.a;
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
        int kind = this.kind;
        HubUi screen = this.screen;
        EditText urlField = this.urlField;
        EditText titleField = this.titleField;
        switch (kind) {
            case 0: {
                HubUiCompanion companion = HubUi.companion;
                String title = titleField.getText().toString();
                companion.getClass();
                b3.s_2.l(title, "<set-?>");
                // The field text is stored before any save, so the shared state keeps the edits
                // even when the save is refused.
                HubUi.title = title;
                String url = urlField.getText().toString();
                b3.s_2.l(url, "<set-?>");
                HubUi.url = url;
                screen.onFieldsChanged.a();
                return;
            }
            default: {
                HubUiCompanion companion = HubUi.companion;
                String title = titleField.getText().toString();
                companion.getClass();
                b3.s_2.l(title, "<set-?>");
                HubUi.title = title;
                String url = urlField.getText().toString();
                b3.s_2.l(url, "<set-?>");
                HubUi.url = url;
                String currentId = HubUi.currentId;
                QrCode created = null;
                // When no entry matches currentId, the method returns with no message and without
                // calling onQrSaved.
                if (currentId != null) {
                    Iterator iterator = screen.repository.entries.iterator();
                    Object o;
                    String id;
                    do {
                        if (!iterator.hasNext()) {
                            o = null;
                            break;
                        }
                        o = iterator.next();
                        id = ((QrCode) o).id;
                        HubUi.companion.getClass();
                    } while (!b3.s_2.c(id, HubUi.currentId));
                    QrCode existing = (QrCode) o;
                    if (existing == null) {
                        return;
                    }
                    HubUi.companion.getClass();
                    String currentTitle = HubUi.title;
                    b3.s_2.l(currentTitle, "<set-?>");
                    existing.title = currentTitle;
                    String currentUrl = HubUi.url;
                    b3.s_2.l(currentUrl, "<set-?>");
                    existing.targetUrl = currentUrl;
                    existing.style = QrStyle.copy(HubUi.style, null, 131071);
                    screen.repository.update(existing);
                    screen.showMessage("QR mis \u00e0 jour");
                } else {
                    QrRepository repository = screen.repository;
                    String currentTitle = HubUi.title;
                    String currentUrl = HubUi.url;
                    QrStyle style = QrStyle.copy(HubUi.style, null, 131071);
                    repository.getClass();
                    b3.s_2.l(currentTitle, "title");
                    b3.s_2.l(currentUrl, "targetUrl");
                    String target = v3.m_2.X0(currentUrl).toString();
                    // A code is created only in this branch. Otherwise created stays null and the
                    // http/https message is shown.
                    if (v3.m_2.P0(target, "http://", true) || v3.m_2.P0(target, "https://", true)) {
                        long now = System.currentTimeMillis();
                        // Short code of 10 random hex characters.
                        s3.a_2 range = new s3.c_2(1, 10);
                        ArrayList list = new ArrayList<>(b3.j_2.l1(range));
                        Iterator iterator = range.iterator();
                        while (((s3.b_2) iterator).d) {
                            ((s3.b_2) iterator).b();
                            q3.e_2.b.getClass();
                            // Each character is one of 16 hex digits, which gives 16^10 (about 1.1
                            // trillion) possible short codes.
                            list.add(Character.valueOf("0123456789abcdef".charAt(q3.e_2.c.a().nextInt(16))));
                        }
                        String shortCode = b3.n_2.x1(list, "", null, null, null, 62);
                        String id = UUID.randomUUID().toString();
                        b3.s_2.k(id, "toString(...)");
                        String trimmedTitle = v3.m_2.X0(currentTitle).toString();
                        // The label falls back to the target URL when the trimmed title is empty.
                        String label = v3.n_2.c1(120, trimmedTitle.length() == 0 ? target : trimmedTitle);
                        long expiresAt = now + repository.validityMillis;
                        created = new QrCode(id, label, target, shortCode, "direct", 0L, now, expiresAt, now, style);
                        // The new code goes to the front of the list, and the list is saved at
                        // once.
                        repository.entries.add(0, created);
                        repository.save();
                    }
                    if (created == null) {
                        screen.showMessage("URL invalide (http/https requis)");
                        return;
                    }
                    HubUi.companion.getClass();
                    // The new id becomes current, so saving again updates this code instead of
                    // creating a second one.
                    HubUi.currentId = created.id;
                    String createdTitle = created.title;
                    b3.s_2.l(createdTitle, "<set-?>");
                    HubUi.title = createdTitle;
                    String createdUrl = created.targetUrl;
                    b3.s_2.l(createdUrl, "<set-?>");
                    HubUi.url = createdUrl;
                    screen.showMessage("QR cr\u00e9\u00e9 \u2014 valable 1 an");
                }
                // Reached after both a successful update and a creation. Failed paths return
                // before this.
                screen.onQrSaved.a();
                return;
            }
        }
    }
}
