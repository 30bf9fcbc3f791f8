package app.ui;

import app.ui.NearHubScreen

class ProfileUpdateAction(val screen: NearHubScreen) : (ActionResult, PublicProfile?) -> Unit {
  override fun invoke(result: ActionResult, profile: PublicProfile?) {
    // invoke returns at once; the result is handled later on the UI thread, so callers may use
    // any thread.
    screen.activity.runOnUiThread(NearUiRunnable(screen, result, profile, 6))
  }
}
