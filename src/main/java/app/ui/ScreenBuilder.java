package app.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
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

public final class ScreenBuilder extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final Object payload;
    public final Object self;

    public ScreenBuilder(Object obj, int kind, Object payload) {
        super(1);
        this.kind = kind;
        this.self = obj;
        this.payload = payload;
    }

    public final void populate(LinearLayout container) {
        int kind = this.kind;
        Object payload = this.payload;
        Object self = this.self;
        switch (kind) {
            case 1:
                b3.s_2.l(container, "");
                List list = RadioStations.stations;
                MusicPlaylist musicPlaylist = (MusicPlaylist) self;
                boolean isCmRadio = RadioStations.isCmRadio(musicPlaylist.playlistId);
                CardViewFactory cardViewFactory = (CardViewFactory) payload;
                LinearLayout linearLayout = new LinearLayout(cardViewFactory.activity);
                linearLayout.setOrientation(0);
                linearLayout.setGravity(16);
                Activity activity = cardViewFactory.activity;
                TextView textView = new TextView(activity);
                textView.setText(isCmRadio ? "" : "");
                textView.setTextSize(13.0f);
                int i = cardViewFactory.colorText;
                textView.setTextColor(isCmRadio ? i : cardViewFactory.colorAccent);
                textView.setTypeface(Typeface.DEFAULT_BOLD);
                textView.setGravity(17);
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setShape(1);
                gradientDrawable.setColor(isCmRadio ? cardViewFactory.colorAccent : -1);
                textView.setBackground(gradientDrawable);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(cardViewFactory.dp(36), cardViewFactory.dp(36));
                layoutParams.setMarginEnd(cardViewFactory.dp(10));
                textView.setLayoutParams(layoutParams);
                linearLayout.addView(textView);
                LinearLayout linearLayout2 = new LinearLayout(activity);
                linearLayout2.setOrientation(1);
                if (isCmRadio) {
                    linearLayout2.addView(cardViewFactory.makeTitle("EN DIRECT", 10.0f, true, cardViewFactory.colorAccent));
                }
                linearLayout2.addView(cardViewFactory.makeActionButton(musicPlaylist.playlistName, 0, i, new RemoveEntryAction(cardViewFactory, musicPlaylist, 0)));
                linearLayout.addView(linearLayout2);
                container.addView(linearLayout);
                String str = musicPlaylist.playlistId;
                container.addView(cardViewFactory.makeTitle(RadioStations.isCmRadio(str) ? RadioStations.stations.size() + " stations en direct" : "Dossier local", 12.0f, false, cardViewFactory.colorMuted));
                if (!RadioStations.isCmRadio(str)) {
                    container.addView(cardViewFactory.makeActionButton("Retirer", 0, Color.parseColor("#b3261e"), new RemoveEntryAction(cardViewFactory, musicPlaylist, 1)));
                    return;
                }
                return;
            default:
                b3.s_2.l(container, "");
                ChatFragment chatFragment = (ChatFragment) self;
                TypingIndicator typingIndicator = ChatFragment.companion;
                container.addView(chatFragment.headline("Mon profil", 18.0f));
                NearProfile nearProfile = (NearProfile) payload;
                container.addView(ChatFragment.buildAvatarRow(chatFragment, nearProfile.avatarPath, new ChatActionTask(chatFragment, 5)));
                container.addView(chatFragment.meta("Mon ID Near (complet)"));
                String str2 = nearProfile.userId;
                container.addView(ChatFragment.codeBlock(chatFragment, str2));
                container.addView(chatFragment.meta("Lien ami : baobab://near?add=" + str2));
                AppCompatActivity appContext = chatFragment.activity;
                EditText editText = new EditText(appContext);
                editText.setText(nearProfile.displayName);
                editText.setHint("Nom affiché");
                editText.setSingleLine();
                EditText editText2 = new EditText(appContext);
                editText2.setText(nearProfile.bio);
                editText2.setHint("");
                editText2.setMaxLines(3);
                container.addView(editText);
                container.addView(editText2);
                container.addView(ChatFragment.primaryButton(chatFragment, "Enregistrer le profil", new ApiTask(chatFragment, editText, editText2, 3)));
                container.addView(chatFragment.spacer(6));
                container.addView(chatFragment.buildTextButton("Voir ma page profil", new NearIdAction(nearProfile, chatFragment)));
                container.addView(chatFragment.buildTextButton("Copier mon ID", new NearIdAction(chatFragment, nearProfile)));
                container.addView(chatFragment.spacer(8));
                List list2 = nearProfile.galleryPaths;
                int size = list2.size();
                container.addView(chatFragment.headline("Galerie (" + size + "/10)", 16.0f));
                container.addView(chatFragment.buildTextButton("Ajouter une photo", new ChatActionTask(chatFragment, 6)));
                Iterator it = list2.iterator();
                while (it.hasNext()) {
                    String str3 = (String) it.next();
                    MailTask mailTask = new MailTask(chatFragment, 8, str3);
                    LinearLayout linearLayout3 = new LinearLayout(appContext);
                    linearLayout3.setOrientation(0);
                    float f = chatFragment.density;
                    int padding = (int) (6.0f * f);
                    linearLayout3.setPadding(0, padding, 0, padding);
                    ImageView imageView = new ImageView(appContext);
                    int imageSize = (int) (72.0f * f);
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    if (new File(str3).isFile()) {
                        int maxSize = (int) (144.0f * f);
                        b3.s_2.l(str3, "path");
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(str3, options);
                        Bitmap bitmap;
                        if (options.outWidth > 0 && options.outHeight > 0) {
                            BitmapFactory.Options options2 = new BitmapFactory.Options();
                            int sampleSize;
                            if (maxSize > 0) {
                                // halve the image until its longer side fits the thumbnail size
                                int max = Math.max(options.outWidth, options.outHeight);
                                for (sampleSize = 1; max / sampleSize > maxSize; sampleSize *= 2) {
                                }
                                if (sampleSize < 1) {
                                    sampleSize = 1;
                                }
                            } else {
                                sampleSize = 1;
                            }
                            options2.inSampleSize = sampleSize;
                            bitmap = BitmapFactory.decodeFile(str3, options2);
                        } else {
                            bitmap = null;
                        }
                        imageView.setImageBitmap(bitmap);
                    }
                    linearLayout3.addView(imageView);
                    linearLayout3.addView(chatFragment.buildTextButton("Suppr.", new ProxyTask(mailTask, 1)));
                    container.addView(linearLayout3);
                }
                return;
        }
    }

    /** Kind 2: the voice note download finished with this local path (null when it failed). */
    public final void finish(String path) {
        invoke(path);
    }

    public final void dispatchToUi(ActionResult actionResult) {
        int kind = this.kind;
        Object payload = this.payload;
        Object self = this.self;
        switch (kind) {
            case 0:
                b3.s_2.l(actionResult, "thread");
                Activity activity = (MainActivity) self;
                ActionResult actionResult2 = (ActionResult) payload;
                activity.runOnUiThread(new NearUiRunnable(activity, actionResult2, actionResult, 2));
                return;
            case 3:
                b3.s_2.l(actionResult, "pull");
                ChatFragment chatFragment = (ChatFragment) self;
                Activity activity2 = chatFragment.activity;
                ActionResult actionResult3 = (ActionResult) payload;
                activity2.runOnUiThread(new NearUiRunnable(chatFragment, actionResult3, actionResult, 7));
                return;
            default:
                b3.s_2.l(actionResult, "");
                ChatFragment chatFragment2 = (ChatFragment) self;
                Activity activity3 = chatFragment2.activity;
                String str = (String) payload;
                activity3.runOnUiThread(new NearUiRunnable(chatFragment2, actionResult, str, 8));
                return;
        }
    }

    @Override
    public final Object invoke(Object obj) {
        kotlin.Unit unitValue = kotlin.Unit.INSTANCE;
        int kind = this.kind;
        Object payload = this.payload;
        Object self = this.self;
        switch (kind) {
            case 0:
                dispatchToUi((ActionResult) obj);
                return unitValue;
            case 1:
                populate((LinearLayout) obj);
                return unitValue;
            case 2:
                String str = (String) obj;
                ChatFragment chatFragment = (ChatFragment) self;
                Activity activity = chatFragment.activity;
                NearMessage nearMessage = (NearMessage) payload;
                activity.runOnUiThread(new NearUiRunnable(str, chatFragment, nearMessage, 5));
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
                kotlin.text.MatchResult matchResult = (kotlin.text.MatchResult) obj;
                b3.s_2.l(matchResult, "");
                String str2 = (String) matchResult.getGroupValues().get(1);
                String str3 = (String) matchResult.getGroupValues().get(2);
                if (v3.m_2.P0(str3, "baobab://", false) || v3.m_2.r0(str3, "nordevex.com", false) || v3.m_2.P0(str3, "http", false)) {
                    String group = matchResult.getValue();
                    b3.s_2.k(group, "group(...)");
                    return group;
                }
                String str4 = (String) self;
                List list = OfflineHtmlRewriterKt.supportedLanguages;
                String obj2 = v3.m_2.X0(str3).toString();
                if (obj2.length() != 0 && !v3.m_2.P0(obj2, "http://", false) && !v3.m_2.P0(obj2, "https://", false) && !v3.m_2.P0(obj2, "baobab:", false) && !v3.m_2.P0(obj2, "data:", false) && !v3.m_2.P0(obj2, "blob:", false) && !v3.m_2.P0(obj2, "#", false) && !v3.m_2.P0(obj2, "mailto:", false) && !v3.m_2.P0(obj2, "javascript:", false)) {
                    if (v3.m_2.P0(obj2, "/", false)) {
                        obj2 = androidx.activity.n_2.p(str4, v3.m_2.a1(obj2, '/'));
                    } else {
                        String str5 = (String) payload;
                        Iterable N0 = v3.m_2.N0(str5, new char[]{'/'});
                        ArrayList arrayList = new ArrayList();
                        for (Object obj3 : N0) {
                            if (((String) obj3).length() > 0) {
                                arrayList.add(obj3);
                            }
                        }
                        // resolve "." and ".." segments of the relative path
                        kotlin.collections.ArrayDeque arrayDeque = new kotlin.collections.ArrayDeque(arrayList);
                        Iterator it = v3.m_2.N0(obj2, new char[]{'/'}).iterator();
                        while (it.hasNext()) {
                            String str6 = (String) it.next();
                            int hashCode = str6.hashCode();
                            if (hashCode != 0) {
                                if (hashCode != 46) {
                                    if (hashCode == 1472 && str6.equals("..")) {
                                        if (!arrayDeque.isEmpty()) {
                                            arrayDeque.removeLast();
                                        }
                                        continue;
                                    }
                                } else if (str6.equals(".")) {
                                    continue;
                                }
                            } else if (str6.equals("")) {
                                continue;
                            }
                            arrayDeque.addLast(str6);
                        }
                        obj2 = androidx.activity.n_2.p(str4, b3.n_2.x1(arrayDeque, "/", null, null, null, 62));
                    }
                }
                return str2 + "=\"" + obj2 + "\"";
        }
    }
}
