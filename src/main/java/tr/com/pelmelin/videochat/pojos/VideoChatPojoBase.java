/*
 * Empty abstract base class that declares no fields, constructors or methods.
 */
package tr.com.pelmelin.videochat.pojos;

public abstract class VideoChatPojoBase {
}
