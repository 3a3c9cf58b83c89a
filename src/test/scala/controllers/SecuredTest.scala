/*
 * Checks Secured's access rules on an anonymous instance built from TestAuth.required alone. A
 * session username admits the request, and isSuperAdmin in the session sets the flag. An
 * X-Auth-Token equal to the configured token admits the configured login as super admin. Anything
 * else is redirected to /login or refused with 403, depending on doRedirect.
 */
package controllers

import configuration.AuthConfig
import models.TestAuth
import models.TestAuth.materializer
import org.junit.Assert._
import org.junit.Test
import play.api.Configuration
import play.api.mvc.{Call, Results}
import play.api.test.FakeRequest
import play.api.test.Helpers._

class SecuredTest {
  val secured = new Secured {
    val authConfig = new AuthConfig(Configuration.from(TestAuth.required))
    val loginRoute = Call("GET", "/login")
    val controllerComponents = stubControllerComponents()
  }

  def whoAmI(doRedirect: Boolean) =
    // Echoes "username superAdmin" so one string checks both fields.
    secured.WithAuthenticatedUser(doRedirect, user => _ => Results.Ok(s"${user.username} ${user.superAdmin}"))

  @Test def sessionUser(): Unit = {
    val request = FakeRequest().withSession("username" -> "alice")
    assertEquals("ran", contentAsString(call(secured.IsAuthenticated(true, _ => Results.Ok("ran")), request)))
    // Without isSuperAdmin in the session, superAdmin comes out false.
    assertEquals("alice false", contentAsString(call(whoAmI(true), request)))
    assertEquals("alice true", contentAsString(call(whoAmI(true), request.withSession("username" -> "alice", "isSuperAdmin" -> "true"))))
  }

  @Test def tokenGrantsConfiguredLoginAsSuperAdmin(): Unit =
    // "api-token" is authentication.token from TestAuth.required, and the user is the configured
    // login "admin".
    assertEquals("admin true", contentAsString(call(whoAmI(false), FakeRequest().withHeaders("X-Auth-Token" -> "api-token"))))

  @Test def unauthorized(): Unit = {
    val redirected = call(whoAmI(true), FakeRequest())
    assertEquals(SEE_OTHER, status(redirected))
    assertEquals(Some("/login"), redirectLocation(redirected))
    assertEquals(FORBIDDEN, status(call(whoAmI(false), FakeRequest())))
    // A token that doesn't match is treated like no credentials at all.
    assertEquals(FORBIDDEN, status(call(whoAmI(false), FakeRequest().withHeaders("X-Auth-Token" -> "wrong"))))
  }
}
