/*
 * Tests LDAP login against an in-memory directory loaded from an LDIF file. A new directory is
 * started for each test and shut down after it. ldap adds the URL, manager credentials, search
 * base and uid filter to the required settings. The tests cover successful logins, repeated logins
 * under a small connection limit, refused credentials, and a wrong manager password.
 */
package models

import com.unboundid.ldap.listener.{InMemoryDirectoryServer, InMemoryDirectoryServerConfig, InMemoryListenerConfig}
import models.authentication.AuthenticationDriverException
import org.junit.Assert._
import org.junit.{After, Test}

class LdapTest {
  val directoryConfig = new InMemoryDirectoryServerConfig("dc=example,dc=com")
  // Port 0 lets the system pick a free port, which ldap reads back with getListenPort.
  directoryConfig.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", 0))
  // With only 4 connections allowed, the five logins below fail if each login leaves its
  // connection open.
  directoryConfig.setMaxConnections(4)
  val directory = new InMemoryDirectoryServer(directoryConfig)
  // true clears any existing entries before the import.
  directory.importFromLDIF(true, "stubs/ldap-users.ldif")
  directory.startListening()

  @After def stop(): Unit = directory.shutDown(true)

  def ldap(managerPassword: String) = TestAuth.authenticateUser(
    "authentication.ldap.url" -> s"ldap://localhost:${directory.getListenPort}",
    "authentication.ldap.managerDN" -> "cn=manager,dc=example,dc=com",
    "authentication.ldap.managerPassword" -> managerPassword,
    "authentication.ldap.searchBase" -> "dc=example,dc=com",
    "authentication.ldap.userSearchFilter" -> "uid=%s")

  @Test def usersGetIn(): Unit = {
    val auth = ldap("manager-pw")
    assertEquals(Some(AuthenticatedUser("carol")), auth.authenticate("carol", "carol-pw"))
    assertEquals(Some(AuthenticatedUser("dave")), auth.authenticate("dave", "dave-pw"))
  }

  @Test def connectionsClosedAfterEachLogin(): Unit = {
    val auth = ldap("manager-pw")
    for (_ <- 1 to 5) assertEquals(Some(AuthenticatedUser("carol")), auth.authenticate("carol", "carol-pw"))
  }

  @Test def othersRefused(): Unit = {
    val auth = ldap("manager-pw")
    // Each pair must give None, and the login is the assertion message. "*" checks that a wildcard
    // login finds no one.
    for ((login, password) <- Seq("carol" -> "dave-pw", "carol" -> "", "nobody" -> "carol-pw", "*" -> "carol-pw"))
      assertEquals(login, None, auth.authenticate(login, password))
  }

  @Test def wrongManagerPasswordFailsAfterConfiguredLogin(): Unit = {
    val auth = ldap("wrong")
    // The configured pair still gets in, so it is checked before LDAP. carol needs the manager
    // bind, so that failure surfaces as an exception, not None.
    assertEquals(Some(AuthenticatedUser("admin")), auth.authenticate("admin", "admin-pw"))
    assertThrows(classOf[AuthenticationDriverException], () => auth.authenticate("carol", "carol-pw"))
  }
}
