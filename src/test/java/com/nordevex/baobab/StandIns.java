/*
 * Routes the app to local servers for one test in two ways: system properties set in the
 * constructor and shared preferences written by configure(Context). The constructor starts every
 * server before reading any url(). configure must come after construction, because it signs in to
 * the running mail server to get tokens. close() stops all five and fits a test teardown or
 * try-with-resources.
 */
package com.nordevex.baobab;

import android.content.Context;
import java.io.File;
import java.net.URISyntaxException;
import stubs.GamePortalServer;
import stubs.MailServer;
import stubs.NearCloudServer;
import stubs.SyncServer;
import stubs.TaraServer;

/**
 * Starts the stand-in servers of stubs/ on this machine and points the app's settings at them: the
 * preferences the app already has (Near Cloud and sync URLs, mail tokens) and one system property per
 * host that the code names.
 */
public final class StandIns implements AutoCloseable {
  public final NearCloudServer nearCloud = new NearCloudServer();
  public final SyncServer sync = new SyncServer();
  public final MailServer mail = new MailServer("ami@mail.example");
  public final TaraServer tara = new TaraServer();
  public final GamePortalServer portal;

  public StandIns() throws Exception {
    // With no /portal resource on the test classpath, getResource returns null, and construction
    // fails with a NullPointerException before any server starts.
    portal = new GamePortalServer(portalFolder());
    nearCloud.start();
    sync.start();
    mail.start();
    tara.start();
    portal.start();
    System.setProperty("baobab.mailApiUrl", mail.url());
    System.setProperty("baobab.taraStatusUrl", tara.url());
    // Status and checkout both point at the one Tara server.
    System.setProperty("baobab.taraCheckoutUrl", tara.url());
    System.setProperty("baobab.gamesPortalUrl", portal.url());
  }

  /** Writes the app's own settings so that it talks to the stand-ins. */
  public StandIns configure(Context context) throws Exception {
    context.getSharedPreferences("baobab_near", Context.MODE_PRIVATE).edit()
        .putString("nearApiUrl", nearCloud.url()).commit();
    // The sync URL gets a /sync path and the token is fixed to jeton-local. commit() writes
    // synchronously, so an activity built next reads these values.
    context.getSharedPreferences("baobab_prefs", Context.MODE_PRIVATE).edit()
        .putString("nordevexSyncUrl", sync.url() + "/sync")
        .putString("nordevexSyncToken", "jeton-local").commit();
    org.json.JSONObject tokens = mail.signIn();
    context.getSharedPreferences("baobab", Context.MODE_PRIVATE).edit()
        .putString("baobab.afroAccessToken", tokens.getString("accessToken"))
        .putString("baobab.afroRefreshToken", tokens.getString("refreshToken")).commit();
    return this;
  }

  private static File portalFolder() throws URISyntaxException {
    return new File(StandIns.class.getResource("/portal").toURI());
  }

  @Override
  public void close() {
    nearCloud.stop();
    sync.stop();
    mail.stop();
    tara.stop();
    portal.stop();
  }
}
