/*
 * Checks the configured login alone: the admin pair from TestAuth.required and rejection of wrong
 * or empty passwords. It also checks that removing any required key fails with
 * ConfigException.Missing, and that without XiVO or LDAP settings the provider has one
 * authentication function.
 */
package models

import com.typesafe.config.ConfigException
import configuration.AuthConfig
import org.junit.Assert._
import org.junit.Test
import play.api.Configuration

class LoginTest {

  @Test def configuredPairGetsIn(): Unit = {
    val auth = TestAuth.authenticateUser()
    assertEquals(Some(AuthenticatedUser("admin")), auth.authenticate("admin", "admin-pw"))
    assertEquals(None, auth.authenticate("admin", "wrong"))
    assertEquals(None, auth.authenticate("admin", ""))
  }

  @Test def requiredSettingsMissing(): Unit = for (key <- TestAuth.required.keys)
    // The key is the assertion message, so a failure names the setting.
    assertThrows(key, classOf[ConfigException.Missing], () => new AuthConfig(Configuration.from(TestAuth.required - key)))

  @Test def onlyLoginAskedWithoutXivoOrLdap(): Unit = {
    val provider = TestAuth.provider()
    assertEquals((None, None), (provider.xivo, provider.ldap))
    assertEquals(1, provider.authenticationFunctions.size)
  }
}
