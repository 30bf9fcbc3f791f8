/*
 * Draws the hub, profile pages and chat screens into two containers, and drives voice recording,
 * audio playback, typing signals and read receipts. render picks the screen: an open profile
 * first, then an open chat, otherwise the hub of cards. openChat and the listeners lead into
 * renderChat, which rebuilds the whole chat from the store on every call. Navigation, recording
 * and playback state live in static fields, so every instance and listener shares one state. Each
 * redraw repoints the static view fields at the new views.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.nearby.NearMessaging;
import androidx.appcompat.app.AppCompatActivity;


import com.nordevex.baobab.MainActivity;

import kotlin.ResultKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.concurrent.ThreadsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import kotlin.Result.Failure;
import kotlin.Unit;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.CharsKt;
import kotlin.text.StringsKt;



import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class NearHubScreen {
    /**
     * This navigation state is shared by all instances. render shows the profile for profileKey
     * when it is set, else the chat for currentChatKey, else the hub. currentPeerName is the chat
     * title and falls back to "Ami" wherever it is read as null.
     */
    public static String currentChatKey;
    public static String currentPeerName;
    public static String profileKey;
    public static Uri pendingUri;
    /**
     * The message being answered. renderChat shows a reply bar while it is set, and a voice note
     * sent over Nearby or BLE clears it.
     */
    public static NearMessage replyTarget;
    /**
     * The conversation the search box belongs to. renderChat keeps searchQuery only while it
     * redraws this same key.
     */
    public static String openedChatKey;
    /**
     * A non-null recorder means a recording is running. renderChat then shows the stop glyph, the
     * record bar and the recording hint, and stopRecording clears all the record fields together.
     */
    public static MediaRecorder recorder;
    /**
     * mediaPlayer and playingKey change together. Both are set after start succeeds and both are
     * cleared on stop or failure. playingKey holds the message id whose play button reads as stop.
     */
    public static MediaPlayer mediaPlayer;
    public static String playingKey;
    public static File recordFile;
    public static String recordChatKey;
    public static String recordPeerName;
    /**
     * Wall-clock start of the recording, used for the timer text and the minimum length check.
     * stopRecording resets it to 0.
     */
    public static long recordStartMs;
    /**
     * stopRecording removes both runnables from mainHandler, so that removal only reaches them if
     * they were posted on mainHandler.
     */
    public static Runnable recordTick;
    public static Runnable stopRecordTask;
    /**
     * Volatile, so a write is seen by other threads at once. These views are repointed on each
     * chat redraw and set to null when the chat or the recording goes away, so readers must check
     * for null.
     */
    public static volatile WaveformView waveformView;
    public static TextView recordTimerView;
    public static volatile TextView typingView;
    public static Runnable pendingRunnable;
    public static final TypingIndicator companion = new TypingIndicator(null);
    /**
     * Presence per peer key. The hub's presence callback replaces it as a whole, and renderChat
     * reads it for the online or last-seen line.
     */
    public static Map presenceByKey = MapsKt.emptyMap();
    public static List peerSnapshot;
    /**
     * groups and peerSnapshot both start as the same empty list.
     */
    public static List<NearGroup> groups = NearHubScreen.peerSnapshot = CollectionsKt.emptyList();
    /**
     * User id to display name for group members. loadGroupMembers fills it and senderName reads
     * it; nothing in this class removes entries.
     */
    public static final LinkedHashMap memberNames = new LinkedHashMap();
    /**
     * Ids whose profile fetch has started, so loadGroupMembers never starts a second fetch for the
     * same id.
     */
    public static final LinkedHashSet pendingProfileIds = new LinkedHashSet();
    /**
     * Day keys from dayKey whose messages are hidden under their date header. They are ignored
     * while a search is active.
     */
    public static final LinkedHashSet collapsedDates = new LinkedHashSet();
    /**
     * Current in-chat search text. renderChat restores it into the search box and filters the list
     * with it.
     */
    public static String searchQuery = "";
    /**
     * mainHandler and uiHandler both post to the main thread. stopRecording cancels record
     * callbacks through the first, and render and renderChat cancel refreshTask through the
     * second.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One level per waveform bar. A redraw copies these into the new WaveformView, so the bars
     * survive a chat rebuild.
     */
    public static final float[] waveLevels;
    public static final LinkedHashMap mediaCache;
    public static final Handler uiHandler;
    public static final List reactionEmojis;
    public static final List<String> quickReactions;

    /**
     * The single pending chat refresh. renderChat cancels the old one before posting a new one,
     * and render cancels it when leaving the chat.
     */
    public static Runnable refreshTask;
    /**
     * Time of the last typing signal, set by sendTyping before it tries any transport.
     */
    public long lastTypingAt;
    /**
     * Last time render reconciled aliases, in epoch ms. It stays 0 until the first render.
     */
    public long lastSyncMs;
    /**
     * Conversation key of the last chat render. Comparing against it decides whether renderChat
     * should sync.
     */
    public String lastHubChat;
    public PeerStatusRunnable scanSession;

    public final AppCompatActivity activity;
    public final ScrollView hubScroll;
    public final LinearLayout hubContent;
    public final LinearLayout chatHost;
    public final NearStore store;
    public final Function0 onPickAvatar;
    public final Function0 onPickGallery;
    public final Function0 onPickChatMedia;
    public final Function0 onRequestScanPermissions;
    public final Function1 onRequestRecordAudio;
    public final Function0 onStopScan;
    public final Function0 isScanning;
    public final Function0 peers;
    public final Function0 statusText;
    public final Function0 onRefresh;

    /**
     * Colors and density are read once at construction, so a later density change is not picked up
     * by this instance.
     */
    public final int inkColor;
    public final int mutedColor;
    public final int accentColor;
    public final int surfaceColor;
    public final int backgroundColor;
    public final float density;

    /**
     * Incoming message ids this instance has already acknowledged. See the read-receipt step in
     * renderChat.
     */
    public final LinkedHashSet readIds;
    public final Handler handler;

    static {
        // 40 bars at a 0.08 floor. stopRecording resets to the same value, so the two must stay in
        // step.
        float[] levels = new float[40];
        for (int i = 0; i < 40; i++) {
            levels[i] = 0.08F;
        }
        waveLevels = levels;
        mediaCache = new LinkedHashMap();
        uiHandler = new Handler(Looper.getMainLooper());
        reactionEmojis = CollectionsKt.listOf(new String[]{"\uD83D\uDE00", "\uD83D\uDE02", "\uD83E\uDD79", "\uD83D\uDE0D", "\uD83E\uDD29", "\uD83D\uDE0E", "\uD83E\uDD17", "\uD83E\uDD14", "\uD83D\uDE05", "\uD83D\uDE22", "\uD83D\uDE2D", "\uD83D\uDE21", "\uD83E\uDD2F", "\uD83D\uDE34", "\uD83E\uDD1D", "\uD83D\uDC4F", "\uD83D\uDE4C", "\uD83D\uDD25", "\u2728", "\uD83D\uDCAF", "\u2764\uFE0F", "\uD83E\uDDE1", "\uD83D\uDC9B", "\uD83D\uDC9A", "\uD83D\uDC99", "\uD83D\uDC9C", "\uD83D\uDC4D", "\uD83D\uDC4E", "\uD83D\uDE4F", "\uD83D\uDCAA", "\uD83C\uDF89", "\uD83C\uDF33"});
        quickReactions = CollectionsKt.listOf(new String[]{"\u2764\uFE0F", "\uD83D\uDE02", "\uD83D\uDC4D", "\uD83D\uDD25", "\uD83D\uDE2E", "\uD83D\uDE22"});
    }

    /**
     * All callbacks are stored as given. render and renderChat show and hide the hub and chat
     * containers; they never recreate them.
     */
    public NearHubScreen(AppCompatActivity activity, ScrollView hubScroll, LinearLayout hubContent, LinearLayout chatHost, NearStore store, Function0 onPickAvatar, Function0 onPickGallery, Function0 onPickChatMedia, Function0 onRequestScanPermissions, Function1 onRequestRecordAudio, Function0 onStopScan, Function0 isScanning, Function0 peers, Function0 statusText, Function0 onRefresh) {
        this.activity = activity;
        this.hubScroll = hubScroll;
        this.hubContent = hubContent;
        this.chatHost = chatHost;
        this.store = store;
        this.onPickAvatar = onPickAvatar;
        this.onPickGallery = onPickGallery;
        this.onPickChatMedia = onPickChatMedia;
        this.onRequestScanPermissions = onRequestScanPermissions;
        this.onRequestRecordAudio = onRequestRecordAudio;
        this.onStopScan = onStopScan;
        this.isScanning = isScanning;
        this.peers = peers;
        this.statusText = statusText;
        this.onRefresh = onRefresh;
        this.inkColor = Color.parseColor("#1C2820");
        this.mutedColor = Color.parseColor("#5A6A5F");
        this.accentColor = Color.parseColor("#2F6B4F");
        this.surfaceColor = Color.parseColor("#F3F0E8");
        this.backgroundColor = Color.parseColor("#EFEAE2");
        // Multiply dp by density to get pixels. At density 2.0, 8 dp is 16 px.
        this.density = activity.getResources().getDisplayMetrics().density;
        this.readIds = new LinkedHashSet();
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Builds the avatar preview and its change button. The image is decoded in two passes: bounds
     * first, then a power-of-two sample so the longest side is at most 192 dp. At density 2 that
     * limit is 384 px, so a 4000×3000 file gets sample 16 (4000/16 = 250). If the file is not a
     * decodable image, the bitmap stays null.
     */
    public static final LinearLayout buildAvatarRow(NearHubScreen fragment, String avatarPath, Function0 onPick) {
        AppCompatActivity activity = fragment.activity;
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        float density = fragment.density;
        int dp8 = (int) (8 * density);
        row.setPadding(0, dp8, 0, dp8);
        ImageView preview = new ImageView(activity);
        // The preview is a 96 dp square, which is 192 px at density 2.
        int size = (int) (96 * density);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
        preview.setLayoutParams(lp);
        preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        GradientDrawable circle = new GradientDrawable();
        // The corner radius is cast to whole pixels first. setClipToOutline then clips the square
        // image to this rounded background.
        circle.setCornerRadius((int) (20 * density));
        circle.setColor(fragment.accentColor);
        preview.setBackground(circle);
        preview.setClipToOutline(true);
        // A null path, a missing file or a directory leaves the preview empty, with only its
        // rounded background.
        if (avatarPath != null && new File(avatarPath).isFile()) {
            // The decode limit is twice the 96 dp view side, and the view crops the result to fill
            // its square.
            final int maxPx = (int) (192 * density);
            final BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, only the size is read and no bitmap is allocated. A
            // file that cannot be decoded leaves non-positive bounds, so the second decode is
            // skipped.
            BitmapFactory.decodeFile(avatarPath, bounds);
            Bitmap bmp = null;
            if (bounds.outWidth > 0 && bounds.outHeight > 0) {
                final BitmapFactory.Options out = new BitmapFactory.Options();
                out.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, maxPx);
                bmp = BitmapFactory.decodeFile(avatarPath, out);
            }
            // A null bitmap clears any image and leaves only the rounded accent background.
            preview.setImageBitmap(bmp);
        }
        // Tapping the preview and tapping the button both run onPick.
        preview.setOnClickListener(new CallbackClickListener(onPick, 8));
        row.addView(preview);
        row.addView(fragment.button("Photo de profil", onPick));
        return row;
    }

    /** Power-of-two inSampleSize so the longest side is at most req (the avatar row and the chat images). */
    private static int sampleSize(int width, int height, int req) {
        int longest = Math.max(width, height);
        int sample = 1;
        if (req > 0) {
            // The sample doubles until the longest side fits, using integer division. For
            // 4000×3000 and req 720, the sides 4000, 2000 and 1000 exceed 720 but 500 does not, so
            // the sample is 8. A req of 0 or less keeps sample 1.
            while (longest / sample > req) {
                sample *= 2;
            }
        }
        return Math.max(sample, 1);
    }

    /**
     * Selectable monospace text, so it can be copied, padded 12 dp by 10 dp on a rounded tinted
     * box.
     */
    public static final TextView codeBlock(NearHubScreen fragment, String text) {
        TextView view = new TextView(fragment.activity);
        view.setText(text);
        view.setTextSize(12f);
        view.setTypeface(Typeface.MONOSPACE);
        view.setTextColor(fragment.inkColor);
        view.setTextIsSelectable(true);
        float density = fragment.density;
        int px = (int) (12 * density);
        int py = (int) (10 * density);
        view.setPadding(px, py, px, py);
        GradientDrawable bg = new GradientDrawable();
        // The corner radius reuses the 10 dp vertical padding.
        bg.setCornerRadius(py);
        bg.setColor(Color.parseColor("#E8EEE9"));
        view.setBackground(bg);
        return view;
    }

    /**
     * Like button, but filled with the accent color and light text. Both keep the text casing as
     * written.
     */
    public static final Button primaryButton(NearHubScreen fragment, String text, Function0 onClick) {
        Button b = new Button(fragment.activity);
        b.setText(text);
        b.setAllCaps(false);
        b.setBackgroundColor(fragment.accentColor);
        b.setTextColor(Color.parseColor("#F7F4EE"));
        b.setOnClickListener(new CallbackClickListener(onClick, 4));
        return b;
    }

    /**
     * Returns null for a null, blank or missing path, for unreadable metadata, or for a
     * non-numeric duration. Data-source errors are swallowed, and the retriever is always
     * released.
     */
    public static Long audioDurationMs(String path) {
        Long durationMs = null;
        if (path != null && !StringsKt.isBlank(path) && new File(path).isFile()) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                String raw = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                if (raw != null) {
                    // toLongOrNull returns null for text that is not a whole number, and that null
                    // becomes the result.
                    durationMs = kotlin.text.StringsKt.toLongOrNull(raw);
                }
            } catch (Exception ignored) {
            } finally {
                try {
                    retriever.release();
                } catch (Throwable th) {
                    // A failure in release is caught and dropped, so it cannot replace the result.
                    ResultKt.createFailure(th);
                }
            }
        }
        return durationMs;
    }

    /**
     * Locale.US keeps the key in ASCII digits. These keys are map keys, collapsedDates entries and
     * sort keys, and they follow the device time zone.
     */
    public static String dayKey(long timeMs) {
        // A fresh formatter per call shares no formatter state between callers.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(timeMs));
    }

    /**
     * Truncates to whole seconds and clamps negatives to 0. For example, 125000 ms gives "2:05"
     * and 59999 ms gives "0:59".
     */
    public static String formatDuration(long durationMs) {
        int seconds = Math.max(0, (int) (durationMs / 1000L));
        // Minutes are not folded into hours: 3725000 ms gives "62:05".
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * A stable color per name. The hash is h*33 + char with int wraparound. For "ab": 97, then
     * 97*33 + 98 = 3299, and 3299 % 7 = 2. An empty name maps to the first color.
     */
    public static int colorForName(String name) {
        int d = 7;
        int hash = 0;
        for (int i = 0; i < name.length(); i++) {
            hash = (hash * 33) + name.charAt(i);
        }
        final int[] t = new int[d];
        t[0] = Color.parseColor("#C45C64");
        t[1] = Color.parseColor("#C47A3A");
        t[2] = Color.parseColor("#6B7FD7");
        t[3] = Color.parseColor("#3D9B6A");
        t[4] = Color.parseColor("#2A9D8F");
        t[5] = Color.parseColor("#C45C9A");
        t[6] = Color.parseColor("#3A8EC7");
        // The hash uses only the characters, so the same name always gets the same one of the
        // seven colors, within and across runs.
        return t[Math.abs(hash) % 7];
    }

    /**
     * Builds one message row. It holds an optional avatar circle, then a bubble with the sender
     * name, forward and reply notes, a media control chosen by kind, the body, reaction counts and
     * a meta line of ticks, transport and time. Outgoing rows sit at the end side and incoming
     * rows at the start.
     */
    public final LinearLayout messageRow(NearMessage message, String conversationPeerName) {
        // A sender header is shown only in groups, meaning a non-blank groupId or a "group:" chat
        // key, and only for incoming messages.
        boolean noGroupId = message.groupId == null || StringsKt.isBlank(message.groupId);
        boolean showSenderHeader = !(noGroupId && !StringsKt.startsWith(message.peerId, "group:", false));
        LinearLayout row = new LinearLayout(this.activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(message.outgoing ? android.view.Gravity.END : android.view.Gravity.START);
        int dp3 = (int) (3 * this.density);
        int dp8 = (int) (8 * this.density);
        row.setPadding(0, dp3, 0, dp8);
        // -1 and -2 are LayoutParams.MATCH_PARENT and WRAP_CONTENT, so the row spans the width and
        // wraps its height.
        row.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        String author = senderName(message, conversationPeerName);
        String authorId = message.fromId;
        // The avatar is drawn only with the sender header, so outgoing rows and one-to-one rows
        // never have one.
        if (showSenderHeader && !message.outgoing) {
            TextView avatar = new TextView(this.activity);
            // The avatar letter is the first character of the sender name, uppercased with the
            // device locale. An empty name gives an empty circle.
            String name = kotlin.text.StringsKt.take(author, 1);
            Locale locale = Locale.getDefault();
            avatar.setText(name.toUpperCase(locale));
            avatar.setGravity(android.view.Gravity.CENTER);
            avatar.setTextSize(12f);
            avatar.setTextColor(Color.WHITE);
            avatar.setTypeface(null, Typeface.BOLD);
            GradientDrawable avBg = new GradientDrawable();
            avBg.setShape(GradientDrawable.OVAL);
            // Keyed by sender id when present, so a member keeps the same color after a rename.
            // The name header uses the same key, so the avatar and the name match.
            avBg.setColor(colorForName(authorId == null ? author : authorId));
            avatar.setBackground(avBg);
            // A 28 dp circle aligned to the bottom of the row, so it sits beside the bubble's last
            // line.
            int avSize = (int) (28 * this.density);
            LinearLayout.LayoutParams avLp = new LinearLayout.LayoutParams(avSize, avSize);
            avLp.gravity = android.view.Gravity.BOTTOM;
            avLp.setMarginEnd((int) (6 * this.density));
            avatar.setLayoutParams(avLp);
            row.addView(avatar);
        }
        LinearLayout bubble = new LinearLayout(this.activity);
        bubble.setOrientation(LinearLayout.VERTICAL);
        int spx10 = (int) (10 * this.density);
        int dp6 = (int) (6 * this.density);
        bubble.setPadding(spx10, dp6, spx10, dp6);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(dp8);
        // Outgoing and incoming bubbles differ here only in fill color.
        bg.setColor(message.outgoing ? Color.parseColor("#D9FDD3") : Color.WHITE);
        bubble.setBackground(bg);
        bubble.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        if (showSenderHeader && !message.outgoing) {
            TextView nameView = new TextView(this.activity);
            nameView.setText(author);
            nameView.setTextSize(12f);
            nameView.setTypeface(null, Typeface.BOLD);
            nameView.setTextColor(colorForName(authorId != null ? authorId : author));
            bubble.addView(nameView);
        }
        if (message.forwarded) {
            TextView forwarded = new TextView(this.activity);
            String via = message.forwardedFromName;
            // The original sender's name is appended only when the message records one.
            String viaPart = via != null ? " \u00B7 ".concat(via) : "";
            forwarded.setText("Transf\u00E9r\u00E9".concat(viaPart));
            forwarded.setTextSize(11f);
            forwarded.setTypeface(null, Typeface.ITALIC);
            forwarded.setTextColor(Color.parseColor("#667781"));
            bubble.addView(forwarded);
        }
        String replyBody = message.replyToText;
        if (replyBody != null && !StringsKt.isBlank(replyBody)) {
            TextView replyPreview = new TextView(this.activity);
            String replyAuthor = message.replyToName;
            // The quote shows its author on the first line and the quoted text on the second.
            if (replyAuthor == null) replyAuthor = "Message";
            replyPreview.setText(replyAuthor + "\n" + replyBody);
            replyPreview.setTextSize(12f);
            replyPreview.setTextColor(Color.parseColor("#075E54"));
            int py4 = (int) (4 * this.density);
            replyPreview.setPadding(dp8, py4, dp8, py4);
            GradientDrawable quoteBg = new GradientDrawable();
            quoteBg.setColor(Color.parseColor("#14000000"));
            quoteBg.setCornerRadius(dp6);
            replyPreview.setBackground(quoteBg);
            bubble.addView(replyPreview);
        }
        // kind must be non-null, because the switch below calls hashCode on it.
        String kind = message.kind;
        int inkColor = this.inkColor;
        String localPath = message.mediaLocalPath;
        String fileCaption = message.text;
        // String switch on hashCode. Each case re-checks equals because different strings can
        // share a hash. Kinds not listed here, such as "text", add no media control.
        switch (kind.hashCode()) {
            case 3143036:
                if (kind.equals("file")) {
                    Button open = new Button(this.activity);
                    // A missing file name falls back to "Fichier". The click listener receives the
                    // whole message.
                    String label = message.fileName;
                    if (label == null) {
                        label = "Fichier";
                    }
                    open.setText("\uD83D\uDCC4 ".concat(label));
                    open.setAllCaps(false);
                    open.setOnClickListener(new MediaClickListener(0, message, this));
                    bubble.addView(open);
                    break;
                }
                break;
            case 100313435:
                if (kind.equals("image")) {
                    // A missing or deleted local file shows a text placeholder instead of the
                    // image.
                    if (localPath != null && new File(localPath).isFile()) {
                        ImageView img = new ImageView(this.activity);
                        LinearLayout.LayoutParams imgLp = new LinearLayout.LayoutParams(-1, (int) (220 * this.density));
                        img.setLayoutParams(imgLp);
                        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // The decode limit is 720 dp although the view is 220 dp tall. At density
                        // 3, reqPx is 2160, so a 4032×3024 photo gets sample 2 and decodes at 2016
                        // px wide.
                        int reqPx = (int) (720 * this.density);
                        BitmapFactory.Options bounds = new BitmapFactory.Options();
                        bounds.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(localPath, bounds);
                        Bitmap decoded = null;
                        if (bounds.outWidth > 0 && bounds.outHeight > 0) {
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            opts.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, reqPx);
                            decoded = BitmapFactory.decodeFile(localPath, opts);
                        }
                        img.setImageBitmap(decoded);
                        img.setOnClickListener(new AttachmentClickListener(this, localPath, message, 0));
                        bubble.addView(img);
                        break;
                    } else {
                        TextView p = new TextView(this.activity);
                        p.setText("\uD83D\uDCF7 Photo");
                        p.setTextColor(inkColor);
                        bubble.addView(p);
                        break;
                    }
                }
                break;
            case 112202875:
                if (kind.equals("video")) {
                    // Without a local file, the video shows a placeholder and no play button.
                    if (localPath != null && new File(localPath).isFile()) {
                        Button play = new Button(this.activity);
                        play.setText("\u25B6 Lire la vid\u00E9o");
                        play.setAllCaps(false);
                        play.setOnClickListener(new AttachmentClickListener(this, localPath, message, 1));
                        bubble.addView(play);
                        break;
                    } else {
                        TextView p2 = new TextView(this.activity);
                        p2.setText("\uD83C\uDFAC Vid\u00E9o");
                        p2.setTextColor(inkColor);
                        bubble.addView(p2);
                        break;
                    }
                }
                break;
            case 93166550:
                if (kind.equals("audio")) {
                    String durLabel = null;
                    // The duration label comes from the first "m:ss" in the caption; for example,
                    // a caption ending in "· 1:05" gives "1:05". If there is none, it is read from
                    // the local file's metadata. If that also fails, the label is "Vocal".
                    Pattern pat = Pattern.compile("(\\d+:\\d{2})");
                    // The caption must be non-null, because Pattern.matcher rejects null.
                    Matcher m = pat.matcher(fileCaption);
                    java.util.regex.MatchResult mr = null;
                    // find(0) resets the matcher and searches from the start, so only the first
                    // match counts.
                    if (m.find(0)) {
                        mr = m.toMatchResult();
                    }
                    if (mr != null) durLabel = mr.group(1);
                    if (durLabel == null) {
                        Long ms = audioDurationMs(localPath);
                        // For example, a caption with no m:ss and a 65000 ms file give "1:05".
                        durLabel = ms != null ? formatDuration(ms.longValue()) : "Vocal";
                    }
                    Button play = new Button(this.activity);
                    // The button reads as stop while this message id is the one playing. The chat
                    // is redrawn after each toggle so the label stays current.
                    boolean isPlaying = Intrinsics.areEqual(playingKey, message.id);
                    // Only the prefix changes with the playing state. The duration label follows
                    // it in both cases.
                    play.setText((isPlaying ? "\u23F9 Arr\u00EAter \u00B7 " : "\uD83C\uDFA4 ").concat(durLabel));
                    play.setAllCaps(false);
                    play.setOnClickListener(new MediaClickListener(1, message, this));
                    bubble.addView(play);
                    break;
                }
                break;
        }
        // A body text is added for text messages, and for media whose caption is real text. Media
        // whose caption is blank or starts with one of these generated prefixes show no body. The
        // media control above already stands for them.
        if (!Intrinsics.areEqual(kind, "text") && (StringsKt.isBlank(fileCaption) || StringsKt.startsWith(fileCaption, "\uD83D\uDCF7", false) || StringsKt.startsWith(fileCaption, "\uD83C\uDFAC", false) || StringsKt.startsWith(fileCaption, "\uD83C\uDFA4", false) || StringsKt.startsWith(fileCaption, "\uD83D\uDCCE", false))) {
            if (Intrinsics.areEqual(kind, "text")) {
                TextView caption = new TextView(this.activity);
                caption.setText(fileCaption);
                caption.setTextColor(inkColor);
                caption.setTextSize(15f);
                bubble.addView(caption);
            }
        } else {
            TextView body = new TextView(this.activity);
            body.setText(fileCaption);
            body.setTextColor(inkColor);
            body.setTextSize(15f);
            body.setTextIsSelectable(true);
            bubble.addView(body);
        }
        // Reactions are a JSON array of objects carrying "emoji". Each distinct emoji is counted,
        // in first-seen order. Items that are not objects, or have a blank emoji, are skipped.
        // Malformed JSON yields no reaction bar at all.
        String reactJson = message.reactionsJson;
        String emojiFallback = "";
        String grouped;
        // A blank value or the literal "[]" skips parsing and leaves grouped empty.
        if (!StringsKt.isBlank(reactJson) && !Intrinsics.areEqual(reactJson, "[]")) {
            try {
                JSONArray arr = new JSONArray(reactJson);
                LinkedHashMap counts = new LinkedHashMap();
                int length = arr.length();
                for (int idx = 0; idx < length; idx = idx + 1) {
                    // optJSONObject gives null for items that are not objects, and optString gives
                    // "" for a missing emoji, so the blank check skips both.
                    JSONObject item = arr.optJSONObject(idx);
                    String emoji = item != null ? item.optString("emoji") : null;
                    if (emoji == null) emoji = emojiFallback;
                    if (!StringsKt.isBlank(emoji)) {
                        Integer num = (Integer) counts.get(emoji);
                        int current = num != null ? num : 0;
                        counts.put(emoji, current + 1);
                    }
                }
                Set entries = counts.entrySet();
                // Each entry prints as emoji, a space, then the count, and entries are joined by
                // two spaces. With [{"emoji":"A"},{"emoji":"B"},{"emoji":"A"}] the bar reads "A 2
                // B 1". A limit of -1 means no truncation.
                grouped = CollectionsKt.joinToString(entries, "  ", "", "", -1, "...", (Function1<Object, CharSequence>) e -> ((Map.Entry) e).getKey() + " " + ((Map.Entry) e).getValue());
            } catch (Exception exc) {
                grouped = emojiFallback;
            }
        } else {
            grouped = emojiFallback;
        }
        // When no emoji could be counted, the bar is left out rather than shown empty.
        if (!StringsKt.isBlank(grouped)) {
            TextView reactBar = new TextView(this.activity);
            reactBar.setText(grouped);
            reactBar.setTextSize(13f);
            int py2 = (int) (2 * this.density);
            reactBar.setPadding(dp6, py2, dp6, py2);
            reactBar.setTextColor(inkColor);
            GradientDrawable reactBg = new GradientDrawable();
            reactBg.setCornerRadius((int) (12 * this.density));
            reactBg.setColor(Color.WHITE);
            reactBg.setStroke((int) (1 * this.density), Color.parseColor("#D0D0D0"));
            reactBar.setBackground(reactBg);
            bubble.addView(reactBar);
        }
        // The time uses an HH:mm pattern in the default locale and time zone. The day is shown by
        // the date header above.
        String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(message.createdAt));
        String readByJson = message.readByJson;
        // A non-empty readBy JSON array means at least one other party has read the message. Blank
        // or malformed JSON counts as unread.
        String visibleJson = !StringsKt.isBlank(readByJson) ? readByJson : "[]";
        Object vOrFailure;
        try {
            vOrFailure = new JSONArray(visibleJson).length() > 0;
        } catch (Throwable th) {
            vOrFailure = ResultKt.createFailure(th);
        }
        // A parse failure becomes false, so a malformed receipt list never turns a message blue.
        boolean hasOthersVisible = (Boolean) (vOrFailure instanceof Failure ? Boolean.FALSE : vOrFailure);
        // Blue only when read, grey in every other case.
        int status;
        if (message.outgoing && hasOthersVisible) {
            status = Color.parseColor("#53BDEB");
        } else if (message.outgoing && message.delivered) {
            status = Color.parseColor("#667781");
        } else {
            status = Color.parseColor("#667781");
        }
        // Tick precedence for outgoing messages: read by someone, then delivered, then queued,
        // then undelivered over a proximity transport ("En transit"). Any other outgoing message
        // gets an ellipsis. Incoming messages always end up with an empty tick, which is left out
        // of the meta line.
        String ticks;
        resolveTicks: {
            if (message.outgoing && hasOthersVisible) {
                ticks = "\u2713\u2713";
            } else if (message.outgoing && message.delivered) {
                ticks = "\u2713";
            } else if (message.outgoing && message.pendingOnline) {
                ticks = "\u23F3 file";
            } else {
                if (message.outgoing && !message.delivered) {
                    Set proximity = SetsKt.setOf(new String[]{"ble", "near", "mesh", "radio"});
                    // message.transport must be non-null. It is lowercased here and again below.
                    String viaLc = message.channel.toLowerCase(Locale.getDefault());
                    // For example, an undelivered outgoing message on channel "BLE" lowercases to
                    // "ble" and reads "En transit".
                    if (proximity.contains(viaLc)) {
                        ticks = "En transit";
                        break resolveTicks;
                    }
                }
                ticks = "\u2026";
                if ((!message.outgoing || Intrinsics.areEqual(kind, "text") || message.delivered) && !message.outgoing) {
                    ticks = "";
                }
            }
        }
        String channel = message.channel;
        // message.channel must be non-null. It is lowercased before matching the fixed names
        // below.
        String viaLc = channel.toLowerCase(Locale.getDefault());
        String transport;
        // Transport label: "ble" shows as BLE, "mesh", "near" and "radio" all show as Near, and
        // any other value shows as Cloud.
        switch (viaLc) {
            case "ble":
                transport = "BLE";
                break;
            case "mesh":
                transport = "Near";
                break;
            case "near":
                transport = "Near";
                break;
            case "radio":
                transport = "Near";
                break;
            default:
                transport = "Cloud";
                break;
        }
        // Queued messages get " · file". Outgoing messages not yet delivered over a proximity
        // transport get " · mesh", for example "Near · mesh".
        if (message.pendingOnline) {
            transport = transport.concat(" \u00B7 file");
        } else if (message.outgoing && !message.delivered && !message.pendingOnline) {
            Set proximity = SetsKt.setOf(new String[]{"ble", "near", "mesh", "radio"});
            String viaLc2 = channel.toLowerCase(Locale.getDefault());
            if (proximity.contains(viaLc2)) transport = transport.concat(" \u00B7 mesh");
        }
        TextView meta = new TextView(this.activity);
        // The meta line joins ticks, transport and time with two spaces. A blank tick is dropped,
        // so an incoming cloud message reads like "Cloud  14:05".
        String[] parts = {!StringsKt.isBlank(ticks) ? ticks : null, transport, time};
        ArrayList visibleParts = new ArrayList();
        for (int pi = 0; pi < 3; pi = pi + 1) {
            String part = parts[pi];
            if (part != null) visibleParts.add(part);
        }
        meta.setText(CollectionsKt.joinToString(visibleParts, "  ", "", "", -1, "...", null));
        meta.setTextSize(11f);
        // Bold is used only for read outgoing messages, matching the blue color.
        meta.setTypeface(meta.getTypeface(), (message.outgoing && hasOthersVisible) ? Typeface.BOLD : Typeface.NORMAL);
        meta.setTextColor(status);
        meta.setGravity(android.view.Gravity.END);
        bubble.addView(meta);
        // Only the bubble reacts to a long press, not the row or the avatar.
        bubble.setOnLongClickListener(new MessageLongClickListener(this, message));
        row.addView(bubble);
        return row;
    }

    /**
     * The build callback fills the card before the card is returned.
     */
    public final LinearLayout card(Function1 build) {
        LinearLayout card = new LinearLayout(this.activity);
        card.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (14 * this.density);
        card.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius((int) (18 * this.density));
        bg.setColor(Color.WHITE);
        card.setBackground(bg);
        build.invoke(card);
        return card;
    }

    /**
     * Both minimum widths are zeroed so buttons with one glyph stay narrow instead of taking the
     * default button width.
     */
    public final Button buildTextButton(String text, Function0 onClick) {
        Button b = new Button(this.activity);
        b.setText(text);
        b.setAllCaps(false);
        b.setMinWidth(0);
        b.setMinimumWidth(0);
        int px = (int) (8 * this.density);
        int py = (int) (4 * this.density);
        b.setPadding(px, py, px, py);
        b.setOnClickListener(new CallbackClickListener(onClick, 6));
        return b;
    }

    /**
     * The day label reads today, yesterday, or a French long date with its weekday capitalized,
     * followed by the message count. Yesterday is computed with Calendar, so month and year
     * boundaries hold. If the key cannot be parsed, it is shown as is.
     */
    public final TextView dateHeader(String day, int count, boolean collapsed, ChatNetworkTask onToggle) {
        Object original = day;
        // today and yesterday are built with dayKey, so they compare equal to message keys made in
        // the same device time zone.
        String today = dayKey(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        String yesterday = dayKey(calendar.getTimeInMillis());
        formatDay: {
            if (Intrinsics.areEqual(day, today)) {
                day = "Aujourd\u2019hui";
            } else if (Intrinsics.areEqual(day, yesterday)) {
                day = "Hier";
            } else {
                Object result;
                try {
                    // The key is parsed with the same pattern and locale that dayKey writes, so
                    // every key dayKey produced parses back.
                    Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(day);
                    if (date == null) {
                        break formatDay;
                    }
                    String formatted = new SimpleDateFormat("EEEE d MMMM yyyy", Locale.FRENCH).format(date);
                    result = formatted;
                    if (formatted.length() > 0) {
                        // Capitalize the first letter of the French day name.
                        char first = formatted.charAt(0);
                        String head;
                        // Only a lowercase first letter is titlecased, and the rest of the string
                        // is kept as formatted.
                        if (Character.isLowerCase(first)) {
                            head = CharsKt.titlecase(first, Locale.FRENCH);
                        } else {
                            head = String.valueOf(first);
                        }
                        result = new StringBuilder().append((Object) head).append(formatted.substring(1)).toString();
                    }
                } catch (Throwable th) {
                    result = ResultKt.createFailure(th);
                }
                day = (String) (!(result instanceof Failure) ? result : original);
            }
        }
        // The arrow is one glyph when the day is collapsed and another when it is expanded.
        String arrow = collapsed ? "\u25B8" : "\u25BE";
        TextView view = new TextView(this.activity);
        // For example, five messages from yesterday give the arrow, then "Hier", then "·" and 5,
        // each separated by two spaces.
        view.setText(arrow + "  " + day + "  \u00B7  " + count);
        view.setTextSize(12f);
        view.setTypeface(view.getTypeface(), Typeface.BOLD);
        view.setTextColor(Color.parseColor("#54656F"));
        view.setGravity(android.view.Gravity.CENTER);
        int pad = (int) (10 * this.density);
        view.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius((int) (14 * this.density));
        bg.setColor(Color.parseColor("#E8EDEF"));
        view.setBackground(bg);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
        lp.gravity = android.view.Gravity.CENTER_HORIZONTAL;
        lp.topMargin = pad;
        lp.bottomMargin = (int) (8 * this.density);
        view.setLayoutParams(lp);
        // Tapping anywhere on the header runs onToggle.
        view.setOnClickListener(new CallbackClickListener(onToggle, 7));
        return view;
    }

    /**
     * Typing state goes out over every available path, not just one: a Nearby endpoint if
     * connected, a BLE address if known, and the cloud if a URL is set. Group chats send nothing.
     * lastTypingAt is updated even when no path is available.
     */
    public final void sendTyping(String toPeer, boolean typing) {
        try {
            // Group keys return before lastTypingAt is touched, so group chats never update it.
            if (StringsKt.startsWith(toPeer, "group:", false)) {
                return;
            }
            this.lastTypingAt = System.currentTimeMillis();
            // A host other than MainActivity skips both radio paths and can only use the cloud.
            MainActivity act = this.activity instanceof MainActivity ? (MainActivity) this.activity : null;
            if (act != null) {
                NearbyManager discovery = act.nearDiscovery;
                if (discovery != null) {
                    String addr = discovery.findEndpointId(toPeer);
                    if (addr != null) {
                        NearStore peerStore = discovery.store;
                        String remoteId = peerStore.resolvePeerId(toPeer);
                        // "to" carries the store's peer id for the key, falling back to the key
                        // itself when that is blank.
                        JSONObject payload = new JSONObject()
                            .put("t", "typing")
                            .put("from", peerStore.loadProfile().userId)
                            .put("to", StringsKt.isBlank(remoteId) ? toPeer : remoteId)
                            .put("on", typing);
                        // Nearby takes the JSONObject itself. The BLE path below sends the same
                        // fields as the UTF-8 bytes of its string.
                        discovery.sendPayload(addr, payload);
                    }
                }
            }
            if (act != null) {
                BleMeshManager ble = act.nearBle;
                if (ble != null) {
                    String addr = ble.addressFor(toPeer);
                    if (addr != null) {
                        NearStore peerStore = ble.store;
                        String remoteId = peerStore.resolvePeerId(toPeer);
                        String payload = new JSONObject()
                            .put("t", "typing")
                            .put("from", peerStore.loadProfile().userId)
                            .put("to", StringsKt.isBlank(remoteId) ? toPeer : remoteId)
                            .put("on", typing)
                            .toString();
                        byte[] bytes = payload.getBytes(kotlin.text.Charsets.UTF_8);
                        ble.write(bytes, addr);
                    }
                }
            }
            NearStore store = this.store;
            // Surrounding spaces and every trailing '/' are removed. A URL made only of spaces or
            // slashes becomes empty, which skips the cloud step.
            String base = StringsKt.trimEnd(StringsKt.trim(store.getApiUrl()).toString(), '/');
            String sharedPeerId = NameResolver.extractUuid(toPeer);
            // When extractUuid gives null, a key such as " Ab " becomes "ab".
            if (sharedPeerId == null) {
                // Locale.ROOT keeps the lowercasing independent of the device language.
                sharedPeerId = StringsKt.trim(toPeer).toString().toLowerCase(Locale.ROOT);
            }
            // A sharedPeerId with the group prefix is also skipped here, a second guard after the
            // early return.
            if (base.length() != 0 && !StringsKt.isBlank(sharedPeerId) && !StringsKt.startsWith(sharedPeerId, "group:", false)) {
                TypingIndicatorTask tTask = new TypingIndicatorTask(store, sharedPeerId, typing, base);
                // thread(true, false, null, null, -1, task) starts a non-daemon thread at once,
                // with no class loader, name or priority set. Nothing waits for it.
                ThreadsKt.thread(true, false, null, null, -1, tTask);
            }
        } catch (Throwable th) {
            // Rethrows unchecked, for example a JSONException from put.
            throw rethrow(th);
        }
    }

    /**
     * Muted 13 sp text with 2 dp above and 6 dp below, used for captions, hints and empty states
     * in the hub and the chat.
     */
    public final TextView label(String text) {
        TextView t = new TextView(this.activity);
        t.setText(text);
        t.setTextSize(13f);
        t.setTextColor(this.mutedColor);
        int dp2 = (int) (2 * this.density);
        int dp6 = (int) (6 * this.density);
        t.setPadding(0, dp2, 0, dp6);
        return t;
    }

    /**
     * The authority must equal the package name plus ".fileprovider" to match the provider
     * declaration. A path outside the provider's roots, or no app able to view the type, ends in
     * the toast below.
     */
    public final void openFile(String path, String mime) {
        Context ctx = this.activity;
        Object outcome;
        try {
            File file = new File(path);
            Uri uri = FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".fileprovider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The MIME type passed in decides which apps can handle the intent.
            intent.setDataAndType(uri, mime);
            // Lets the viewing app read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            ctx.startActivity(intent);
            outcome = Unit.INSTANCE;
        } catch (Throwable th) {
            outcome = ResultKt.createFailure(th);
        }
        // Any throwable, whether from FileProvider or startActivity, only produces the toast.
        if (outcome instanceof Failure) {
            toast("Impossible d\u2019ouvrir le fichier");
        }
    }

    /**
     * Tapping the clip already playing stops it. Otherwise any current player is stopped and
     * released first, each step in its own try so a failed stop still releases. Then the new clip
     * is prepared synchronously and started.
     */
    public final void toggleAudio(String mediaKey, String path, String peerId) {
        // The check compares keys, so tapping a second message while one plays switches clips in
        // one tap. mediaPlayer is static, so only one clip plays across all instances.
        if (Intrinsics.areEqual(playingKey, mediaKey)) {
            stopPlayback(peerId);
            return;
        }
        try {
            MediaPlayer mp = mediaPlayer;
            if (mp != null) {mp.stop();}
        } catch (Throwable th) {ResultKt.createFailure(th);}
        try {
            MediaPlayer mp = mediaPlayer;
            if (mp != null) {mp.release();}
        } catch (Throwable th) {ResultKt.createFailure(th);}
        // The field is cleared before the new player is made, so a failure below leaves no stale
        // reference.
        mediaPlayer = null;
        MediaPlayer created = null;
        try {
            MediaPlayer mp = created = new MediaPlayer();
            mp.setDataSource(path);
            mp.setOnCompletionListener(new PlaybackCompletionListener(this, mp, peerId));
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener. The posted runnable runs on the main thread.
            mp.setOnErrorListener((player, what, extra) -> { uiHandler.post(new PeerStatusRunnable(1, this, peerId)); return true; });
            // prepare blocks the calling thread until the local file is ready. A bad file throws
            // here and lands in the catch.
            mp.prepare();
            mp.start();
            // mediaPlayer and playingKey are set only after start succeeds. The redraw then swaps
            // the button labels.
            mediaPlayer = mp;
            playingKey = mediaKey;
            String previousPeerName = currentPeerName;
            // The redraw uses the peer id given to this call and the current title.
            openChat(peerId, previousPeerName == null ? "Ami" : previousPeerName, false);
        } catch (Exception exception) {
            String reason = exception.getMessage();
            // A null exception message is shown as "format".
            toast("Lecture impossible : ".concat(reason == null ? "format" : reason));
            // The old player was already released above, so after a failure nothing plays.
            if (created != null) {created.release();}
            playingKey = null;
            mediaPlayer = null;
        }
    }

    /**
     * Resets the profile view and opens a conversation. The key is resolved through the store,
     * then NameResolver, then used as given. When the resolved key differs, messages under the
     * given key are merged into it and currentChatKey follows the merge.
     */
    public final void openChat(String peerId, String name, boolean refresh) {
        // Clearing profileKey first means a later render also lands on this chat rather than on a
        // profile.
        profileKey = null;
        currentChatKey = peerId;
        currentPeerName = name;
        this.hubContent.removeAllViews();
        // Both containers are emptied before renderChat fills chatHost again.
        this.chatHost.removeAllViews();
        NearStore store = this.store;
        String canonicalKey = store.resolvePeerId(peerId);
        if (canonicalKey == null) {
            canonicalKey = NameResolver.extractUuid(peerId);
            if (canonicalKey == null) {
                canonicalKey = peerId;
            }
        }
        if (!Intrinsics.areEqual(canonicalKey, peerId)) {
            store.mergePeer(peerId, canonicalKey);
            currentChatKey = canonicalKey;
        }
        renderChat(canonicalKey, name, refresh);
    }

    /**
     * Screen priority: an open profile, then an open chat, then the hub. The store cleanup runs at
     * most once per 30 s. lastSyncMs starts at 0, so the first render always cleans.
     */
    public final void render() {
        long now = System.currentTimeMillis();
        // For example, renders 10 s apart reconcile only once, and the first render more than 30 s
        // after the last reconcile runs it again.
        if (now - this.lastSyncMs > 30_000L) {
            this.store.reconcileAliases();
            this.lastSyncMs = now;
        }
        this.hubContent.removeAllViews();
        this.hubContent.setBackgroundColor(this.surfaceColor);
        int pad20 = (int) (20 * this.density);
        this.hubContent.setPadding(pad20, pad20, pad20, pad20);
        this.chatHost.removeAllViews();
        // Cleared so typing updates stop targeting a view that has been removed, and the chat's
        // typing refresh stops asking.
        typingView = null;
        uiHandler.removeCallbacks(refreshTask);
        // Leaving the chat hides the chat container and shows the hub scroll. The chat branch
        // below swaps them back through renderChat.
        this.chatHost.setVisibility(View.GONE);
        this.hubScroll.setVisibility(View.VISIBLE);
        String profile = profileKey;
        // The page is mine when the key equals the user's own id. Only other users' pages get a
        // Chat button.
        if (profile != null) {
            NearStore store = this.store;
            boolean mine = Intrinsics.areEqual(profile, store.loadProfile().userId);
            LinearLayout header = new LinearLayout(this.activity);
            header.setOrientation(LinearLayout.HORIZONTAL);
            header.setGravity(android.view.Gravity.CENTER_VERTICAL);
            int dp4 = (int) (4 * this.density);
            int dp8 = (int) (8 * this.density);
            header.setPadding(dp4, dp8, dp4, dp8);
            header.setBackgroundColor(Color.WHITE);
            Button back = new Button(this.activity);
            back.setText("\u2190");
            back.setAllCaps(false);
            back.setOnClickListener(new ResetClickListener(this, 0));
            header.addView(back);
            TextView title = new TextView(this.activity);
            title.setText("Profil");
            title.setTextSize(18f);
            title.setTypeface(null, Typeface.BOLD);
            title.setTextColor(this.inkColor);
            title.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1f));
            header.addView(title);
            if (!mine) {
                Button chat = new Button(this.activity);
                chat.setText("Chat");
                chat.setAllCaps(false);
                chat.setOnClickListener(new PeerSelectListener(0, this, profile));
                header.addView(chat);
            }
            ViewGroup content = this.hubContent;
            content.addView(header);
            content.addView(label("Chargement du profil\u2026"));
            // The user's own profile card is shown at once from local data. The remote fetch fills
            // in afterwards.
            if (mine) {
                // The own card is built from the local profile fields, copied into a
                // PublicProfile.
                NearProfile me = store.loadProfile();
                PublicProfile my = new PublicProfile(me.userId, me.displayName, me.bio, me.avatarPath, me.galleryPaths);
                LinearLayout mineCard = this.card(new ProfileCardBuilder(this, my, true));
                this.hubContent.addView(mineCard);
            }
            NearMessaging.fetchProfile(store, profile, new ProfileLookupCallback(this, profile, mine));
            // Returning here keeps the chat and the hub from being drawn while a profile is open,
            // even when currentChatKey is set.
            return;
        }
        String chat = currentChatKey;
        if (chat != null) {
            // The chat key is resolved the same way as in openChat, so a stored alias is also
            // merged on the next render.
            String conversationKey = this.store.resolvePeerId(chat);
            if (conversationKey == null) {
                conversationKey = NameResolver.extractUuid(chat);
                if (conversationKey == null) {
                    conversationKey = chat;
                }
            }
            if (!Intrinsics.areEqual(conversationKey, chat)) {
                this.store.mergePeer(chat, conversationKey);
                currentChatKey = conversationKey;
            }
            // changed is true only when the conversation differs from the last one rendered. A
            // sync therefore runs once per opened conversation, not on every render.
            boolean changed = !Intrinsics.areEqual(this.lastHubChat, conversationKey);
            if (changed) {
                this.lastHubChat = conversationKey;
            }
            String name = currentPeerName;
            // changed is passed on as renderChat's freshConversation flag, which decides whether
            // it syncs.
            renderChat(conversationKey, name == null ? "Ami" : name, changed);
            return;
        }
        // Cleared on the hub, so reopening the same chat counts as changed and syncs again.
        this.lastHubChat = null;
        Context ctx = this.activity;
        NearStore store = this.store;
        NearProfile me = store.loadProfile();
        Object versionName;
        try {
            versionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (Throwable th) {
            versionName = ResultKt.createFailure(th);
        }
        // Any failure while looking up the version name shows "?".
        String version = (String) (versionName instanceof Failure ? "?" : versionName);
        TextView title = headline("Near", 28f);
        ViewGroup content = this.hubContent;
        content.addView(title);
        content.addView(label("Baobab " + version + " \u00B7 Nearby + BLE \u00B7 Cloud \u00B7 radar / joignable"));
        content.addView(spacer(10));
        Function1 ignoreResult = result -> Unit.INSTANCE;
        String base = StringsKt.trimEnd(StringsKt.trim(store.getApiUrl()).toString(), '/');
        if (base.length() != 0) {
            // Starts a background request to the cloud whose result is ignored. It runs only when
            // a URL is set.
            ApiRequestTask presenceTask = new ApiRequestTask(store, base, ignoreResult, 0);
            ThreadsKt.thread(true, false, null, null, -1, presenceTask);
        }
        ArrayList contacts = store.loadFriends();
        ArrayList presenceIds = new ArrayList(CollectionsKt.collectionSizeOrDefault(contacts, 10));
        for (NearFriend contact : (ArrayList<NearFriend>) contacts) {
            presenceIds.add(contact.userId);
        }
        // The presence callback replaces the whole map, so entries for removed contacts do not
        // linger.
        Function1 onPresence = map -> { presenceByKey = (Map) map; return Unit.INSTANCE; };
        String presenceBase = StringsKt.trimEnd(StringsKt.trim(store.getApiUrl()).toString(), '/');
        // Without a cloud URL or contacts the request is skipped, and onPresence is handed an empty map
        // directly.
        if (presenceBase.length() != 0 && !presenceIds.isEmpty()) {
            ApiTask presenceFetch = new ApiTask(presenceIds, presenceBase, onPresence, 0);
            ThreadsKt.thread(true, false, null, null, -1, presenceFetch);
        } else {
            onPresence.invoke(MapsKt.emptyMap());
        }
        // The contact list is loaded again for the status fetch. Its ids match the presence ids
        // above.
        ArrayList storyContacts = store.loadFriends();
        ArrayList storyContactIds = new ArrayList(CollectionsKt.collectionSizeOrDefault(storyContacts, 10));
        for (NearFriend contact : (ArrayList<NearFriend>) storyContacts) {
            storyContactIds.add(contact.userId);
        }
        // Both fetches hand their results to CardBuilder instances. The cards below are added now,
        // in a fixed order, separated by 12 dp spacers and followed by a 24 dp one.
        NearMessaging.fetchStatuses(store, storyContactIds, new CardBuilder(this, 3));
        NearMessaging.fetchGroups(store, new CardBuilder(this, 4));
        content.addView(this.card(new CardBuilder(this, 7)));
        content.addView(spacer(12));
        content.addView(this.card(new ScreenBuilder(this, 4, me)));
        content.addView(spacer(12));
        content.addView(this.card(new CardBuilder(this, 9)));
        content.addView(spacer(12));
        content.addView(this.card(new CardBuilder(this, 10)));
        content.addView(spacer(12));
        content.addView(this.card(new CardBuilder(this, 0)));
        content.addView(spacer(12));
        content.addView(this.card(new CardBuilder(this, 2)));
        content.addView(spacer(24));
    }

    /**
     * Rebuilds the whole chat for peerId: header, status line, typing line, search box,
     * day-grouped messages, a compose area with optional reply and record bars, and a transport
     * hint. It then sends read receipts for new incoming messages, and starts a sync only when
     * freshConversation is true. Any throwable, checked or not, is rethrown unchecked.
     */
    public final void renderChat(String peerId, String name, boolean freshConversation) {
        try {
            this.store.markPeerRead(peerId);
            AppCompatActivity ctx = this.activity;
            // Cancels the notifications with ids 7101 and 7102 whenever any chat is drawn.
            androidx.core.app.NotificationManagerCompat.from(ctx).cancel(7101);
            androidx.core.app.NotificationManagerCompat.from(ctx).cancel(7102);
            // The search query survives only while the same conversation is redrawn. Opening a
            // different conversation clears it.
            boolean openedConversation = Intrinsics.areEqual(openedChatKey, peerId);
            String statusText = "";
            if (!openedConversation) {
                searchQuery = "";
                openedChatKey = peerId;
            }
            // The hub scroll and the chat container swap visibility, and render swaps them back.
            this.hubScroll.setVisibility(View.GONE);
            this.chatHost.setVisibility(View.VISIBLE);
            this.chatHost.removeAllViews();
            this.chatHost.setBackgroundColor(this.backgroundColor);
            if (StringsKt.startsWith(peerId, "group:", false)) {
                // Group members are loaded before the rows are built, so senderName can use
                // memberNames for this group.
                loadGroupMembers(peerId);
            }
            LinearLayout header = new LinearLayout(this.activity);
            header.setOrientation(LinearLayout.HORIZONTAL);
            header.setGravity(android.view.Gravity.CENTER_VERTICAL);
            int pad4 = (int) (4 * this.density);
            int pad8 = (int) (8 * this.density);
            header.setPadding(pad4, pad8, pad4, pad8);
            header.setBackgroundColor(Color.WHITE);
            Button back = new Button(this.activity);
            back.setText("\u2190");
            back.setAllCaps(false);
            back.setOnClickListener(new ResetClickListener(this, 1));
            header.addView(back);
            TextView title = new TextView(this.activity);
            title.setText(name);
            title.setTextSize(18f);
            title.setTypeface(null, Typeface.BOLD);
            title.setTextColor(this.inkColor);
            title.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1f));
            int dp8 = (int) (8 * this.density);
            title.setPadding(dp8, 0, 0, 0);
            title.setOnClickListener(new PeerSelectListener(1, this, peerId));
            header.addView(title);
            if (!StringsKt.startsWith(peerId, "group:", false)) {
                Button profile = new Button(this.activity);
                profile.setText("Profil");
                profile.setAllCaps(false);
                profile.setOnClickListener(new PeerSelectListener(2, this, peerId));
                header.addView(profile);
            }
            Button reload = new Button(this.activity);
            reload.setText("\u21BB");
            reload.setAllCaps(false);
            reload.setOnClickListener(new PeerClickListener(this, peerId, name, 0));
            header.addView(reload);
            this.chatHost.addView(header);
            // Presence is looked up by this resolved key, so a status only shows when the presence
            // map uses the same key.
            NearPresence presence = (NearPresence) presenceByKey.get(peerId);
            NearGroup group = null;
            if (StringsKt.startsWith(peerId, "group:", false)) {
                String groupId = StringsKt.removePrefix(peerId, "group:");
                for (Object candidate : groups) {
                    if (Intrinsics.areEqual(((NearGroup) candidate).id, groupId)) {
                        group = (NearGroup) candidate;
                        break;
                    }
                }
            }
            // Status precedence: member count for a known group, then "Groupe" while the group is
            // not yet loaded, then online, then last-seen time. If none applies, no status line is
            // shown.
            if (group != null) {
                statusText = group.memberIds.size() + " membres";
            } else if (StringsKt.startsWith(peerId, "group:", false)) {
                statusText = "Groupe";
            } else if (presence != null && presence.online) {
                statusText = "En ligne";
            } else if (presence != null && presence.lastSeen > 0L) {
                // Reached only when lastSeen is above 0. A lastSeen of 0 or less counts as unknown
                // and shows no line.
                statusText = "Vu " + (new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(presence.lastSeen)));
            }
            if (!StringsKt.isBlank(statusText)) {
                TextView status = label(statusText);
                int spx12 = (int) (12 * this.density);
                int pyv = (int) (4 * this.density);
                status.setPadding(spx12, pyv, spx12, pyv);
                this.chatHost.addView(status);
            }
            TextView typing = new TextView(this.activity);
            typing.setTextSize(13f);
            typing.setTextColor(Color.parseColor("#667781"));
            int spx14 = (int) (14 * this.density);
            int dp6b = (int) (6 * this.density);
            typing.setPadding(spx14, (int) (2 * this.density), spx14, dp6b);
            // The typing line starts as GONE and takes no space until shown.
            typing.setVisibility(View.GONE);
            typing.setTypeface(typing.getTypeface(), Typeface.ITALIC);
            // typingView now points at this new line, so typing updates reach the chat on screen.
            typingView = typing;
            this.chatHost.addView(typing);
            TypingIndicator.showTyping(this.store, peerId);
            // Any earlier delayed refresh is cancelled before scheduling, so at most one is
            // pending. Group chats get none.
            Runnable pending = refreshTask;
            if (pending != null) {
                uiHandler.removeCallbacks(pending);
            }
            if (!StringsKt.startsWith(peerId, "group:", false)) {
                refreshTask = new ChatTypingPoll(this, peerId);
                // ChatTypingPoll runs 1.2 s after the chat is drawn, on the main thread.
                uiHandler.postDelayed(refreshTask, 1200L);
            }
            LinearLayout searchRow = new LinearLayout(this.activity);
            searchRow.setOrientation(LinearLayout.HORIZONTAL);
            searchRow.setGravity(android.view.Gravity.CENTER_VERTICAL);
            int spx10 = (int) (10 * this.density);
            int dp6 = (int) (6 * this.density);
            int dp4 = (int) (4 * this.density);
            searchRow.setPadding(spx10, dp4, spx10, dp6);
            searchRow.setBackgroundColor(Color.WHITE);
            EditText search = new EditText(this.activity);
            search.setHint("Rechercher dans la conversation\u2026");
            search.setText(searchQuery);
            search.setSelection(searchQuery.length());
            search.setSingleLine();
            search.setTextSize(14f);
            LinearLayout.LayoutParams searchLp = new LinearLayout.LayoutParams(0, -2, 1f);
            search.setLayoutParams(searchLp);
            search.addTextChangedListener(new ChatSearchWatcher(this, peerId, name));
            searchRow.addView(search);
            if (!StringsKt.isBlank(searchQuery)) {
                Button clear = new Button(this.activity);
                clear.setText("\u00D7");
                clear.setAllCaps(false);
                clear.setOnClickListener(new PeerClickListener(this, peerId, name, 1));
                searchRow.addView(clear);
            }
            this.chatHost.addView(searchRow);
            if (!StringsKt.isBlank(searchQuery)) {
                // Focus is requested after layout and the caret is moved to the end, so typing in
                // the search box carries on after each redraw.
                search.post(() -> { search.requestFocus(); search.setSelection(search.getText().length()); });
            }
            LinearLayout list = new LinearLayout(this.activity);
            list.setOrientation(LinearLayout.VERTICAL);
            int spx12 = (int) (12 * this.density);
            int py8 = (int) (8 * this.density);
            list.setPadding(spx12, py8, spx12, py8);
            list.setBackgroundColor(this.backgroundColor);
            // The unfiltered list is kept for choosing the empty-state text and for the read
            // receipts.
            List allMsgs = this.store.messagesFor(peerId);
            // The query is trimmed and lowercased. Matching is case-insensitive over text, file
            // name and sender name. msg.text must be non-null.
            String query = StringsKt.trim(searchQuery).toString().toLowerCase(Locale.getDefault());
            List filtered;
            // An empty or whitespace-only query shows every message.
            if (query.length() == 0) {
                filtered = allMsgs;
            } else {
                ArrayList matches = new ArrayList();
                filtered = matches;
                for (Object candidate : allMsgs) {
                    NearMessage msg = (NearMessage) candidate;
                    boolean hit = StringsKt.contains(msg.text.toLowerCase(Locale.getDefault()), query, false)
                            || (msg.fileName != null && StringsKt.contains(msg.fileName.toLowerCase(Locale.getDefault()), query, false))
                            || (msg.fromName != null && StringsKt.contains(msg.fromName.toLowerCase(Locale.getDefault()), query, false));
                    if (hit) {
                        matches.add(candidate);
                    }
                }
            }
            if (filtered.isEmpty()) {
                // An empty chat and a search with no hits get different texts. The second quotes
                // the raw, untrimmed query.
                list.addView(label(allMsgs.isEmpty()
                        ? "Aucun message \u2014 texte, photo ou vocal. Proximit\u00e9 d\u2019abord, sinon file Internet."
                        : "Aucun r\u00e9sultat pour \u00AB " + searchQuery + " \u00BB"));
            } else {
                // Messages are grouped by day key, keeping store order within each day. Days are
                // sorted as strings. That order is chronological because the keys are zero-padded
                // year-month-day.
                LinkedHashMap byDay = new LinkedHashMap();
                for (Object item : filtered) {
                    String date = dayKey(((NearMessage) item).createdAt);
                    Object listForDate = byDay.get(date);
                    if (listForDate == null) {
                        listForDate = new ArrayList();
                        byDay.put(date, listForDate);
                    }
                    ((List) listForDate).add(item);
                }
                Collection dates = byDay.keySet();
                List sortedDates;
                // With one key or none there is nothing to sort.
                if (dates.size() <= 1) {
                    sortedDates = CollectionsKt.toList(dates);
                } else {
                    // Day keys are Strings, which are Comparable, so the array sorts in natural
                    // order.
                    Object[] array = dates.toArray(new Comparable[0]);
                    Comparable[] comparables = (Comparable[]) array;
                    if (comparables.length > 1) {
                        Arrays.sort(comparables);
                    }
                    sortedDates = ArraysKt.asList(array);
                }
                for (String date : (List<String>) sortedDates) {
                    List dayMessages = (List) byDay.get(date);
                    if (dayMessages == null) {
                        dayMessages = CollectionsKt.emptyList();
                    }
                    // Collapsing is ignored while a search is active, so every hit stays visible.
                    boolean collapsed = collapsedDates.contains(date) && query.length() == 0;
                    // The count is the day's messages after the search filter, even when the day
                    // is collapsed.
                    list.addView(this.dateHeader(date, dayMessages.size(), collapsed, new ChatNetworkTask(this, date, peerId, name, 4)));
                    if (!collapsed) {
                        for (Object msg : dayMessages) {
                            list.addView(this.messageRow((NearMessage) msg, name));
                        }
                    }
                }
            }
            ScrollView sv = new ScrollView(this.activity);
            // Zero height with weight 1 lets the message list take whatever space the header and
            // compose area leave.
            sv.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 1f));
            // fillViewport stretches a short list to the full scroll height, so the background
            // fills the space.
            sv.setFillViewport(true);
            sv.setBackgroundColor(this.backgroundColor);
            sv.addView(list);
            this.chatHost.addView(sv);
            // The compose area stacks, top to bottom: the reply bar, the input row, the record bar
            // and the transport hint.
            LinearLayout composeRoot = new LinearLayout(this.activity);
            composeRoot.setOrientation(LinearLayout.VERTICAL);
            composeRoot.setBackgroundColor(Color.WHITE);
            // A 10 dp elevation draws the compose area above the list.
            composeRoot.setElevation(this.density * 10f);
            // The reply bar previews at most the first 80 characters of the quoted text.
            NearMessage reply = replyTarget;
            if (reply != null) {
                LinearLayout bar = new LinearLayout(this.activity);
                bar.setOrientation(LinearLayout.HORIZONTAL);
                bar.setGravity(android.view.Gravity.CENTER_VERTICAL);
                int px10 = (int) (10 * this.density);
                int py8b = (int) (8 * this.density);
                int px6 = (int) (6 * this.density);
                bar.setPadding(px10, py8b, px6, py8b);
                bar.setBackgroundColor(Color.parseColor("#F0F2F5"));
                TextView label = new TextView(this.activity);
                String who = reply.fromName;
                if (who == null) who = "Message";
                label.setText("\u21A9 " + who + "\n" + kotlin.text.StringsKt.take(reply.text, 80));
                label.setTextColor(Color.parseColor("#075E54"));
                label.setTextSize(12f);
                // At most two lines are shown: the author line and one line of the quote.
                label.setMaxLines(2);
                label.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1f));
                bar.addView(label);
                Button cancel = new Button(this.activity);
                cancel.setText("\u00D7");
                cancel.setAllCaps(false);
                cancel.setOnClickListener(new PeerClickListener(this, peerId, name, 2));
                bar.addView(cancel);
                composeRoot.addView(bar);
            }
            LinearLayout compose = new LinearLayout(this.activity);
            compose.setOrientation(LinearLayout.HORIZONTAL);
            compose.setGravity(android.view.Gravity.CENTER_VERTICAL);
            int padV = (int) (10 * this.density);
            int dp6a = (int) (6 * this.density);
            int dp12 = (int) (12 * this.density);
            compose.setPadding(dp6a, padV, dp6a, dp12);
            compose.setBackgroundColor(Color.WHITE);
            compose.setElevation(this.density * 10f);
            EditText input = new EditText(this.activity);
            input.setHint("Message\u2026");
            input.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1f));
            // Up to four lines are shown. Longer text scrolls inside the field.
            input.setMaxLines(4);
            input.setMinHeight((int) (48 * this.density));
            input.setFocusable(true);
            input.setFocusableInTouchMode(true);
            // Text input that capitalizes sentence starts and accepts several lines.
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
            input.addTextChangedListener(new TypingTextWatcher(this, peerId));
            compose.addView(buildTextButton("+", new ChatActionTask(this, 0)));
            // The record button shows one glyph while recording and another otherwise. Both states
            // run the same VoiceRecordTask.
            compose.addView(buildTextButton(recorder != null ? "\u25A0" : "\uD83C\uDFA4", new VoiceRecordTask(this, peerId, name, 0)));
            compose.addView(buildTextButton("\u263A", new SettingsAction(this, input, 0)));
            compose.addView(input);
            Button send = new Button(this.activity);
            send.setText("Envoyer");
            send.setAllCaps(false);
            send.setOnClickListener(new SendMessageClickListener(input, this, peerId, name));
            compose.addView(send);
            composeRoot.addView(compose);

            // While recording, the new waveform is seeded from waveLevels so a redraw keeps the
            // current bars. The static view fields are repointed at the new views. The timer shows
            // time elapsed since recordStartMs.
            if (recorder != null) {
                LinearLayout recordBar = new LinearLayout(this.activity);
                recordBar.setOrientation(LinearLayout.HORIZONTAL);
                recordBar.setGravity(android.view.Gravity.CENTER_VERTICAL);
                int pr = (int) (12 * this.density);
                int pv = (int) (4 * this.density);
                recordBar.setPadding(pr, pv, pr, (int) (8 * this.density));
                recordBar.setBackgroundColor(Color.WHITE);
                WaveformView wave = new WaveformView(this.activity);
                // The waveform takes the remaining width with weight 1 at a fixed 40 dp height,
                // and the timer follows it.
                wave.setLayoutParams(new LinearLayout.LayoutParams(0, (int) (40 * this.density), 1f));
                waveformView = wave;
                float[] levels = waveLevels;
                float[] targetBars = wave.barHeights;
                // Copies only the overlap, so arrays of different lengths cannot overflow.
                System.arraycopy(levels, 0, targetBars, 0, Math.min(targetBars.length, levels.length));
                wave.invalidate();
                TextView timerTxt = new TextView(this.activity);
                // The timer is recomputed from recordStartMs on every redraw, so a rebuild shows
                // the real elapsed time.
                timerTxt.setText(formatDuration(System.currentTimeMillis() - recordStartMs));
                timerTxt.setTextColor(Color.parseColor("#C62828"));
                timerTxt.setTextSize(13f);
                timerTxt.setTypeface(Typeface.MONOSPACE);
                timerTxt.setPadding((int) (8 * this.density), 0, 0, 0);
                recordTimerView = timerTxt;
                recordBar.addView(wave);
                recordBar.addView(timerTxt);
                composeRoot.addView(recordBar);
            } else {
                waveformView = null;
                recordTimerView = null;
            }
            String hint;
            if (recorder != null) {
                hint = "Enregistrement\u2026 \u25A0 pour envoyer (max 60 s)";
            } else {
                MainActivity main = this.activity instanceof MainActivity ? (MainActivity) this.activity : null;
                NearbyManager discovery;
                // Hint precedence: recording, then an active Nearby endpoint for this peer, then
                // BLE scanning, then the internet fallback.
                if (main != null && (discovery = main.nearDiscovery) != null && discovery.findEndpointId(peerId) != null) {
                    hint = "Lien radio actif \u00B7 Nearby. Appui long : r\u00E9agir, r\u00E9pondre, transf\u00E9rer";
                } else {
                    MainActivity bleMain = this.activity instanceof MainActivity ? (MainActivity) this.activity : null;
                    BleMeshManager bleManager;
                    hint = bleMain != null && (bleManager = bleMain.nearBle) != null && bleManager.scanning
                            ? "Scan BLE actif. Appui long : r\u00E9agir, r\u00E9pondre, transf\u00E9rer"
                            : "Internet si vous n\u2019\u00EAtes pas \u00E0 proximit\u00E9. Appui long : r\u00E9agir, r\u00E9pondre, transf\u00E9rer";
                }
            }
            TextView transportHint = this.label(hint);
            transportHint.setPadding((int) (12 * this.density), 0, (int) (12 * this.density), (int) (8 * this.density));
            transportHint.setBackgroundColor(Color.WHITE);
            composeRoot.addView(transportHint);
            this.chatHost.addView(composeRoot);
            // The search box's posted focus request runs later, so it wins over this one while a
            // query is set.
            input.requestFocus();
            // Posted so the scroll runs after layout, once the list has its final height.
            sv.post(() -> sv.fullScroll(View.FOCUS_DOWN));
            // Read receipts cover every incoming message of the conversation, not just the ones
            // matching the search.
            ArrayList incomingList = new ArrayList();
            for (Object candidate : allMsgs) {
                if (!((NearMessage) candidate).outgoing) {
                    incomingList.add(candidate);
                }
            }
            ArrayList incomingIds = new ArrayList(CollectionsKt.collectionSizeOrDefault(incomingList, 10));
            for (NearMessage incoming : (ArrayList<NearMessage>) incomingList) {
                incomingIds.add(incoming.id);
            }
            // Read receipts go out only for incoming ids this instance has not acknowledged yet.
            // The ids are added to readIds before sending, so later re-renders never resend them,
            // even if a send fails. readIds lives in memory and only grows.
            ArrayList toAck = new ArrayList();
            for (Object id : incomingIds) {
                if (!this.readIds.contains((String) id)) {
                    toAck.add(id);
                }
            }
            if (!toAck.isEmpty()) {
                this.readIds.addAll(toAck);
                NearStore store = this.store;
                String s = StringsKt.trimEnd(StringsKt.trim(store.getApiUrl()).toString(), '/');
                // The cloud acknowledgement is sent only when a cloud URL is configured.
                if (s.length() != 0 && !toAck.isEmpty()) {
                    // The acknowledgement runs on a background thread, with the store, the ids and
                    // the base URL.
                    ApiTask ackTask = new ApiTask(store, toAck, s);
                    ThreadsKt.thread(true, false, null, null, -1, ackTask);
                }
                AppCompatActivity appContext = this.activity;
                MainActivity mainActivity = appContext instanceof MainActivity ? (MainActivity) appContext : null;
                if (mainActivity != null) {
                    BleMeshManager ble = mainActivity.nearBle;
                    if (ble != null && !toAck.isEmpty()) {
                        // The BLE address is looked up once for the whole batch of ids.
                        String addr = ble.addressFor(peerId);
                        // Over BLE, at most the first 40 ids are acknowledged, with one write per
                        // id.
                        for (String id : (List<String>) CollectionsKt.take(toAck, 40)) {
                            // Each read packet carries "t":"read", the message id and the user's
                            // own id as "from".
                            String ins = new JSONObject().put("t", "read").put("id", id).put("from", ble.store.loadProfile().userId).toString();
                            Charset charset = StandardCharsets.UTF_8;
                            byte[] bytes = ins.getBytes(charset);
                            ble.write(bytes, addr);
                        }
                    }
                }
            }
            // A full sync runs only when the conversation is newly opened, not on every redraw.
            if (freshConversation) {
                NearMessaging.syncMessages(this.activity, this.store, false, new ChatActionTask(this, peerId, name, 0));
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Fills memberNames for a group. Sources are the user's own profile and sender names seen on
     * messages, where later messages overwrite earlier ones. Members come from the cached group
     * or, failing that, from the distinct message senders.
     */
    public final void loadGroupMembers(String groupKey) {
        // groupKey keeps the "group:" prefix for store lookups. conversationKey drops it so it
        // matches group ids.
        String conversationKey = StringsKt.removePrefix(groupKey, "group:");
        NearStore store = this.store;
        NearProfile me = store.loadProfile();
        Map map = memberNames;
        String myId = me.userId;
        // The user's own entry is written first, so a message name for the same id overwrites it.
        map.put(myId, me.displayName);
        for (NearMessage next : (List<NearMessage>) store.messagesFor(groupKey)) {
            String fromId = next.fromId;
            if (fromId == null) {
                continue;
            }
            String fromName = next.fromName;
            // Messages without a sender id, or with a blank sender name, add nothing.
            if (fromName == null || StringsKt.isBlank(fromName)) {
                continue;
            }
            map.put(fromId, fromName);
        }
        NearGroup cached = null;
        for (Object next : groups) {
            if (Intrinsics.areEqual(((NearGroup) next).id, conversationKey)) {
                cached = (NearGroup) next;
                break;
            }
        }
        List memberIds;
        // A cached group with a null member list is treated the same as no cache.
        if (cached == null || (memberIds = cached.memberIds) == null) {
            ArrayList senders = new ArrayList();
            for (NearMessage msg : (Iterable<NearMessage>) store.messagesFor(groupKey)) {
                String r = msg.fromId;
                if (r != null) {
                    senders.add(r);
                }
            }
            // distinct keeps the first-seen order.
            memberIds = CollectionsKt.distinct(senders);
        }
        // Each unknown member is resolved from contacts when possible. Otherwise a profile fetch
        // is started, at most once per id, because pendingProfileIds is never cleared here.
        for (String id : (List<String>) memberIds) {
            // The user's own id, ids already named, and ids with a fetch already started are all
            // skipped.
            if (!Intrinsics.areEqual(id, myId) && !map.containsKey(id)) {
                Set pending = pendingProfileIds;
                if (pending.contains(id)) {
                    continue;
                }
                NearFriend c = null;
                for (Object next : store.loadFriends()) {
                    if (Intrinsics.areEqual(((NearFriend) next).userId, id)) {
                        c = (NearFriend) next;
                        break;
                    }
                }
                String name = c != null ? c.displayName : null;
                if (name != null && !StringsKt.isBlank(name)) {
                    map.put(id, name);
                } else {
                    pending.add(id);
                    // The fetch callback receives the member id, the group key and the cached
                    // group, which may be null.
                    NearMessaging.fetchProfile(store, id, new AttachmentSendAction(this, id, groupKey, cached));
                }
            }
        }
        // If the group is not cached yet, the group list is fetched.
        if (cached == null) {
            NearMessaging.fetchGroups(store, new ChatActionTask(this, groupKey, conversationKey, 1));
        }
    }

    /**
     * Plain button with the text casing kept as written. The click runs onClick through
     * CallbackClickListener kind 5.
     */
    public final Button button(String text, Function0 onClick) {
        Button b = new Button(this.activity);
        b.setText(text);
        b.setAllCaps(false);
        b.setOnClickListener(new CallbackClickListener(onClick, 5));
        return b;
    }

    /**
     * Fallback order: stored sender name, then the user's own name for outgoing messages, then a
     * remembered member name, then a contact name, then "Membre". Without a sender id, group
     * messages show "Membre" and one-to-one messages show the conversation title, or "Membre" when
     * that is blank.
     */
    public final String senderName(NearMessage message, String conversationPeerName) {
        String storedName = message.fromName;
        boolean noStoredName = storedName == null || StringsKt.isBlank(storedName);
        if (!noStoredName) {
            return storedName;
        }
        NearStore store = this.store;
        // Outgoing messages use the user's current display name, even if the name changed after
        // sending.
        if (message.outgoing) {
            return store.loadProfile().displayName;
        }
        String authorId = message.fromId;
        boolean noAuthorId = authorId == null || StringsKt.isBlank(authorId);
        if (!noAuthorId) {
            String remembered = (String) memberNames.get(authorId);
            if (remembered != null && !StringsKt.isBlank(remembered)) {
                return remembered;
            }
            NearFriend found = null;
            for (Object contact : store.loadFriends()) {
                if (Intrinsics.areEqual(((NearFriend) contact).userId, authorId)) {
                    found = (NearFriend) contact;
                    break;
                }
            }
            // A contact with a null display name falls through to "Membre".
            if (found != null && found.displayName != null) {
                return found.displayName;
            }
            return "Membre";
        }
        boolean noGroupId = message.groupId == null || StringsKt.isBlank(message.groupId);
        boolean groupConversation = !noGroupId || StringsKt.startsWith(message.peerId, "group:", false);
        if (groupConversation) {
            return "Membre";
        }
        boolean noFallbackName = StringsKt.isBlank(conversationPeerName);
        return noFallbackName ? "Membre" : conversationPeerName;
    }

    public final View spacer(int height) {
        View v = new View(this.activity);
        // Height is in dp, so spacer(12) at density 2 is 24 px tall.
        v.setLayoutParams(new LinearLayout.LayoutParams(-1, (int) (height * this.density)));
        return v;
    }

    /**
     * Stops the current voice recording and sends it if it is usable. The order matters. The
     * recording state is copied into locals first, then every static is cleared before openChat
     * runs. That way the redraw shows the normal compose bar and not the recording bar. The
     * pending tick and auto-stop callbacks are removed first so neither fires against a recorder
     * that has been cleared.
     */
    public final void stopRecording() {
        MediaRecorder rec = recorder;
        File file = recordFile;
        String chatKey = recordChatKey;
        String peerName = recordPeerName;
        String restoredPeerName = peerName == null ? "Ami" : peerName;
        Runnable tick = recordTick;
        if (tick != null) {
            mainHandler.removeCallbacks(tick);
        }
        recordTick = null;
        Runnable stopTask = stopRecordTask;
        if (stopTask != null) {
            mainHandler.removeCallbacks(stopTask);
        }
        stopRecordTask = null;
        waveformView = null;
        recordTimerView = null;
        // Every bar returns to the 0.08 floor that the static block set.
        for (int i = 0, n = waveLevels.length; i < n; i = i + 1) {
            waveLevels[i] = 0.08f;
        }
        recorder = null;
        recordFile = null;
        recordChatKey = null;
        recordPeerName = null;
        // A blank chat key counts as no chat.
        boolean hasChat = chatKey != null && !StringsKt.isBlank(chatKey);
        if (hasChat) {
            openChat(chatKey, restoredPeerName, false);
        }
        // Elapsed time must be read before recordStartMs is reset to 0. Otherwise it would be
        // measured from the epoch.
        long elapsedMs = System.currentTimeMillis() - recordStartMs;
        recordStartMs = 0L;
        if (rec != null && file != null && hasChat) {
            // MediaRecorder.stop() throws a RuntimeException when no valid audio was captured, for
            // example when it is stopped right after starting. That case is swallowed, and the
            // size and length checks below then reject the file.
            try {
                rec.stop();
            } catch (Exception stopException) {
            }
            try {
                rec.release();
            } catch (Throwable th) {
                ResultKt.createFailure(th);
            }
            // A recording counts only if the file is at least 200 bytes and at least 400 ms passed
            // on the wall clock. A 350 ms press is rejected even if the file is larger.
            boolean usable = file.isFile() && file.length() >= 200L && elapsedMs >= 400L;
            if (usable) {
                // The copy keeps the file name. copyTo with overwrite set to false throws when the
                // target already exists, which lands in the catch and sends the temporary path.
                File saved = new File(this.store.mediaCacheDir, file.getName());
                String stored;
                // The recording is copied into the store's media directory and the temporary file
                // is deleted. If the copy fails, the temporary path is sent instead.
                try {
                    // 8192 is the copy buffer size in bytes.
                    FilesKt.copyTo(file, saved, false, 8192);
                    file.delete();
                    stored = saved.getAbsolutePath();
                } catch (Exception e) {
                    stored = file.getAbsolutePath();
                }
                // When the file's metadata gives a duration, it replaces the wall-clock estimate
                // in the caption and toasts.
                Long recordedMs = audioDurationMs(stored);
                if (recordedMs != null) {
                    elapsedMs = recordedMs;
                }
                // This caption starts with the same prefix that messageRow treats as a
                // placeholder. A voice note therefore shows only its play button, whose duration
                // label is read back out of this text.
                String voiceCaption = "\uD83C\uDFA4 Vocal \u00B7 ".concat(formatDuration(elapsedMs));
                toast("Envoi du vocal \u00B7 " + formatDuration(elapsedMs) + "\u2026");
                MainActivity act = this.activity instanceof MainActivity ? (MainActivity) this.activity : null;
                NearbyManager discovery = act != null ? act.nearDiscovery : null;
                NearMessage sent = null;
                // Transports are tried in a fixed order: Nearby first, then cloud upload when
                // online, then BLE, and finally an upload attempt even when offline. Each path
                // returns once it has taken the file.
                if (discovery != null) {
                    // A non-null result counts as sent. A null result moves on to the next
                    // transport.
                    sent = discovery.sendFile(chatKey, new File(stored), "audio", "audio/mp4", new File(stored).getName(), voiceCaption);
                }
                if (sent != null) {
                    // replyTarget is cleared here only for proximity sends. The upload paths pass
                    // replyTarget along instead.
                    replyTarget = null;
                    toast("Vocal envoy\u00E9 en proximit\u00E9 \u00B7 ".concat(formatDuration(elapsedMs)));
                    openChat(chatKey, restoredPeerName, false);
                    return;
                }
                if (NearMessaging.isOnline(this.activity)) {
                    // The online upload returns at once. Its callback receives the chat, the file
                    // path, the caption and the length.
                    NearMessaging.sendMediaWithoutExtras(this.activity, this.store, chatKey, stored, "audio/mp4", new File(stored).getName(), "audio", voiceCaption, replyTarget, new ShowResultCallback(this, chatKey, restoredPeerName, stored, voiceCaption, elapsedMs));
                    return;
                }
                MainActivity appMain = this.activity instanceof MainActivity ? (MainActivity) this.activity : null;
                BleMeshManager ble;
                NearMessage bleSent = null;
                if (appMain != null && (ble = appMain.nearBle) != null) {
                    bleSent = ble.sendFile(chatKey, new File(stored), "audio", "audio/mp4", new File(stored).getName(), voiceCaption);
                }
                if (bleSent != null) {
                    replyTarget = null;
                    toast("Vocal BLE \u00B7 ".concat(formatDuration(elapsedMs)));
                    openChat(chatKey, restoredPeerName, false);
                    return;
                }
                // The last resort, used when offline and BLE did not take the file: the same
                // upload with a different callback.
                NearMessaging.sendMediaWithoutExtras(this.activity, this.store, chatKey, stored, "audio/mp4", new File(stored).getName(), "audio", voiceCaption, replyTarget, new ChatActionTask(this, chatKey, restoredPeerName, 2));
                return;
            }
            // Recordings that are too short are deleted rather than kept in the media directory.
            file.delete();
            toast("Vocal trop court \u2014 maintenez un peu plus longtemps");
            openChat(chatKey, restoredPeerName, false);
            return;
        }
        // When there was no chat or no file, the recorder is only released. Nothing is sent.
        if (rec != null) {
            try {
                rec.release();
            } catch (Throwable th2) {
                ResultKt.createFailure(th2);
            }
        }
    }

    /**
     * Stop and release each sit in their own try so one failure does not skip the other. The chat
     * is redrawn so the stop label turns back into a play label.
     */
    public final void stopPlayback(String pausedPeerId) {
        try {
            MediaPlayer mp = mediaPlayer;
            if (mp != null) mp.stop();
        } catch (Throwable th) {
            ResultKt.createFailure(th);
        }
        try {
            MediaPlayer ref = mediaPlayer;
            if (ref != null) ref.release();
        } catch (Throwable th) {
            ResultKt.createFailure(th);
        }
        mediaPlayer = null;
        playingKey = null;
        // The redraw prefers the open chat and falls back to the given peer only when no chat is
        // open.
        String restoredPeerId = currentChatKey;
        if (restoredPeerId == null) restoredPeerId = pausedPeerId;
        String restoredDisplayName = currentPeerName;
        if (restoredDisplayName == null) restoredDisplayName = "Ami";
        openChat(restoredPeerId, restoredDisplayName, false);
    }

    /**
     * Bold ink-colored text at the given size, with 4 dp above and below.
     */
    public final TextView headline(String text, float size) {
        TextView t = new TextView(this.activity);
        t.setText(text);
        t.setTextSize(size);
        t.setTypeface(null, Typeface.BOLD);
        t.setTextColor(this.inkColor);
        int dp4 = (int) (4 * this.density);
        t.setPadding(0, dp4, 0, dp4);
        // Negative letter spacing, in ems, tightens the headline slightly.
        t.setLetterSpacing(-0.02f);
        return t;
    }

    public final void toast(String text) {
        Toast.makeText(this.activity, text, Toast.LENGTH_SHORT).show();
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The method never returns, so callers write throw rethrow(th) and the compiler accepts
        // that as the end of the path.
        throw (T) thrown;
    }

    /** Stories of the last fetchStatuses (ListUpdateRunnable action 0); the stories card lists them. */
    public static List stories = CollectionsKt.emptyList();
}
