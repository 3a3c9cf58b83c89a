/*
 * Tests XiVO login against two local user-list servers on free ports. One requires X-Auth-Token
 * "xivo-token" and the other checks no token. Both are stopped after each test. xivo points the
 * users URL at a server's port and adds the token setting only when one is given.
 */
package models

import java.net.ServerSocket

import models.authentication.AuthenticationDriverException
import org.junit.Assert._
import org.junit.{After, Test}
import stubs.XivoRestapi

class XivoTest {
  val secured = XivoRestapi.start(0, "stubs/xivo-users.txt", Some("xivo-token"))
  val open = XivoRestapi.start(0, "stubs/xivo-users.txt", None)

  /**
   * stop(0) closes at once, without waiting for open exchanges.
   */
  @After def stop(): Unit = { secured.stop(0); open.stop(0) }

  def xivo(port: Int, token: Option[String]) = TestAuth.authenticateUser(
    Seq("authentication.xivo.restapi.users" -> s"http://localhost:$port${XivoRestapi.usersPath}") ++
      token.map("authentication.xivo.restapi.token" -> _): _*)

  @Test def listedUserGetsIn(): Unit =
    // The token-checking server and the open one must behave the same when the token is right.
    for (auth <- Seq(xivo(secured.getAddress.getPort, Some("xivo-token")), xivo(open.getAddress.getPort, None))) {
      assertEquals(Some(AuthenticatedUser("alice")), auth.authenticate("alice", "alice-pw"))
      assertEquals(None, auth.authenticate("alice", "bob-pw"))
    }

  @Test def wrongTokenOrNoServerFails(): Unit = {
    val wrongToken = xivo(secured.getAddress.getPort, Some("wrong"))
    // The 401 for a wrong token surfaces as an exception, not as a refused login.
    assertThrows(classOf[AuthenticationDriverException], () => wrongToken.authenticate("alice", "alice-pw"))
    // Opening and closing a socket yields a port with nothing listening, so the connection fails.
    val socket = new ServerSocket(0)
    socket.close()
    // XiVO is asked first, so even the configured login fails while it is down
    val noServer = xivo(socket.getLocalPort, None)
    assertThrows(classOf[AuthenticationDriverException], () => noServer.authenticate("admin", "admin-pw"))
  }

  @Test def xivoAndConfiguredLoginBothGetIn(): Unit = {
    val auth = xivo(secured.getAddress.getPort, Some("xivo-token"))
    assertEquals(Some(AuthenticatedUser("bob")), auth.authenticate("bob", "bob-pw"))
    assertEquals(Some(AuthenticatedUser("admin")), auth.authenticate("admin", "admin-pw"))
    // carol must be refused when neither XiVO nor the configured login accepts her.
    assertEquals(None, auth.authenticate("carol", "carol-pw"))
  }
}
