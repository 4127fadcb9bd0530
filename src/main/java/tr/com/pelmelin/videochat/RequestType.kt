/*
 * Chooses the HTTP method used by a VideoChatNetworkRequestLayer call.
 */
package tr.com.pelmelin.videochat

enum class RequestType {
    POST,
    GET
}
