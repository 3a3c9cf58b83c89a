/*
 * Checks credentials against the user list of a XiVO REST API. XivoDriver builds a
 * RestapiConnector from the configured users URL and optional token, then delegates to
 * RealXivoDriver. On every call, RealXivoDriver downloads the whole list and looks for an item
 * whose username and password fields both equal the input. Any error while fetching or parsing
 * becomes AuthenticationDriverException.
 */
package models.authentication

import play.api.libs.json._
import play.api.libs.ws._
import scala.concurrent.Await

import models.AuthenticatedUser
import configuration.AuthConfig

class XivoDriver(authConfig: AuthConfig, wsClient: WSClient) extends AuthenticationDriver {

  val realDriver = new RealXivoDriver(
    new RestapiConnector(authConfig.usersWsPath.get, authConfig.usersWsToken, wsClient)
  )

  override def authenticate(login: String, password: String): Option[AuthenticatedUser] =  realDriver.authenticate(login, password)

}

protected class RealXivoDriver(val connector: RestapiConnector) extends AuthenticationDriver {

  override def authenticate(login:String, password:String): Option[AuthenticatedUser] = {
    try {
      val jsonUsers = connector.getUsers()
      // Items lacking either field never match. The return inside this loop body is a non-local
      // return, a control throwable that the Exception handler below does not catch.
      for (user <- jsonUsers.value) {
        val uname = (user \ "username").asOpt[String]
        val pwd = (user \ "password").asOpt[String]
        if (uname.contains(login) && pwd.contains(password)) {
          logger.info(s"Login successful for $login")
          return Option(AuthenticatedUser(login))
        }
      }
      logger.warn(s"Failed to authenticate user $login")
      Option.empty[AuthenticatedUser]
    }
    catch {
      case e: Exception => {
        logger.error("Erreur de connexion à RestApi", e)
        throw new AuthenticationDriverException("XiVO", e)
      }
    }
  }
}

protected class RestapiConnector(usersUrl: String, xivoConfdToken: Option[String], wsClient: WSClient) {

  @throws(classOf[Exception])
  def getUsers() = {
    // as[JsArray] throws if items is missing or is not an array.
    val res = processRequest(xivoConfdToken)
    (res.json \ "items").as[JsArray]
  }

  /** Query XiVO REST API
    *
    * Throw an exception if error occurs with the connection to XiVO REST API
    *
    * @param xivoConfdToken token to access XiVO REST API (None if disabled)
    * @return Http query response
    */
  def processRequest(xivoConfdToken: Option[String]): WSResponse = {
    import scala.concurrent.duration._
    import play.api.libs.concurrent.Execution.Implicits.defaultContext

    // Each branch blocks for up to five seconds, and a timeout throws from Await.result. When a
    // token is present, it goes in the X-Auth-Token header.
    xivoConfdToken match {
      case Some(token) => Await.result(
          wsClient.url(usersUrl).withHttpHeaders(("Accept", "application/json"), ("X-Auth-Token", token)).get()
          , 5.second
        )
      case None => Await.result(
        wsClient.url(usersUrl).withHttpHeaders(("Accept", "application/json")).get()
        , 5.second)
    }
  }
}
