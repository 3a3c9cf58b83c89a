/*
 * Loads the authentication settings from the Play configuration once, when the class is built,
 * into immutable fields. The REST users endpoint and token and the LDAP settings are optional and
 * become None when absent. The fixed login, password and API token are read without a check, so a
 * missing key makes construction fail.
 */
package configuration

import javax.inject.{Inject, Singleton}
import play.api.Configuration

import scala.collection.JavaConverters._

@Singleton
class AuthConfig @Inject()(configuration: Configuration) {

  private def getConfString(path: String): String = configuration.underlying.getString(path)

  /**
   * A path counts as present if it is a full key or a top-level subkey; any other path gives None
   * rather than the exception getString would throw.
   */
  private def getConfStringOpt(path: String): Option[String] = if (configuration.keys.contains(path) || configuration.subKeys.contains(path))
    Some(configuration.underlying.getString(path))
  else
    Option.empty[String]

  private def getConfStringList(path: String) = configuration.underlying.getStringList(path).asScala

  val config: Configuration = configuration
  val usersWsPath: Option[String] = getConfStringOpt("authentication.xivo.restapi.users")
  val usersWsToken: Option[String] = getConfStringOpt("authentication.xivo.restapi.token")

  val ldapUri: Option[String] = getConfStringOpt("authentication.ldap.url")
  val ldapManagerDN: Option[String] = getConfStringOpt("authentication.ldap.managerDN")
  val ldapManagerPassword: Option[String] = getConfStringOpt("authentication.ldap.managerPassword")
  val ldapSearchBase: Option[String] = getConfStringOpt("authentication.ldap.searchBase")
  val ldapSearchFilter: Option[String] = getConfStringOpt("authentication.ldap.userSearchFilter")

  /**
   * These are required: getString throws during injection if the key is absent.
   */
  val expectedLogin: String = getConfString("authentication.login.login")
  val expectedPassword: String = getConfString("authentication.login.password")


  val token: String = configuration.underlying.getString("authentication.token")
}
