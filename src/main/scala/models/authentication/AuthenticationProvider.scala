/*
 * Tries each configured credential check in turn and returns the first user found. The
 * implementation builds up to three drivers from the configuration. The XiVO and LDAP drivers
 * exist only when their settings are present, while the fixed-login driver is always built. Their
 * authenticate methods are kept in the order XiVO, login, LDAP.
 */
package models.authentication

import javax.inject.Singleton
import play.api.libs.ws._

import models.AuthenticatedUser
import configuration.AuthConfig

/**
  * Provide authentication
  */
trait AuthenticationProvider {
  /* those functions can be view as "partially applied" authenticate function of configured AuthenticationDriver */
  type AuthenticationFunction = (String, String) => Option[AuthenticatedUser]
  val authenticationFunctions: List[AuthenticationFunction]

  /**
   * The view makes the map lazy, so later drivers are not called once one returns Some. An
   * exception thrown by a driver ends the search.
   */
  private def firstAuthentOk(username: String, password: String) =
    authenticationFunctions.view.map { configAuthent =>
      configAuthent(username, password)
    }.find(_ != None).flatten

  def authenticate(username: String, password: String): Option[AuthenticatedUser] =
    firstAuthentOk(username, password)
}

@Singleton
class AuthenticationProviderImpl (authConfig: AuthConfig, wsClient: WSClient) extends AuthenticationProvider {

  val config = authConfig

  def getLdapDriver(config: AuthConfig): Option[AuthenticationDriver] = {
    config.ldapUri.map(_ => Some(new LdapDriver(config))).getOrElse(None)
  }

  def getXivoDriver(config: AuthConfig, wsClient: WSClient): Option[AuthenticationDriver] = {
    config.usersWsPath.map(_ => Some(new XivoDriver(config, wsClient))).getOrElse(None)
  }

  def getLoginDriver(config: AuthConfig): Option[AuthenticationDriver] = Some(new LoginDriver(config))

  val ldap = getLdapDriver(config)
  val xivo = getXivoDriver(config, wsClient)
  val login = getLoginDriver(config)

  /**
   * List order decides precedence, and drivers that are not configured drop out through flatten.
   */
  override val authenticationFunctions: List[AuthenticationFunction] = List(
    xivo.map(xivoDriver => xivoDriver.authenticate _)
    , login.map(loginDriver => loginDriver.authenticate _)
    , ldap.map(ldapDriver => ldapDriver.authenticate _)
  ).flatten
}
