// Stand-in for the XiVO REST API user list (not the real server): serves the users of a
// `username:password` file as {"items":[...]}, refusing a wrong X-Auth-Token when started with one.
package stubs

import java.net.InetSocketAddress

import com.sun.net.httpserver.{HttpExchange, HttpServer}
import play.api.libs.json.Json

import scala.io.Source

object XivoRestapi {
  val usersPath = "/1.1/users"

  def start(port: Int, usersFile: String, token: Option[String]): HttpServer = {
    val items = Source.fromFile(usersFile).getLines.filter(_.nonEmpty).map { line =>
      val Array(username, password) = line.split(":", 2)
      Json.obj("username" -> username, "password" -> password)
    }.toList
    val body = Json.obj("items" -> items).toString.getBytes("UTF-8")
    val server = HttpServer.create(new InetSocketAddress("localhost", port), 0)
    server.createContext(usersPath, (exchange: HttpExchange) => {
      if (token.forall(_ == exchange.getRequestHeaders.getFirst("X-Auth-Token"))) {
        exchange.getResponseHeaders.set("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, body.length)
        exchange.getResponseBody.write(body)
      } else exchange.sendResponseHeaders(401, -1)
      exchange.close()
    })
    server.start()
    server
  }

  def main(args: Array[String]): Unit = start(args(0).toInt, args(1), args.lift(2))
}
