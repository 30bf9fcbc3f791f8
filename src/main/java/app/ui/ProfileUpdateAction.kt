package app.ui;

import app.ui.ChatFragment as NearHubScreen
import app.ui.ActionResult as NearRequest
import app.ui.PublicProfile as RequestContext

class ProfileUpdateAction(val screen: NearHubScreen) : (NearRequest, RequestContext?) -> Unit {
  override fun invoke(request: NearRequest, context: RequestContext?) {
    // invoke returns at once; the request is handled later on the UI thread, so callers may use
    // any thread.
    screen.activity.runOnUiThread(NearUiRunnable(screen, request, context, 6))
  }
}
