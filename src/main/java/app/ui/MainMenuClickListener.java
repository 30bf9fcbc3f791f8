package app.ui;

import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import com.nordevex.baobab.MainActivity;
import com.nordevex.baobab.R;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Toolbar and menu buttons of the browser. Kind picks the action: 0 download, 1 games, 2 find, 3
 * hide find bar, 4 back, 5 forward, 6 home or stop or reload, 7 tab list, any other value the main
 * menu.
 */
public final class MainMenuClickListener implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;

    public MainMenuClickListener(MainActivity mainActivity, int i) {
        this.kind = i;
        this.activity = mainActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = 0;
        MainActivity host = this.activity;
        switch (this.kind) {
            case 0:
                Intrinsics.checkNotNullParameter(host, "this$0");
                Toast.makeText(host, "Téléchargement…", Toast.LENGTH_SHORT).show();
                // The toast shows first; the download work itself runs on the background executor,
                // off the UI thread.
                host.backgroundExecutor.execute(new MainActivityTask(host, 3));
                return;
            case 1:
                Intrinsics.checkNotNullParameter(host, "this$0");
                // Fullscreen is left before the offline games page opens.
                host.applyFullscreen(false);
                host.navigate("baobab://jeux", true);
                return;
            case 2:
                Intrinsics.checkNotNullParameter(host, "this$0");
                host.findInPage();
                return;
            case 3:
                Intrinsics.checkNotNullParameter(host, "this$0");
                host.hideFindBar();
                return;
            case 4:
                Intrinsics.checkNotNullParameter(host, "this$0");
                WebView webView = host.webView;
                if (webView == null) {
                    // webView is a late-initialised property; using it before it is set throws
                    // here.
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
                String url = webView.getUrl();
                View view2 = host.webView;
                if (view2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
                // A hidden web view means a native page is on top; if it still holds a web URL,
                // back returns to that page instead of going through history.
                boolean z = view2.getVisibility() != View.VISIBLE && MainActivity.isWebUrl(url);
                ArrayList tabs = host.tabs;
                if (z) {
                    ((Tab) tabs.get(host.activeTabIndex)).url = url == null ? "baobab://newtab" : url;
                    host.renderPage();
                    return;
                }
                WebView webView2 = host.webView;
                if (webView2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
                if (webView2.canGoBack()) {
                    WebView webView3 = host.webView;
                    if (webView3 != null) {
                        webView3.goBack();
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("webView");
                        throw null;
                    }
                }
                // With no history left, an internal page stays where it is; any other page falls
                // back to the new tab page.
                if (AppCatalog.isInternalUrl(((Tab) tabs.get(host.activeTabIndex)).url)) {
                    return;
                }
                host.navigate("baobab://newtab", true);
                return;
            case 5:
                Intrinsics.checkNotNullParameter(host, "this$0");
                WebView webView4 = host.webView;
                if (webView4 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
                if (webView4.canGoForward()) {
                    WebView webView5 = host.webView;
                    if (webView5 != null) {
                        webView5.goForward();
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("webView");
                        throw null;
                    }
                }
                return;
            case 6:
                Intrinsics.checkNotNullParameter(host, "this$0");
                View view3 = host.webView;
                if (view3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("webView");
                    throw null;
                }
                // While the web view is hidden this button goes home; otherwise it stops a running
                // load or reloads.
                if (view3.getVisibility() != View.VISIBLE) {
                    host.showHome();
                    return;
                }
                View view4 = host.progress;
                if (view4 != null) {
                    // A visible progress bar marks a load in progress.
                    if (view4.getVisibility() == View.VISIBLE) {
                        i = 1;
                    }
                    if (i != 0) {
                        WebView webView6 = host.webView;
                        if (webView6 != null) {
                            webView6.stopLoading();
                            return;
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("webView");
                            throw null;
                        }
                    }
                    WebView webView7 = host.webView;
                    if (webView7 != null) {
                        webView7.reload();
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("webView");
                        throw null;
                    }
                }
                // Reached only when progress was never set.
                Intrinsics.throwUninitializedPropertyAccessException("progress");
                throw null;
            case 7:
                Intrinsics.checkNotNullParameter(host, "this$0");
                ArrayList tabs2 = host.tabs;
                // Each row shows the tab title, a private marker, and the resolved route on a
                // second line.
                ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(tabs2, 10));
                Iterator it = tabs2.iterator();
                while (it.hasNext()) {
                    Tab tab = (Tab) it.next();
                    StringBuilder sb = new StringBuilder();
                    sb.append(tab.title);
                    sb.append(tab.isPrivate ? " [Privé]" : "");
                    sb.append("\n");
                    sb.append(AppCatalog.resolveRoute(tab.url));
                    arrayList.add(sb.toString());
                }
                // Rows keep the order of host.tabs, so a row's position equals its tab index.
                String[] strArr = (String[]) arrayList.toArray(new String[0]);
                AlertDialog.Builder title = new AlertDialog.Builder(host).setTitle("Onglets");
                MenuClickListener menuClickListener = new MenuClickListener(host, 2);
                title.setItems(strArr, menuClickListener);
                title.setPositiveButton("+ Onglet", new MenuClickListener(host, 3));
                MenuClickListener menuClickListener2 = new MenuClickListener(host, 4);
                title.setNeutralButton("+ Privé", menuClickListener2);
                title.setNegativeButton("Fermer onglet", new MenuClickListener(host, 5));
                title.show();
                return;
            default:
                Intrinsics.checkNotNullParameter(host, "this$0");
                // The position of each of these 13 entries is the index passed to the kind 6 menu
                // listener; inserting or moving one shifts every later action.
                String[] strArr2 = new String[13];
                strArr2[0] = "Nouvel onglet (Hub)";
                strArr2[1] = "Afro.Email";
                strArr2[2] = "Messagerie (panneau)";
                strArr2[3] = "Boîte web";
                strArr2[4] = "Campagnes";
                strArr2[5] = "Baobab Near";
                strArr2[6] = "Jeux (hors ligne)";
                // Only the find-in-page label comes from resources; the others are fixed strings.
                String string = host.getString(R.string.find_in_page);
                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                strArr2[7] = string;
                strArr2[8] = "Bibliothèque";
                strArr2[9] = "Ajouter / retirer favori";
                strArr2[10] = "Nouvel onglet privé";
                strArr2[11] = "Effacer les données";
                strArr2[12] = "Réglages";
                // Fermer has no listener, so it only dismisses the dialog.
                new AlertDialog.Builder(host).setTitle("Menu Baobab").setItems(strArr2, new MenuClickListener(host, 6)).setNegativeButton("Fermer", null).show();
                return;
        }
    }
}
