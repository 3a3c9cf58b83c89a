/*
 * Accepts exactly one login and password pair from the configuration, comparing both strings for
 * equality and logging success or failure.
 */
package models.authentication

import models.AuthenticatedUser
import configuration.AuthConfig

class LoginDriver(authConfig: AuthConfig) extends AuthenticationDriver {
  override def authenticate(login:String, password:String) = {
    if (login == authConfig.expectedLogin && password == authConfig.expectedPassword) {
      logger.info(s"Login successful for $login")
      Option(AuthenticatedUser(login))
    }
    else {
      logger.warn(s"Echec d'authentification pour l'utilisateur $login")
      Option.empty[AuthenticatedUser]
    }
  }
}
