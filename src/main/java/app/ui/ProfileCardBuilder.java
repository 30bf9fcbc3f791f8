/*
 * Fills a profile card LinearLayout through the host's view helpers, in this order: avatar row,
 * display name, bio (with a placeholder when blank), user id in a code block, a spacer, and a
 * gallery section. Gallery paths beginning with "http" get a notice label and an ImageView, which
 * is handed to a NearUiRunnable started on its own thread. Other paths are decoded from local
 * files and downsampled by a power of two. The user's own profile gets a different empty-gallery
 * hint and a publish button.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.LinearLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public final class ProfileCardBuilder extends Lambda implements Function1 {
    public final NearHubScreen host;
    public final PublicProfile profile;
    public final boolean ownProfile;

    public ProfileCardBuilder(NearHubScreen host, PublicProfile profile, boolean ownProfile) {
        // Arity 1: the Kotlin function takes the card as its single argument.
        super(1);
        this.host = host;
        this.profile = profile;
        this.ownProfile = ownProfile;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument must be a LinearLayout; anything else fails this cast.
        LinearLayout card = (LinearLayout) obj;
        Intrinsics.checkNotNullParameter(card, "$this$card");
        card.addView(NearHubScreen.buildAvatarRow(this.host, this.profile.avatarUrl, () -> Unit.INSTANCE));
        card.addView(this.host.headline(this.profile.displayName, 22.0f));
        String bio = this.profile.bio;
        if (StringsKt.isBlank(bio)) {
            bio = "Pas de bio";
        }
        card.addView(this.host.label(bio));
        card.addView(NearHubScreen.codeBlock(this.host, this.profile.userId));
        card.addView(this.host.spacer(8));
        card.addView(this.host.headline("Galerie", 16.0f));
        List urls = this.profile.galleryUrls;
        if (urls.isEmpty()) {
            String emptyText = this.ownProfile ? "Ajoutez des photos puis publiez." : "Aucune photo publiée.";
            card.addView(this.host.label(emptyText));
        } else {
            Iterator it = urls.iterator();
            while (it.hasNext()) {
                String path = (String) it.next();
                boolean isRemote = StringsKt.startsWith(path, "http", false);
                float density = this.host.density;
                Context context = this.host.activity;
                if (isRemote) {
                    card.addView(this.host.label("Photo cloud — ouvrez depuis le chat ou republiez pour cache local."));
                    ImageView image = new ImageView(context);
                    // The height is 200 dp converted to pixels.
                    image.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (200 * density)));
                    image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    image.setTag(path);
                    new Thread(new NearUiRunnable(image, path, this.host, 9)).start();
                    card.addView(image);
                } else {
                    File file = new File(path);
                    // A path that is missing or is not a regular file is skipped without adding
                    // any view.
                    if (file.isFile()) {
                        ImageView localImage = new ImageView(context);
                        localImage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (200 * density)));
                        localImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        // Example: at density 2.0 maxSide is 1440 px, and the decoded image's
                        // longest side ends up at or below that.
                        int maxSide = (int) (720 * density);
                        BitmapFactory.Options bounds = new BitmapFactory.Options();
                        int sampleSize = 1;
                        bounds.inJustDecodeBounds = true;
                        // This first pass only fills outWidth and outHeight, without allocating
                        // pixels; an unreadable file leaves them non-positive, and the view is
                        // then added with a null bitmap.
                        BitmapFactory.decodeFile(path, bounds);
                        Bitmap bitmap;
                        if (bounds.outWidth > 0 && bounds.outHeight > 0) {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            int outWidth = bounds.outWidth;
                            int outHeight = bounds.outHeight;
                            // A non-positive maxSide, as with a density of 0, keeps sampleSize at
                            // 1 and decodes at full size.
                            if (maxSide > 0) {
                                // smallest power of two that brings the longest side down to maxSide
                                int largest = Math.max(outWidth, outHeight);
                                int step;
                                // Example: a 4000×3000 photo with maxSide 1440 goes 4000 > 1440 →
                                // step 2, then 2000 > 1440 → step 4, then 1000 ≤ 1440 → stop, so
                                // it is decoded at about 1000×750.
                                for (step = 1; largest / step > maxSide; step *= 2) {
                                }
                                if (step >= 1) {
                                    sampleSize = step;
                                }
                            }
                            options.inSampleSize = sampleSize;
                            bitmap = BitmapFactory.decodeFile(path, options);
                        } else {
                            bitmap = null;
                        }
                        localImage.setImageBitmap(bitmap);
                        card.addView(localImage);
                    }
                }
            }
        }
        if (this.ownProfile) {
            card.addView(NearHubScreen.primaryButton(this.host, "Publier mon profil", new ChatActionTask(this.host, 9)));
        }
        // Function1 has to return a value; Unit stands for none.
        return Unit.INSTANCE;
    }
}
