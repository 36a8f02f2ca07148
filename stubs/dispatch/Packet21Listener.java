// The files' shrunk name for the FIT SDK's com.garmin.fit.EventMesgListener (global message 21): PacketDispatcher
// keeps these listeners but calls no method on them.
package dispatch;

/**
 * Declares no method, unlike the FIT SDK's onMesg.
 */
public interface Packet21Listener {
}
