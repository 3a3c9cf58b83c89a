/*
 * Checks credentials against an LDAP directory in two steps. A search bound with manager
 * credentials finds the user's entry, then a fresh connection binds as that entry's DN with the
 * given password. A successful bind means the password is right. A failed bind yields None, while
 * a failed search becomes AuthenticationDriverException.
 */
package models.authentication

import com.unboundid.ldap.sdk.{Filter, LDAPConnection, LDAPException, SearchScope}
import java.net.URI

import models.AuthenticatedUser
import configuration.AuthConfig

class LdapDriver(authConfig: AuthConfig) extends AuthenticationDriver {

  val ldapUri = new URI(authConfig.ldapUri.get)
  /**
   * A URI without a port reports -1, which is mapped to the default 389.
   */
  val ldapPort = if (ldapUri.getPort == -1) 389 else ldapUri.getPort

  override def authenticate(login:String, password:String): Option[AuthenticatedUser] = {
    val entries = searchEntryWithLogin(login)
    if (entries.getEntryCount == 0) {
      logger.warn(s"Incorrect login $login")
      return None
    }
    // When several entries match, only the first entry's DN is tried.
    val loginDN = entries.getSearchEntries.get(0).getDN
    try {
      val connect = new LDAPConnection(ldapUri.getHost, ldapPort, loginDN, password)
      connect.close()
      Some(AuthenticatedUser(login))
    }
    catch {
      case e:LDAPException => {
        logger.warn(s"Login failed for user $login")
        None
      }
    }
  }

  private def searchEntryWithLogin(login:String) = {
    try
    {
      // The configured filter is wrapped in parentheses and formatted with the login, so it needs
      // a %s: uid=%s with bob gives (uid=bob).
      val connect = new LDAPConnection(
        ldapUri.getHost, ldapPort,
        authConfig.ldapManagerDN.get, authConfig.ldapManagerPassword.get
      )
      // the login is escaped so it cannot alter the search filter
      try connect.search(authConfig.ldapSearchBase.get, SearchScope.SUB, s"(${authConfig.ldapSearchFilter.get})".format(Filter.encodeValue(login)))
      finally connect.close()
    }
    catch {
      case e:LDAPException => throw new AuthenticationDriverException("LdapDriver", e)
    }
  }

}
