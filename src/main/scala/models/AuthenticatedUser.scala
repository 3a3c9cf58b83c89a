/*
 * Pairs the user identity value with a thin wrapper that passes credential checks straight to an
 * authentication provider.
 */
package models

import models.authentication.AuthenticationProvider

case class AuthenticatedUser(username: String, superAdmin: Boolean = false)

class AuthenticateUser(authenticationProvider: AuthenticationProvider) {

  def authenticate(username: String, password: String): Option[AuthenticatedUser] =
    authenticationProvider.authenticate(username, password)

}
