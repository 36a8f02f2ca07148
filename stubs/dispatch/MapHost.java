// The files' shrunk name for the FIT SDK's com.garmin.fit.FileIdMesgListener (global message 0): PacketDispatcher
// keeps these listeners but calls no method on them.
package dispatch;

public interface MapHost {
}
