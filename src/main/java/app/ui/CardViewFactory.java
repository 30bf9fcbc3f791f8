package app.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Builds the music hub's cards. Sizes go through dp() so they scale with screen density, and the
 * colors are fixed in the constructor.
 */
public final class CardViewFactory {
    public final kotlin.jvm.functions.Function0 onPickFolder;
    public final Activity activity;
    public List items;
    public final LinearLayout hubContent;
    public final int colorAccent;
    public final kotlin.jvm.functions.Function0 onRefresh;
    public final int colorSurface;
    public final int colorText;
    public final MusicLibrary store;
    public final int colorMuted;

    public final TextView makeActionButton(String text, int backgroundColor, int textColor, kotlin.jvm.functions.Function0 onClick) {
        TextView textView = new TextView(this.activity);
        textView.setText(text);
        textView.setTextSize(15.0f);
        textView.setTextColor(textColor);
        int padX = dp(12);
        int padY = dp(10);
        textView.setPadding(padX, padY, padX, padY);
        // A backgroundColor of 0 leaves the view without a background, so a fully transparent fill
        // cannot be asked for.
        if (backgroundColor != 0) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(backgroundColor);
            gradientDrawable.setCornerRadius(dp(12));
            textView.setBackground(gradientDrawable);
        }
        textView.setOnClickListener(new CallbackClickListener(onClick, 3));
        return textView;
    }

    /**
     * The content callback runs after padding and background are set, and it gets the card to add
     * children to. The card is returned without being attached anywhere.
     */
    public final LinearLayout makeCard(kotlin.jvm.functions.Function1 content) {
        LinearLayout card = new LinearLayout(this.activity);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(dp(12), dp(10), dp(12), dp(10));
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.WHITE);
        gradientDrawable.setCornerRadius(dp(14));
        card.setBackground(gradientDrawable);
        content.invoke(card);
        return card;
    }

    public final int dp(int value) {
        // The result is truncated: at density 2.75, dp(10) is 27 pixels, not 27.5.
        return (int) (value * this.activity.getResources().getDisplayMetrics().density);
    }

    public final View makeSpacer(int height) {
        View view = new View(this.activity);
        // Full width, and unlike ActivityHost.makeSpacer the height is in dp.
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(height)));
        return view;
    }

    public final TextView makeTitle(String text, float size, boolean bold, int color) {
        TextView textView = new TextView(this.activity);
        textView.setText(text);
        textView.setTextSize(size);
        textView.setTextColor(color);
        textView.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        textView.setGravity(Gravity.START);
        return textView;
    }

    public CardViewFactory(Activity activity, LinearLayout hubContent, MusicLibrary store, kotlin.jvm.functions.Function0 onPickFolder, kotlin.jvm.functions.Function0 onRefresh) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(hubContent, "hubContent");
        Intrinsics.checkNotNullParameter(store, "store");
        Intrinsics.checkNotNullParameter(onPickFolder, "onPickFolder");
        Intrinsics.checkNotNullParameter(onRefresh, "onRefresh");
        this.activity = activity;
        this.hubContent = hubContent;
        this.store = store;
        this.onPickFolder = onPickFolder;
        this.onRefresh = onRefresh;
        this.colorSurface = Color.parseColor("#EEF3EC");
        this.colorText = Color.parseColor("#1C2820");
        this.colorAccent = Color.parseColor("#C9953A");
        this.colorMuted = Color.parseColor("#5A6A5F");
        this.items = CollectionsKt.emptyList();
    }
}
