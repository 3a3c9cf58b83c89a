/*
 * Shared fixture: required holds the three settings AuthConfig needs, and provider and
 * authenticateUser add extra settings on top; with ++, a later pair overrides a duplicate key.
 */
package models

import akka.actor.ActorSystem
import akka.stream.ActorMaterializer
import configuration.AuthConfig
import models.authentication.AuthenticationProviderImpl
import play.api.Configuration
import play.api.libs.ws.ahc.AhcWSClient

object TestAuth {
  val required = Map(
    "authentication.login.login" -> "admin",
    "authentication.login.password" -> "admin-pw",
    "authentication.token" -> "api-token")
  /**
   * Lazy and implicit, so AhcWSClient() finds it and the actor system starts only when first
   * needed.
   */
  implicit lazy val materializer: ActorMaterializer = ActorMaterializer()(ActorSystem("test"))
  lazy val wsClient = AhcWSClient()

  def provider(settings: (String, String)*) =
    new AuthenticationProviderImpl(new AuthConfig(Configuration.from(required ++ settings)), wsClient)

  def authenticateUser(settings: (String, String)*) = new AuthenticateUser(provider(settings: _*))
}
