/*
 * Packs several unrelated one-argument functions into one class, chosen by kind and fed by arg.
 * They build a card with the current track title and two playback buttons, print a collection
 * element, run a stored no-argument function, cut a substring by range, and map an exception while
 * keeping its message. Each branch casts obj and arg to the types it expects, so pairing a kind
 * with the wrong arg throws ClassCastException.
 */
package app.ui;

import android.widget.LinearLayout;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * A one-argument function whose behaviour is picked by kind, and arg's type depends on kind. Any
 * kind other than 0, 1, 2 or 4 runs the error-mapping branch.
 */
public final class MusicCardLambda extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final Object arg;

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                LinearLayout card = (LinearLayout) obj;
                // checkNotNullParameter throws when the card is null, before anything is added.
                Intrinsics.checkNotNullParameter(card, "$this$card");
                CardViewFactory cardViewFactory = (CardViewFactory) this.arg;
                MusicTrack musicTrack = cardViewFactory.store.currentTrack;
                String trackTitle;
                // When there is no current track, or the track's title is null, the card shows
                // "Rien en lecture".
                if (musicTrack == null || (trackTitle = musicTrack.title) == null) {
                    trackTitle = "Rien en lecture";
                }
                // The title goes in first and the button row last, which fixes their order in the
                // card.
                card.addView(cardViewFactory.makeTitle(trackTitle, 15.0f, true, cardViewFactory.colorText));
                LinearLayout buttonRow = new LinearLayout(cardViewFactory.activity);
                buttonRow.setOrientation(LinearLayout.HORIZONTAL);
                // The label reflects playing at build time, so the card must be rebuilt for it to
                // change.
                buttonRow.addView(cardViewFactory.makeActionButton(cardViewFactory.store.playing ? "Pause" : "Lecture", cardViewFactory.colorAccent, cardViewFactory.colorText, new PlaybackAction(cardViewFactory, 1)));
                // A background of 0 makes makeActionButton add no background drawable.
                buttonRow.addView(cardViewFactory.makeActionButton("Suivant", 0, cardViewFactory.colorText, new PlaybackAction(cardViewFactory, 2)));
                card.addView(buttonRow);
                return kotlin.Unit.INSTANCE;
            case 1:
                // The identity check prints a placeholder when a collection contains itself, so
                // printing does not recurse.
                if (obj == ((kotlin.collections.AbstractCollection) this.arg)) {
                    return "(this Collection)";
                }
                // String.valueOf turns a null element into "null".
                return String.valueOf(obj);
            case 2:
                Intrinsics.checkNotNullParameter(obj, "it");
                // The element passed in is only null-checked. The result is whatever the stored
                // function returns.
                return ((kotlin.jvm.functions.Function0) this.arg).invoke();
            case 4:
                kotlin.ranges.IntRange range = (kotlin.ranges.IntRange) obj;
                Intrinsics.checkNotNullParameter(range, "it");
                // The range is inclusive at both ends: on "hello", 1..3 gives "ell".
                return StringsKt.substring((CharSequence) this.arg, range);
            default:
                Throwable error = (Throwable) obj;
                kotlin.jvm.functions.Function1 mapper = (kotlin.jvm.functions.Function1) this.arg;
                Object result;
                try {
                    // The match also accepts the mapped message when it equals the original's
                    // toString(). For example, mapping IOException("x") to an exception whose
                    // message is "x" keeps the mapped one. An exception thrown by the mapper is
                    // caught here.
                    Throwable mapped = (Throwable) mapper.invoke(error);
                    result = mapped;
                    // Keep the mapped exception only if it carries the original message.
                    if (!Intrinsics.areEqual(error.getMessage(), mapped.getMessage()) && !Intrinsics.areEqual(mapped.getMessage(), error.toString())) {
                        result = null;
                    }
                } catch (Throwable failure) {
                    result = ResultKt.createFailure(failure);
                }
                // There are three outcomes. The mapped exception is returned when its message
                // matches, and null when it does not or when the mapper threw. A mapper that
                // returns null also ends as null, because calling getMessage on it throws inside
                // the try.
                return (Throwable) (!(result instanceof kotlin.Result.Failure) ? result : null);
        }
    }

    public MusicCardLambda(int kind, Object arg) {
        // super(1) declares an arity of one, matching Function1.
        super(1);
        this.kind = kind;
        this.arg = arg;
    }
}
