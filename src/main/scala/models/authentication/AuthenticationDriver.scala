/*
 * Base for credential checks that return an optional user, with a logger named after the concrete
 * class.
 */
package models.authentication

import play.api.Logger

import models.AuthenticatedUser

abstract class AuthenticationDriver {
  def authenticate(login:String, password:String): Option[AuthenticatedUser]
  val logger = Logger(this.getClass.getName)
}
