/*
 * Names the kinds of request a Request can be tagged with.
 */
package tr.com.pelmelin.videochat.request;

public enum RequestIdentifier {
	Entry,
	CheckCall,
	InitiateCall
}
