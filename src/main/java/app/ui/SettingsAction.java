/*
 * Deferred action for the nearby-chat settings and composer, invoked as a Kotlin `Function0` and
 * branching on `mode`. Mode 0 builds a scrollable dialog of emoji buttons in rows of eight; each
 * button gets a listener tied to the input field. Any other mode trims the input text, saves it in
 * the store's preferences and shows a confirmation toast. Both modes read the activity, density
 * and store from the owning screen.
 */
package app.ui;

import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.RandomAccess;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

// Mode 0 shows the emoji picker for the input, any other mode saves the input as the Near API URL.
public final class SettingsAction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final int mode;
    public final NearHubScreen owner;
    public final EditText input;

    /**
     * `super(0)` records an arity of zero, matching `Function0`.
     */
    public SettingsAction(NearHubScreen owner, EditText input, int mode) {
        super(0);
        this.mode = mode;
        this.owner = owner;
        this.input = input;
    }

    /**
     * Both branches call `perform` and return `Unit`, as `Function0` expects.
     */
    @Override
    public final Object invoke() {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        switch (this.mode) {
            case 0: {
                perform();
                return unit;
            }
            default: {
                perform();
                return unit;
            }
        }
    }

    public final void perform() {
        EditText input = this.input;
        NearHubScreen owner = this.owner;
        switch (this.mode) {
            case 0: {
                androidx.appcompat.app.AppCompatActivity activity = owner.activity;
                LinearLayout container = new LinearLayout(activity);
                container.setOrientation(LinearLayout.VERTICAL);
                float density = owner.density;
                // Padding is 12 dp horizontally and 8 dp vertically, converted with the screen
                // density and truncated to whole pixels.
                int hPadding = (int) (12 * density);
                int vPadding = (int) (8 * density);
                container.setPadding(hPadding, vPadding, hPadding, vPadding);
                List emojiList = NearHubScreen.reactionEmojis;
                // Split the emojis into rows of eight.
                ArrayList rows;
                if (emojiList instanceof RandomAccess) {
                    int size = emojiList.size();
                    // The capacity is the ceiling of size / 8. For example, 20 emojis give 2 + 1 =
                    // 3 rows, holding 8, 8 and 4.
                    rows = new ArrayList<>(size / 8 + (size % 8 == 0 ? 0 : 1));
                    // `start >= 0` stops the loop if `start += 8` ever wraps past
                    // `Integer.MAX_VALUE`.
                    for (int start = 0; start >= 0 && start < size; start += 8) {
                        // The last row takes whatever remains, at most eight items.
                        int count = size - start;
                        if (8 <= count) {
                            count = 8;
                        }
                        ArrayList chunk = new ArrayList<>(count);
                        for (int k = 0; k < count; k++) {
                            chunk.add(emojiList.get(k + start));
                        }
                        rows.add(chunk);
                    }
                } else {
                    rows = new ArrayList<>();
                    Iterator source = emojiList.iterator();
                    Iterator chunks;
                    if (!source.hasNext()) {
                        chunks = java.util.Collections.emptyIterator();
                    } else {
                        // Lists without random access are split with the library's `chunked`,
                        // which yields the same rows of eight.
                        chunks = kotlin.collections.CollectionsKt.chunked(emojiList, 8).iterator();
                    }
                    while (chunks.hasNext()) {
                        rows.add((List) chunks.next());
                    }
                }
                Iterator iterator = rows.iterator();
                while (iterator.hasNext()) {
                    Iterable row = (List) iterator.next();
                    LinearLayout rowLayout = new LinearLayout(activity);
                    rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                    Iterator rowIterator = row.iterator();
                    while (rowIterator.hasNext()) {
                        String emoji = (String) rowIterator.next();
                        Button btn = new Button(activity);
                        btn.setText(emoji);
                        btn.setAllCaps(false);
                        btn.setTextSize(20.0F);
                        // Each button receives the input field, its own emoji and mode 2.
                        btn.setOnClickListener(new MultiClickListener(input, emoji, 2));
                        rowLayout.addView(btn);
                    }
                    container.addView(rowLayout);
                }
                androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(activity);
                alert.setTitle("Emoji");
                ScrollView scroll = new ScrollView(activity);
                scroll.addView(container);
                alert.setView(scroll);
                // A null listener on the positive button only dismisses the dialog.
                alert.setPositiveButton("OK", null);
                alert.show();
                return;
            }
            default: {
                NearStore store = owner.store;
                String url = input.getText().toString();
                // `getClass()` here acts as a null check on `store` and throws if the store is
                // missing.
                store.getClass();
                Intrinsics.checkNotNullParameter(url, "url");
                // The value stored under "nearApiUrl" is the result of StringsKt.trim, not the raw
                // text. apply() writes in the background.
                store.prefs.edit().putString("nearApiUrl", StringsKt.trim(url).toString()).apply();
                // The toast appears right away and does not wait for the preference write to
                // finish.
                owner.toast("URL enregistr\u00e9e");
                return;
            }
        }
    }
}
