/*
 * Runs a Play server on localhost:9000 with a login form, a text page and a JSON endpoint, all
 * served by one controller. POST /login reads the form fields and asks AuthenticateUser to check
 * them. On success it stores username and isSuperAdmin in the session, which index and user then
 * read back through Secured. main builds AuthConfig, a WS client and the controller components
 * from the server's components, and returns the controller's routes as the router.
 */
package example

import configuration.AuthConfig
import controllers.Secured
import models.AuthenticateUser
import models.authentication.AuthenticationProviderImpl
import play.api.libs.json.Json
import play.api.libs.ws.ahc.AhcWSClient
import play.api.mvc._
import play.api.routing.sird._
import play.core.server.{AkkaHttpServer, ServerConfig}

/** A tiny Play application joining the module's classes: a login form, a page and a JSON API guarded by Secured. */
class ExampleController(val authConfig: AuthConfig, val controllerComponents: ControllerComponents,
                        authenticateUser: AuthenticateUser) extends Secured {
  /**
   * Secured redirects here when doRedirect is true, so it must match the GET /login route below.
   */
  val loginRoute = Call("GET", "/login")
  val form = """<form method="post" action="/login"><input name="username"><input name="password" type="password">""" +
    """<button>Sign in</button></form>"""

  def loginPage = Action(Ok(form).as(HTML))

  def login = Action { request =>
    // A request without a form-encoded body gives an empty map, so both fields become "" and the
    // login is refused rather than failing. Repeated fields are joined, so username=a&username=b
    // gives "ab".
    val fields = request.body.asFormUrlEncoded.getOrElse(Map.empty).mapValues(_.mkString)
    authenticateUser.authenticate(fields.getOrElse("username", ""), fields.getOrElse("password", "")) match {
      // Session values are strings, so the flag is stored as "true" or "false" for Secured to read
      // back.
      case Some(user) => Redirect("/").withSession("username" -> user.username, "isSuperAdmin" -> user.superAdmin.toString)
      // A failed login sends the form again with status 401.
      case None => Unauthorized(form).as(HTML)
    }
  }

  /**
   * If the session has no username, mkString prints an empty name.
   */
  def index = IsAuthenticated(doRedirect = true, request => Ok(s"Signed in as ${request.session.get("username").mkString}"))

  /**
   * doRedirect is false, so an API caller without a session or valid token gets 403 instead of a
   * redirect.
   */
  def user = WithAuthenticatedUser(doRedirect = false, user => _ =>
    Ok(Json.obj("username" -> user.username, "superAdmin" -> user.superAdmin)))

  def routes: PartialFunction[RequestHeader, Handler] = {
    case GET(p"/login") => loginPage
    case POST(p"/login") => login
    case GET(p"/") => index
    case GET(p"/api/user") => user
  }
}

object ExampleApp {
  def main(args: Array[String]): Unit =
    AkkaHttpServer.fromRouterWithComponents(ServerConfig(port = Some(9000), address = "localhost")) { components =>
      import components._
      val authConfig = new AuthConfig(components.configuration)
      // The client shares the server's materializer and is handed to the authentication provider.
      val wsClient = AhcWSClient()(materializer)
      val controllerComponents = DefaultControllerComponents(defaultActionBuilder, playBodyParsers, messagesApi, langs,
        fileMimeTypes, executionContext)
      val controller = new ExampleController(authConfig, controllerComponents,
        new AuthenticateUser(new AuthenticationProviderImpl(authConfig, wsClient)))
      controller.routes
    }
}
