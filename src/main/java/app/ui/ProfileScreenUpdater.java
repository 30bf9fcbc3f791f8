/*
 * Applies a profile lookup on the main thread. With a profile, it records the user id in
 * NearHubScreen's static profileKey, empties hubContent and refills it with a header row and a
 * card from ProfileCardBuilder. Without one, a local lookup ends silently, while any other lookup
 * shows the result message, clears profileKey and calls the screen's onRefresh so the hub shows
 * its usual content again.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

/**
 * Runs on the UI thread to show a profile lookup result: a header and profile card when a profile
 * came back, otherwise an error path.
 */
public final class ProfileScreenUpdater implements Runnable {
    public final boolean isLocal;
    public final String userId;
    public final ActionResult result;
    public final NearHubScreen screen;
    public final PublicProfile state;

    public ProfileScreenUpdater(PublicProfile state, String userId, NearHubScreen screen, boolean isLocal, ActionResult result) {
        this.state = state;
        this.userId = userId;
        this.screen = screen;
        this.isLocal = isLocal;
        this.result = result;
    }

    @Override
    public final void run() {
        String userId = this.userId;
        // A null user id, screen or result throws here, before any view changes.
        Intrinsics.checkNotNullParameter(userId, "$userId");
        NearHubScreen screen = this.screen;
        Intrinsics.checkNotNullParameter(screen, "this$0");
        ActionResult result = this.result;
        Intrinsics.checkNotNullParameter(result, "$r");
        boolean isLocal = this.isLocal;
        if (this.state != null) {
            // The shared profile key is set before the hub content is rebuilt, so it names the
            // profile now on screen.
            NearHubScreen.profileKey = userId;
            LinearLayout container = screen.hubContent;
            // The header and card replace everything the hub was showing.
            container.removeAllViews();
            container.setBackgroundColor(screen.surfaceColor);
            Context context = screen.activity;
            // Every view is built fresh from the activity context on each run, so nothing from an
            // earlier profile survives the rebuild.
            LinearLayout header = new LinearLayout(context);
            header.setOrientation(LinearLayout.HORIZONTAL);
            // Gravity 16 centres the children vertically.
            header.setGravity(Gravity.CENTER_VERTICAL);
            // Padding in dp converted to pixels; at density 2.0 this gives 8 px horizontal and 16
            // px vertical.
            int padX = (int) (4 * screen.density);
            int padY = (int) (8 * screen.density);
            header.setPadding(padX, padY, padX, padY);
            header.setBackgroundColor(Color.WHITE);
            Button back = new Button(context);
            back.setText("←");
            back.setAllCaps(false);
            // Kind 2 of ResetClickListener is bound to this screen, so the back button acts on the
            // same hub this runnable filled.
            back.setOnClickListener(new ResetClickListener(screen, 2));
            header.addView(back);
            TextView title = new TextView(context);
            title.setText(this.state.displayName);
            title.setTextSize(18.0f);
            title.setTypeface(null, Typeface.BOLD);
            title.setTextColor(screen.inkColor);
            // Zero width with weight 1 makes the title fill the space between the back button and
            // the optional Chat button.
            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            title.setLayoutParams(layout);
            header.addView(title);
            // A local profile gets no Chat button.
            if (!isLocal) {
                Button openChat = new Button(context);
                openChat.setText("Chat");
                openChat.setAllCaps(false);
                // The Chat listener captures the user id and the profile object shown here, not a
                // later lookup.
                openChat.setOnClickListener(new SyncClickListener(userId, this.state, screen, 2));
                header.addView(openChat);
            }
            container.addView(header);
            // isLocal goes to the card builder as well, so the card can vary with it the same way
            // the header does.
            container.addView(screen.card(new ProfileCardBuilder(screen, this.state, isLocal)));
            return;
        }
        // A failed lookup for a local profile is dropped silently; for others the message is
        // shown, the profile key cleared and the hub refreshed.
        if (isLocal) {
            return;
        }
        screen.toast(result.message);
        NearHubScreen.profileKey = null;
        // onRefresh runs after profileKey is cleared, so the refreshed hub sees no profile
        // selected.
        screen.onRefresh.invoke();
    }
}
