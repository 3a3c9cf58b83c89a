/*
 * Lets controllers build actions that need a user, taken from the session or, failing that, from
 * an X-Auth-Token header equal to the configured token. When no user is found, the action
 * redirects to loginRoute or returns 403, chosen per action. Implementers supply authConfig and
 * loginRoute.
 */
package controllers

import configuration.AuthConfig
import models.AuthenticatedUser
import play.api.mvc._

trait Secured extends BaseController {

  val authConfig: AuthConfig
  val loginRoute: Call

  // Session user first, otherwise a matching API token grants the configured login as super admin
  private def username(request: RequestHeader): Option[AuthenticatedUser] = {
    request.session.get("username") match {
      // superAdmin is set only when the session value is exactly "true"; any other value, or none,
      // gives false.
      case Some(username) => Some(AuthenticatedUser(username, request.session.get("isSuperAdmin").contains("true")))
      case None =>
        request.headers.get("X-Auth-Token") match {
          case Some(value) if value == authConfig.token => Some(AuthenticatedUser(authConfig.expectedLogin, superAdmin = true))
          case _ => None
        }
    }
  }

  /**
   * A doRedirect of true sends the client to loginRoute; false returns 403 with no body.
   */
  private def onUnauthorized(doRedirect: Boolean, request: RequestHeader): Result = if(doRedirect) Results.Redirect(loginRoute)
  else Results.Forbidden

  def IsAuthenticated(doRedirect: Boolean, f: => Request[AnyContent] => Result): EssentialAction = {
    Security.Authenticated(username, onUnauthorized(doRedirect, _)) { _ =>
      Action(request => f(request))
    }
  }

  /**
   * Passes the resolved user to f along with the request, whereas IsAuthenticated drops it.
   */
  def WithAuthenticatedUser(doRedirect: Boolean, f: => AuthenticatedUser => Request[AnyContent] => Result): EssentialAction = {
    Security.Authenticated(username, onUnauthorized(doRedirect, _)) { user =>
      Action(request => f(user)(request))
    }
  }

}
