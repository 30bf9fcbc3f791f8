/*
 * Function1 lambda whose kind field chooses what invoke does with its argument, with self and
 * payload cast to whatever that kind expects. Kinds 0, 3 and 5 send an ActionResult to
 * dispatchToUi, which posts a NearUiRunnable on the UI thread. Kinds 1 and 4 fill a LinearLayout
 * through populate: a playlist card for kind 1 and the profile and gallery for other kinds. Kind 2
 * posts a downloaded voice-note path, and higher kinds rewrite one attribute-link regex match into
 * a resolved address.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.nordevex.baobab.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ScreenBuilder extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    /**
     * Selects the branch in invoke, populate and dispatchToUi, so it must suit whichever of those
     * it reaches.
     */
    public final int kind;
    /**
     * Typed by kind: a CardViewFactory, NearProfile, ActionResult, NearMessage or page-path
     * String.
     */
    public final Object payload;
    /**
     * Typed by kind: a MusicPlaylist, MainActivity, NearHubScreen or base-address String.
     */
    public final Object self;

    public ScreenBuilder(Object obj, int kind, Object payload) {
        super(1);
        this.kind = kind;
        this.self = obj;
        this.payload = payload;
    }

    public final void populate(LinearLayout container) {
        Object payload = this.payload;
        Object self = this.self;
        switch (this.kind) {
            case 1:
                Intrinsics.checkNotNullParameter(container, "");
                MusicPlaylist musicPlaylist = (MusicPlaylist) self;
                // This flag decides the whole card. Radio playlists get an accent-filled badge, an
                // "EN DIRECT" caption, the station count and no remove button. Others get a white
                // badge with accent text, "Dossier local" and a "Retirer" button.
                boolean isCmRadio = RadioStations.isCmRadio(musicPlaylist.playlistId);
                CardViewFactory cardViewFactory = (CardViewFactory) payload;
                LinearLayout row = new LinearLayout(cardViewFactory.activity);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.CENTER_VERTICAL);
                Activity activity = cardViewFactory.activity;
                TextView textView = new TextView(activity);
                textView.setText(isCmRadio ? "" : "");
                textView.setTextSize(13.0f);
                int textColor = cardViewFactory.colorText;
                textView.setTextColor(isCmRadio ? textColor : cardViewFactory.colorAccent);
                textView.setTypeface(Typeface.DEFAULT_BOLD);
                textView.setGravity(Gravity.CENTER);
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setShape(GradientDrawable.OVAL);
                gradientDrawable.setColor(isCmRadio ? cardViewFactory.colorAccent : Color.WHITE);
                textView.setBackground(gradientDrawable);
                // The badge is a fixed 36 by 36 dp circle with a 10 dp gap before the title
                // column.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(cardViewFactory.dp(36), cardViewFactory.dp(36));
                layoutParams.setMarginEnd(cardViewFactory.dp(10));
                textView.setLayoutParams(layoutParams);
                row.addView(textView);
                LinearLayout titleColumn = new LinearLayout(activity);
                titleColumn.setOrientation(LinearLayout.VERTICAL);
                if (isCmRadio) {
                    titleColumn.addView(cardViewFactory.makeTitle("EN DIRECT", 10.0f, true, cardViewFactory.colorAccent));
                }
                // The playlist name is itself a button with RemoveEntryAction code 0 as its
                // target; code 1 below backs the remove button.
                titleColumn.addView(cardViewFactory.makeActionButton(musicPlaylist.playlistName, 0, textColor, new RemoveEntryAction(cardViewFactory, musicPlaylist, 0)));
                row.addView(titleColumn);
                container.addView(row);
                String playlistId = musicPlaylist.playlistId;
                // The station count is read from the RadioStations list when the card is built, so
                // the caption shows the size at that moment.
                container.addView(cardViewFactory.makeTitle(RadioStations.isCmRadio(playlistId) ? RadioStations.stations.size() + " stations en direct" : "Dossier local", 12.0f, false, cardViewFactory.colorMuted));
                if (!RadioStations.isCmRadio(playlistId)) {
                    container.addView(cardViewFactory.makeActionButton("Retirer", 0, Color.parseColor("#b3261e"), new RemoveEntryAction(cardViewFactory, musicPlaylist, 1)));
                    return;
                }
                return;
            default:
                Intrinsics.checkNotNullParameter(container, "");
                // Profile layout for any kind other than 1, including 4: header, avatar, full id,
                // friend link, editable name and bio, actions, then the gallery.
                NearHubScreen chatFragment = (NearHubScreen) self;
                container.addView(chatFragment.headline("Mon profil", 18.0f));
                NearProfile nearProfile = (NearProfile) payload;
                // The avatar row's action is ChatActionTask code 5; the gallery's add button below
                // uses code 6.
                container.addView(NearHubScreen.buildAvatarRow(chatFragment, nearProfile.avatarPath, new ChatActionTask(chatFragment, 5)));
                container.addView(chatFragment.label("Mon ID Near (complet)"));
                String userId = nearProfile.userId;
                container.addView(NearHubScreen.codeBlock(chatFragment, userId));
                // The friend link embeds the full user id as its add query value.
                container.addView(chatFragment.label("Lien ami : baobab://near?add=" + userId));
                AppCompatActivity appContext = chatFragment.activity;
                EditText nameInput = new EditText(appContext);
                nameInput.setText(nearProfile.displayName);
                nameInput.setHint("Nom affiché");
                nameInput.setSingleLine();
                EditText bioInput = new EditText(appContext);
                bioInput.setText(nearProfile.bio);
                bioInput.setHint("");
                bioInput.setMaxLines(3);
                container.addView(nameInput);
                container.addView(bioInput);
                // The same two EditText instances added above are handed to ApiTask code 3, which
                // ties the save button to these fields.
                container.addView(NearHubScreen.primaryButton(chatFragment, "Enregistrer le profil", new ApiTask(chatFragment, nameInput, bioInput, 3)));
                container.addView(chatFragment.spacer(6));
                // The two NearIdAction constructors differ only by argument order, which here
                // pairs with the view-page and copy-id buttons respectively.
                container.addView(chatFragment.buildTextButton("Voir ma page profil", new NearIdAction(nearProfile, chatFragment)));
                container.addView(chatFragment.buildTextButton("Copier mon ID", new NearIdAction(chatFragment, nearProfile)));
                container.addView(chatFragment.spacer(8));
                List gallery = nearProfile.galleryPaths;
                int size = gallery.size();
                // The header shows the gallery size over a literal 10; for example, three paths
                // give "Galerie (3/10)".
                container.addView(chatFragment.headline("Galerie (" + size + "/10)", 16.0f));
                container.addView(chatFragment.buildTextButton("Ajouter une photo", new ChatActionTask(chatFragment, 6)));
                Iterator it = gallery.iterator();
                while (it.hasNext()) {
                    String photoPath = (String) it.next();
                    // Each photo gets its own MailTask code 8 bound to its path, and ProxyTask
                    // code 1 wraps it as that row's delete action.
                    MailTask mailTask = new MailTask(chatFragment, 8, photoPath);
                    LinearLayout photoRow = new LinearLayout(appContext);
                    photoRow.setOrientation(LinearLayout.HORIZONTAL);
                    float f = chatFragment.density;
                    // Sizes are dp values scaled by screen density: 6 dp padding, a 72 dp image
                    // and a 144 dp decode limit.
                    int padding = (int) (6.0f * f);
                    photoRow.setPadding(0, padding, 0, padding);
                    ImageView imageView = new ImageView(appContext);
                    int imageSize = (int) (72.0f * f);
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // A path with no file behind it still gets a row and a delete button, with an
                    // empty image.
                    if (new File(photoPath).isFile()) {
                        int maxSize = (int) (144.0f * f);
                        Intrinsics.checkNotNullParameter(photoPath, "path");
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The first pass reads only the dimensions, without allocating pixels, so
                        // the sample size can be chosen before the real decode.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(photoPath, options);
                        Bitmap bitmap;
                        // Files that report no size leave the bitmap null, so the image view stays
                        // empty.
                        if (options.outWidth > 0 && options.outHeight > 0) {
                            BitmapFactory.Options sampledOptions = new BitmapFactory.Options();
                            int sampleSize;
                            if (maxSize > 0) {
                                // halve the image until its longer side fits the thumbnail size
                                int max = Math.max(options.outWidth, options.outHeight);
                                // Example: a 4000 px long side at density 2 gives maxSize 288. The
                                // sample size doubles through 1, 2, 4, 8 and 16 until 4000 / 16 =
                                // 250 fits, so the image decodes at 1/16 per side.
                                for (sampleSize = 1; max / sampleSize > maxSize; sampleSize *= 2) {
                                }
                                if (sampleSize < 1) {
                                    sampleSize = 1;
                                }
                            } else {
                                // A zero or negative limit decodes the image at full size.
                                sampleSize = 1;
                            }
                            sampledOptions.inSampleSize = sampleSize;
                            bitmap = BitmapFactory.decodeFile(photoPath, sampledOptions);
                        } else {
                            bitmap = null;
                        }
                        imageView.setImageBitmap(bitmap);
                    }
                    photoRow.addView(imageView);
                    photoRow.addView(chatFragment.buildTextButton("Suppr.", new ProxyTask(mailTask, 1)));
                    container.addView(photoRow);
                }
                return;
        }
    }

    /** Kind 2: the voice note download finished with this local path (null when it failed). */
    public final void finish(String path) {
        // This is only meaningful when kind is 2; any other kind casts the path to that kind's own
        // argument type.
        invoke(path);
    }

    /**
     * Posts a NearUiRunnable so the follow-up runs on the UI thread. The kind picks the runnable's
     * code (2, 7 or 8) and which captured values go with the incoming result.
     */
    public final void dispatchToUi(ActionResult actionResult) {
        Object payload = this.payload;
        Object self = this.self;
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(actionResult, "thread");
                // Kinds 0 and 3 pass the captured result before the incoming one; the default
                // branch, reached by kind 5, passes the incoming result before the String payload.
                Activity activity = (MainActivity) self;
                ActionResult actionResult2 = (ActionResult) payload;
                activity.runOnUiThread(new NearUiRunnable(activity, actionResult2, actionResult, 2));
                return;
            case 3:
                Intrinsics.checkNotNullParameter(actionResult, "pull");
                NearHubScreen chatFragment = (NearHubScreen) self;
                Activity activity2 = chatFragment.activity;
                ActionResult actionResult3 = (ActionResult) payload;
                activity2.runOnUiThread(new NearUiRunnable(chatFragment, actionResult3, actionResult, 7));
                return;
            default:
                Intrinsics.checkNotNullParameter(actionResult, "");
                NearHubScreen chatFragment2 = (NearHubScreen) self;
                Activity activity3 = chatFragment2.activity;
                String str = (String) payload;
                activity3.runOnUiThread(new NearUiRunnable(chatFragment2, actionResult, str, 8));
                return;
        }
    }

    @Override
    public final Object invoke(Object obj) {
        // Every branch except the last returns Unit; the last returns the rewritten attribute
        // String.
        kotlin.Unit unitValue = kotlin.Unit.INSTANCE;
        Object payload = this.payload;
        Object self = this.self;
        switch (this.kind) {
            case 0:
                // Kinds 0, 3 and 5 share dispatchToUi, which tells them apart by kind again.
                dispatchToUi((ActionResult) obj);
                return unitValue;
            case 1:
                populate((LinearLayout) obj);
                return unitValue;
            case 2:
                String path = (String) obj;
                NearHubScreen chatFragment = (NearHubScreen) self;
                Activity activity = chatFragment.activity;
                NearMessage nearMessage = (NearMessage) payload;
                // The path, possibly null, is forwarded unchanged with the message to runnable
                // code 5 on the UI thread.
                activity.runOnUiThread(new NearUiRunnable(path, chatFragment, nearMessage, 5));
                return unitValue;
            case 3:
                dispatchToUi((ActionResult) obj);
                return unitValue;
            case 4:
                populate((LinearLayout) obj);
                return unitValue;
            case 5:
                dispatchToUi((ActionResult) obj);
                return unitValue;
            default:
                // For kind 6 and above, the argument is a regex match whose group 1 is the
                // attribute name and group 2 its link value; the returned String replaces the
                // whole match.
                kotlin.text.MatchResult matchResult = (kotlin.text.MatchResult) obj;
                Intrinsics.checkNotNullParameter(matchResult, "");
                String attribute = (String) matchResult.getGroupValues().get(1);
                String link = (String) matchResult.getGroupValues().get(2);
                // Links that use the app scheme, contain the fixed domain string or start with
                // http are kept verbatim by returning the original match text. This test uses the
                // untrimmed link.
                if (StringsKt.startsWith(link, "baobab://", false) || StringsKt.contains(link, "nordevex.com", false) || StringsKt.startsWith(link, "http", false)) {
                    String group = matchResult.getValue();
                    Intrinsics.checkNotNullExpressionValue(group, "group(...)");
                    return group;
                }
                // self is the base prefix and payload the current page path; base is joined by
                // plain concatenation, with no slash inserted.
                String base = (String) self;
                String resolved = StringsKt.trim(link).toString();
                // Empty links and links with an http, https, app-scheme, data, blob, fragment,
                // mailto or javascript prefix skip resolution and are written back trimmed.
                if (resolved.length() != 0 && !StringsKt.startsWith(resolved, "http://", false) && !StringsKt.startsWith(resolved, "https://", false) && !StringsKt.startsWith(resolved, "baobab:", false) && !StringsKt.startsWith(resolved, "data:", false) && !StringsKt.startsWith(resolved, "blob:", false) && !StringsKt.startsWith(resolved, "#", false) && !StringsKt.startsWith(resolved, "mailto:", false) && !StringsKt.startsWith(resolved, "javascript:", false)) {
                    if (StringsKt.startsWith(resolved, "/", false)) {
                        // Root-relative example: base "B/" and "/img/a.png" give "B/img/a.png";
                        // all leading slashes are stripped first.
                        resolved = base + StringsKt.trimStart(resolved, '/');
                    } else {
                        String pagePath = (String) payload;
                        // Empty segments from leading, trailing or doubled slashes in the page
                        // path are dropped before the relative path is applied.
                        Iterable pageSegments = StringsKt.split(pagePath, new char[]{'/'}, false, 0);
                        ArrayList arrayList = new ArrayList();
                        for (Object segment : pageSegments) {
                            if (((String) segment).length() > 0) {
                                arrayList.add(segment);
                            }
                        }
                        // resolve "." and ".." segments of the relative path
                        kotlin.collections.ArrayDeque arrayDeque = new kotlin.collections.ArrayDeque(arrayList);
                        Iterator it = StringsKt.split(resolved, new char[]{'/'}, false, 0).iterator();
                        while (it.hasNext()) {
                            String part = (String) it.next();
                            // The hash tests only pre-filter; each one is confirmed with equals,
                            // so only exact ".", ".." and empty segments are treated specially.
                            int hashCode = part.hashCode();
                            if (hashCode != 0) {
                                if (hashCode != 46) {
                                    if (hashCode == 1472 && part.equals("..")) {
                                        if (!arrayDeque.isEmpty()) {
                                            // A ".." with nothing left to remove is ignored, so
                                            // the result never climbs above base.
                                            arrayDeque.removeLast();
                                        }
                                        continue;
                                    }
                                } else if (part.equals(".")) {
                                    continue;
                                }
                            } else if (part.equals("")) {
                                continue;
                            }
                            arrayDeque.addLast(part);
                        }
                        // Example: page path "a/b" and link "../c/./d" start the deque as a, b.
                        // The ".." drops b, then c and d are added, giving base + "a/c/d".
                        resolved = base + CollectionsKt.joinToString(arrayDeque, "/", "", "", -1, "...", null);
                    }
                }
                // The output always puts double quotes around the value.
                return attribute + "=\"" + resolved + "\"";
        }
    }
}
