/*
 * Routes packets read from a stream to listeners grouped by opcode. readStream asks the reader for
 * packets until hasNext returns false, passing this object to readPacket as the callback, so each
 * packet comes back into dispatch. dispatch first hands the raw packet to every observer. It then
 * picks a branch by opcode, builds a typed wrapper, runs that opcode's listener list in
 * registration order, and for some opcodes passes the wrapper on to the owned sink or chain. The
 * add methods fill seven of the lists, and onMessage separately relays messages to the handlers
 * list.
 */
package dispatch;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Implements both listener interfaces, so one instance can be handed anywhere either callback is
 * expected; readStream relies on this when it passes itself to the reader as the target for
 * decoded packets.
 */
public final class PacketDispatcher implements PacketListener, MessageListener {
    /**
     * Stored exactly as given to the constructor; readStream calls hasNext, readPacket and reset
     * on it in that order for each packet, so a null reader fails with a NullPointerException on
     * the first hasNext call.
     */
    private final PacketReader reader;
    /**
     * Created by the constructor rather than injected, so each dispatcher has its own; it receives
     * the typed wrapper for opcodes 18, 19, 21, 34, 101 and 142, always after that opcode's
     * listeners have all run.
     */
    private final PacketSink sink;
    /**
     * Also owned by this instance; it receives only the Packet20 wrapper, after every opcode-20
     * listener has handled it.
     */
    private final BookmarkDownloadTask chain;
    /**
     * Read at the start of every dispatch call, before the switch, so these listeners see all
     * packets, including opcodes that match no case and fall through to default.
     */
    private final ArrayList observers;
    /**
     * Read only by onMessage; the message path is separate from the packet path and never passes
     * through the opcode switch.
     */
    private final ArrayList handlers;
    /**
     * Serves opcode 0, where the loop calls only getClass on each element and passes no packet
     * data to it; addIgnoredListener is what fills it.
     */
    private final ArrayList h2Listeners2;
    /**
     * Serves opcode 49, whose elements are read as Packet49Listener.
     */
    private final ArrayList h2Listeners;
    /**
     * Each list from here to the end of the block is read by exactly one case in dispatch. The
     * number in a name usually matches that case's opcode, but the x-suffixed lists do not: 1x
     * serves opcode 1, 0x serves 2, 6x serves 3, 4x serves 4, 5x serves 5, 2x serves 6 and 7x
     * serves 7. Follow the switch, not the field name, when wiring a new listener.
     */
    private final ArrayList opcode162Listeners;
    private final ArrayList opcode35Listeners;
    private final ArrayList opcode106Listeners;
    private final ArrayList opcode1xListeners;
    private final ArrayList opcode37Listeners;
    private final ArrayList opcode38Listeners;
    private final ArrayList opcode39Listeners;
    private final ArrayList opcode0xListeners;
    /**
     * Backs opcode 3, the only small opcode whose listeners receive the parsed wrapper itself;
     * addGate adds to it.
     */
    private final ArrayList opcode6xListeners;
    private final ArrayList opcode4xListeners;
    private final ArrayList opcode5xListeners;
    private final ArrayList opcode2xListeners;
    private final ArrayList opcode127Listeners;
    private final ArrayList opcode159Listeners;
    private final ArrayList opcode188Listeners;
    private final ArrayList opcode7xListeners;
    private final ArrayList opcode12Listeners;
    private final ArrayList opcode8Listeners;
    private final ArrayList opcode53Listeners;
    private final ArrayList opcode131Listeners;
    private final ArrayList opcode9Listeners;
    private final ArrayList opcode10Listeners;
    private final ArrayList opcode258Listeners;
    private final ArrayList opcode262Listeners;
    private final ArrayList opcode259Listeners;
    private final ArrayList opcode15Listeners;
    private final ArrayList opcode34Listeners;
    private final ArrayList opcode18Listeners;
    private final ArrayList opcode19Listeners;
    private final ArrayList opcode101Listeners;
    private final ArrayList opcode20Listeners;
    private final ArrayList opcode21Listeners;
    private final ArrayList opcode23Listeners;
    private final ArrayList opcode72Listeners;
    private final ArrayList opcode78Listeners;
    private final ArrayList opcode128Listeners;
    private final ArrayList opcode129Listeners;
    private final ArrayList opcode160Listeners;
    private final ArrayList opcode161Listeners;
    private final ArrayList opcode164Listeners;
    private final ArrayList opcode165Listeners;
    private final ArrayList opcode208Listeners;
    private final ArrayList opcode209Listeners;
    private final ArrayList opcode167Listeners;
    private final ArrayList opcode210Listeners;
    private final ArrayList opcode169Listeners;
    private final ArrayList opcode174Listeners;
    private final ArrayList opcode177Listeners;
    private final ArrayList opcode178Listeners;
    private final ArrayList opcode184Listeners;
    private final ArrayList opcode185Listeners;
    private final ArrayList opcode186Listeners;
    private final ArrayList opcode187Listeners;
    private final ArrayList opcode225Listeners;
    private final ArrayList opcode285Listeners;
    private final ArrayList opcode31Listeners;
    private final ArrayList opcode32Listeners;
    private final ArrayList opcode148Listeners;
    private final ArrayList opcode149Listeners;
    private final ArrayList opcode150Listeners;
    private final ArrayList opcode142Listeners;
    private final ArrayList opcode151Listeners;
    private final ArrayList opcode26Listeners;
    private final ArrayList opcode158Listeners;
    private final ArrayList opcode27Listeners;
    private final ArrayList opcode264Listeners;
    private final ArrayList opcode28Listeners;
    private final ArrayList opcode33Listeners;
    private final ArrayList opcode30Listeners;
    private final ArrayList opcode51Listeners;
    private final ArrayList opcode103Listeners;
    private final ArrayList opcode55Listeners;
    private final ArrayList opcode132Listeners;
    private final ArrayList opcode227Listeners;
    private final ArrayList opcode145Listeners;
    private final ArrayList opcode82Listeners;
    private final ArrayList opcode80Listeners;
    private final ArrayList opcode81Listeners;
    private final ArrayList opcode200Listeners;
    private final ArrayList opcode201Listeners;
    private final ArrayList opcode202Listeners;
    private final ArrayList opcode206Listeners;
    private final ArrayList opcode207Listeners;
    private final ArrayList opcode268Listeners;
    private final ArrayList opcode317Listeners;
    private final ArrayList opcode105Listeners;

    /**
     * Starts with every list empty. On a fresh instance, dispatch still builds the wrapper for a
     * matched opcode and still feeds the sink or chain where a case does so. For example, an
     * opcode-18 packet constructs a Packet18, runs zero listeners and then calls sink.accept.
     */
    public PacketDispatcher(PacketReader reader) {
        this.reader = reader;
        this.sink = new PacketSink();
        this.chain = new BookmarkDownloadTask();
        // The lists are raw ArrayLists, so nothing checks element types when items go in; each
        // dispatch loop casts the list and checks every element's type only as it is pulled out,
        // and a wrongly typed element there would throw ClassCastException.
        this.observers = new ArrayList();
        // handlers: ArrayList<MessageListener>

        this.handlers = new ArrayList();
        // Every list is created eagerly and never reassigned, because the fields are final; the
        // switch can therefore iterate any of them without a null check.
        this.h2Listeners2 = new ArrayList();
        this.h2Listeners = new ArrayList();
        this.opcode162Listeners = new ArrayList();
        this.opcode35Listeners = new ArrayList();
        this.opcode106Listeners = new ArrayList();

        this.opcode1xListeners = new ArrayList();
        this.opcode37Listeners = new ArrayList();
        this.opcode38Listeners = new ArrayList();
        this.opcode39Listeners = new ArrayList();
        this.opcode0xListeners = new ArrayList();
        this.opcode6xListeners = new ArrayList();
        this.opcode4xListeners = new ArrayList();
        this.opcode5xListeners = new ArrayList();
        this.opcode2xListeners = new ArrayList();
        this.opcode127Listeners = new ArrayList();
        this.opcode159Listeners = new ArrayList();
        this.opcode188Listeners = new ArrayList();
        this.opcode7xListeners = new ArrayList();
        this.opcode12Listeners = new ArrayList();
        this.opcode8Listeners = new ArrayList();
        this.opcode53Listeners = new ArrayList();
        this.opcode131Listeners = new ArrayList();
        this.opcode9Listeners = new ArrayList();
        this.opcode10Listeners = new ArrayList();
        this.opcode258Listeners = new ArrayList();
        this.opcode262Listeners = new ArrayList();
        this.opcode259Listeners = new ArrayList();
        this.opcode15Listeners = new ArrayList();
        this.opcode34Listeners = new ArrayList();
        this.opcode18Listeners = new ArrayList();
        this.opcode19Listeners = new ArrayList();
        this.opcode101Listeners = new ArrayList();
        this.opcode20Listeners = new ArrayList();
        this.opcode21Listeners = new ArrayList();
        this.opcode23Listeners = new ArrayList();
        this.opcode72Listeners = new ArrayList();
        this.opcode78Listeners = new ArrayList();
        this.opcode128Listeners = new ArrayList();
        this.opcode129Listeners = new ArrayList();
        this.opcode160Listeners = new ArrayList();
        this.opcode161Listeners = new ArrayList();
        this.opcode164Listeners = new ArrayList();
        this.opcode165Listeners = new ArrayList();
        this.opcode208Listeners = new ArrayList();
        this.opcode209Listeners = new ArrayList();
        this.opcode167Listeners = new ArrayList();
        this.opcode210Listeners = new ArrayList();
        this.opcode169Listeners = new ArrayList();
        this.opcode174Listeners = new ArrayList();
        this.opcode177Listeners = new ArrayList();
        this.opcode178Listeners = new ArrayList();
        this.opcode184Listeners = new ArrayList();
        this.opcode185Listeners = new ArrayList();
        this.opcode186Listeners = new ArrayList();
        this.opcode187Listeners = new ArrayList();
        this.opcode225Listeners = new ArrayList();
        this.opcode285Listeners = new ArrayList();
        this.opcode31Listeners = new ArrayList();
        this.opcode32Listeners = new ArrayList();
        this.opcode148Listeners = new ArrayList();
        this.opcode149Listeners = new ArrayList();
        this.opcode150Listeners = new ArrayList();
        this.opcode142Listeners = new ArrayList();
        this.opcode151Listeners = new ArrayList();
        this.opcode26Listeners = new ArrayList();
        this.opcode158Listeners = new ArrayList();
        this.opcode27Listeners = new ArrayList();
        this.opcode264Listeners = new ArrayList();
        this.opcode28Listeners = new ArrayList();
        this.opcode33Listeners = new ArrayList();
        this.opcode30Listeners = new ArrayList();
        this.opcode51Listeners = new ArrayList();
        this.opcode103Listeners = new ArrayList();
        this.opcode55Listeners = new ArrayList();
        this.opcode132Listeners = new ArrayList();
        this.opcode227Listeners = new ArrayList();
        this.opcode145Listeners = new ArrayList();
        this.opcode82Listeners = new ArrayList();
        this.opcode80Listeners = new ArrayList();
        this.opcode81Listeners = new ArrayList();
        this.opcode200Listeners = new ArrayList();
        this.opcode201Listeners = new ArrayList();
        this.opcode202Listeners = new ArrayList();
        this.opcode206Listeners = new ArrayList();
        this.opcode207Listeners = new ArrayList();
        this.opcode268Listeners = new ArrayList();
        this.opcode317Listeners = new ArrayList();
        this.opcode105Listeners = new ArrayList();
    }

    /**
     * Forwards an incoming message to every registered MessageListener.
     */
    @Override
    public final void onMessage(Message message) {
        // Calls handlers in insertion order. If one listener throws, the exception leaves
        // onMessage and the remaining handlers are skipped for that message.
        for (MessageListener listener : (ArrayList<MessageListener>) handlers) {
            listener.onMessage(message);
        }
    }

    /**
     * Entry point for every decoded packet, called by the reader through readPacket. An exception
     * from a wrapper constructor, a listener, the sink or the chain propagates out of this method.
     * In readStream nothing catches it except an IOException, so any other exception leaves
     * readStream as well.
     */
    @Override
    public final void dispatch(Packet packet) {
        // Observers run before any typed handling, so they see the packet even when its wrapper
        // constructor later throws or its opcode has no case.
        for (PacketListener listener : (ArrayList<PacketListener>) observers) {
            listener.dispatch(packet);
        }

        // Each case follows the same order: construct the wrapper from the raw packet, loop over
        // one list, then optionally forward the wrapper. Because construction comes first, a
        // constructor that throws stops that case before any of its listeners run.
        switch (packet.opcode) {
            // The wrapper built here is not kept, and the loop calls only getClass, so list
            // members get no data from the packet; a null element would still throw a
            // NullPointerException.
            case 0:
                new Packet0(packet);
                for (MapHost handler : (ArrayList<MapHost>) h2Listeners2) {
                    handler.getClass();
                }
                break;

            // Many branches build a wrapper without storing it and call handle with no argument. A
            // listener in such a branch learns only that a packet with this opcode arrived, not
            // what it contained.
            case 1:
                new ButtonListener(packet);
                for (BackgroundHolder listener : (ArrayList<BackgroundHolder>) opcode1xListeners) {
                    listener.handle();
                }
                break;

            case 2:
                new Packet2(packet);
                for (WayPointExporter listener : (ArrayList<WayPointExporter>) opcode0xListeners) {
                    listener.handle();
                }
                break;

            // Here the wrapper is kept and passed to each listener, so every Packet3Listener
            // receives the same Packet3 instance; a change one listener makes to it is visible to
            // the listeners after it.
            case 3:
                Packet3 p3 = new Packet3(packet);
                for (Packet3Listener listener : (ArrayList<Packet3Listener>) opcode6xListeners) {
                    listener.handle(p3);
                }
                break;

            case 4:
                new Packet4(packet);
                for (LayerPopup listener : (ArrayList<LayerPopup>) opcode4xListeners) {
                    listener.handle();
                }
                break;

            case 5:
                new Packet5(packet);
                for (Packet5Listener listener : (ArrayList<Packet5Listener>) opcode5xListeners) {
                    listener.handle();
                }
                break;

            // Opcode 6 is served by opcode2xListeners and builds a TrackEntryHolder rather than a
            // numbered packet type; the wrapper type and list name differ from the opcode, so
            // check the switch before assuming a mapping.
            case 6:
                new TrackEntryHolder(packet);
                for (Packet6Listener listener : (ArrayList<Packet6Listener>) opcode2xListeners) {
                    listener.handle();
                }
                break;

            case 7:
                new Packet7(packet);
                for (Packet7Listener listener : (ArrayList<Packet7Listener>) opcode7xListeners) {
                    listener.handle();
                }
                break;

            case 8:
                new Packet8(packet);
                for (Packet8Listener listener : (ArrayList<Packet8Listener>) opcode8Listeners) {
                    listener.handle();
                }
                break;

            case 9:
                new Packet9(packet);
                for (Packet9Listener listener : (ArrayList<Packet9Listener>) opcode9Listeners) {
                    listener.handle();
                }
                break;

            case 10:
                new Packet10(packet);
                for (Packet10Listener listener : (ArrayList<Packet10Listener>) opcode10Listeners) {
                    listener.handle();
                }
                break;

            case 12:
                new Packet12(packet);
                for (Packet12Listener listener : (ArrayList<Packet12Listener>) opcode12Listeners) {
                    listener.handle();
                }
                break;

            case 15:
                new Packet15(packet);
                for (Packet15Listener listener : (ArrayList<Packet15Listener>) opcode15Listeners) {
                    listener.handle();
                }
                break;

            // The listeners run first and take no argument; only afterwards does the sink receive
            // the same Packet18. If a listener throws, sink.accept is skipped for this packet.
            case 18:
                Packet18 p18 = new Packet18(packet);
                for (Packet18Listener listener : (ArrayList<Packet18Listener>) opcode18Listeners) {
                    listener.handle();
                }
                sink.accept(p18);
                break;

            // Opcode 19 follows the same listeners-then-sink order as 18, and addCollector fills
            // its list.
            case 19:
                Packet19 p19 = new Packet19(packet);
                for (Packet19Listener listener : (ArrayList<Packet19Listener>) opcode19Listeners) {
                    listener.handle();
                }
                sink.accept(p19);
                break;

            // Worked trace for an opcode-20 packet: every observer gets the raw packet, one
            // Packet20 is built, each Packet20Listener added through addFinalizer receives it in
            // insertion order, and then chain.accept gets the same object. This is the only case
            // that feeds the chain instead of the sink.
            case 20:
                Packet20 p20 = new Packet20(packet);
                for (Packet20Listener listener : (ArrayList<Packet20Listener>) opcode20Listeners) {
                    listener.handle(p20);
                }
                chain.accept(p20);
                break;

            // Opcode 21 sends its wrapper to the sink even though the loop passes it to no
            // listener and touches each element only through getClass.
            case 21:
                Packet21 p21 = new Packet21(packet);
                for (Packet21Listener listener : (ArrayList<Packet21Listener>) opcode21Listeners) {
                    listener.getClass();
                }
                sink.accept(p21);
                break;

            // Listeners for opcode 23 are called through bind rather than handle, each with the
            // same TrackHost built from the packet, and nothing is forwarded afterwards.
            case 23:
                TrackHost p23 = new TrackHost(packet);
                for (ExportClickListener listener : (ArrayList<ExportClickListener>) opcode23Listeners) {
                    listener.bind(p23);
                }
                break;

            case 26:
                new Packet26(packet);
                for (Packet26Listener listener : (ArrayList<Packet26Listener>) opcode26Listeners) {
                    listener.handle();
                }
                break;

            case 27:
                new Packet27(packet);
                for (Packet27Listener listener : (ArrayList<Packet27Listener>) opcode27Listeners) {
                    listener.handle();
                }
                break;

            case 28:
                new Packet28(packet);
                for (Packet28Listener listener : (ArrayList<Packet28Listener>) opcode28Listeners) {
                    listener.handle();
                }
                break;

            case 30:
                new Packet30(packet);
                for (Packet30Listener listener : (ArrayList<Packet30Listener>) opcode30Listeners) {
                    listener.handle();
                }
                break;

            case 31:
                new Packet31(packet);
                for (Packet31Listener listener : (ArrayList<Packet31Listener>) opcode31Listeners) {
                    listener.handle();
                }
                break;

            case 32:
                new Packet32(packet);
                for (ChoiceListener listener : (ArrayList<ChoiceListener>) opcode32Listeners) {
                    listener.handle();
                }
                break;

            case 33:
                new Packet33(packet);
                for (Packet33Listener listener : (ArrayList<Packet33Listener>) opcode33Listeners) {
                    listener.handle();
                }
                break;

            // The wrapper here is a MenuItemClickListener built from the packet. It is passed
            // first to each DialogDismissListener added via addListener and then to the sink, so
            // the sink sees it only after every listener returns normally.
            case 34:
                MenuItemClickListener p34 = new MenuItemClickListener(packet);
                for (DialogDismissListener listener : (ArrayList<DialogDismissListener>) opcode34Listeners) {
                    listener.handle(p34);
                }
                sink.accept(p34);
                break;

            case 35:
                new Packet35(packet);
                for (Packet35Listener listener : (ArrayList<Packet35Listener>) opcode35Listeners) {
                    listener.handle();
                }
                break;

            case 37:
                new Packet37(packet);
                for (TouchFeedbackThread listener : (ArrayList<TouchFeedbackThread>) opcode37Listeners) {
                    listener.handle();
                }
                break;

            case 38:
                new Packet38(packet);
                for (Packet38Listener listener : (ArrayList<Packet38Listener>) opcode38Listeners) {
                    listener.handle();
                }
                break;

            case 39:
                new Packet39(packet);
                for (TileDownloadTask listener : (ArrayList<TileDownloadTask>) opcode39Listeners) {
                    listener.handle();
                }
                break;

            // Opcode 49 reads h2Listeners, the one list whose name holds no opcode number; there
            // is no add method for it in this class.
            case 49:
                new Packet49(packet);
                for (Packet49Listener listener : (ArrayList<Packet49Listener>) h2Listeners) {
                    listener.handle();
                }
                break;

            case 51:
                new Packet51(packet);
                for (Packet51Listener listener : (ArrayList<Packet51Listener>) opcode51Listeners) {
                    listener.handle();
                }
                break;

            case 53:
                new Packet53(packet);
                for (Packet53Listener listener : (ArrayList<Packet53Listener>) opcode53Listeners) {
                    listener.handle();
                }
                break;

            case 55:
                new Packet55(packet);
                for (Packet55Listener listener : (ArrayList<Packet55Listener>) opcode55Listeners) {
                    listener.handle();
                }
                break;

            case 72:
                new Packet72(packet);
                for (Packet72Listener listener : (ArrayList<Packet72Listener>) opcode72Listeners) {
                    listener.handle();
                }
                break;

            case 78:
                new Packet78(packet);
                for (Packet78Listener listener : (ArrayList<Packet78Listener>) opcode78Listeners) {
                    listener.handle();
                }
                break;

            case 80:
                new Packet80(packet);
                for (GpsPlayerTask listener : (ArrayList<GpsPlayerTask>) opcode80Listeners) {
                    listener.handle();
                }
                break;

            case 81:
                new DelayedClearRunnable(packet);
                for (Packet81Listener listener : (ArrayList<Packet81Listener>) opcode81Listeners) {
                    listener.handle();
                }
                break;

            case 82:
                new MenuListAdapter(packet);
                for (Packet82Listener listener : (ArrayList<Packet82Listener>) opcode82Listeners) {
                    listener.handle();
                }
                break;

            // Opcode 101 follows the listeners-then-sink order; the wrapper reaches the sink only
            // if all listeners return normally.
            case 101:
                Packet101 p101 = new Packet101(packet);
                for (Packet101Listener listener : (ArrayList<Packet101Listener>) opcode101Listeners) {
                    listener.handle();
                }
                sink.accept(p101);
                break;

            case 103:
                new Packet103(packet);
                for (Packet103Listener listener : (ArrayList<Packet103Listener>) opcode103Listeners) {
                    listener.handle();
                }
                break;

            case 105:
                new Packet105(packet);
                for (Packet105Listener listener : (ArrayList<Packet105Listener>) opcode105Listeners) {
                    listener.handle();
                }
                break;

            case 106:
                new Packet106(packet);
                for (Packet106Listener listener : (ArrayList<Packet106Listener>) opcode106Listeners) {
                    listener.handle();
                }
                break;

            case 127:
                new Packet127(packet);
                for (Packet127Listener listener : (ArrayList<Packet127Listener>) opcode127Listeners) {
                    listener.handle();
                }
                break;

            case 128:
                new Packet128(packet);
                for (Packet128Listener listener : (ArrayList<Packet128Listener>) opcode128Listeners) {
                    listener.handle();
                }
                break;

            case 129:
                new Packet129(packet);
                for (Packet129Listener listener : (ArrayList<Packet129Listener>) opcode129Listeners) {
                    listener.handle();
                }
                break;

            case 131:
                new Packet131(packet);
                for (FileScanTask listener : (ArrayList<FileScanTask>) opcode131Listeners) {
                    listener.handle();
                }
                break;

            case 132:
                new Packet132(packet);
                for (Packet132Listener listener : (ArrayList<Packet132Listener>) opcode132Listeners) {
                    listener.handle();
                }
                break;

            // Opcode 142 is the last case that feeds the sink: construct, run the no-argument
            // listeners, then sink.accept with the Packet142.
            case 142:
                Packet142 p142 = new Packet142(packet);
                for (Packet142Listener listener : (ArrayList<Packet142Listener>) opcode142Listeners) {
                    listener.handle();
                }
                sink.accept(p142);
                break;

            // Case labels are not contiguous: opcodes with no label, such as 11, 22 or 146, skip
            // every typed list and reach default.
            case 145:
                new TrackLoader(packet);
                for (Packet145Listener listener : (ArrayList<Packet145Listener>) opcode145Listeners) {
                    listener.handle();
                }
                break;

            case 148:
                new Packet148(packet);
                for (Packet148Listener listener : (ArrayList<Packet148Listener>) opcode148Listeners) {
                    listener.handle();
                }
                break;

            case 149:
                new Packet149(packet);
                for (Packet149Listener listener : (ArrayList<Packet149Listener>) opcode149Listeners) {
                    listener.handle();
                }
                break;

            case 150:
                new Packet150(packet);
                for (Packet150Listener listener : (ArrayList<Packet150Listener>) opcode150Listeners) {
                    listener.handle();
                }
                break;

            case 151:
                new Packet151(packet);
                for (Packet151Listener listener : (ArrayList<Packet151Listener>) opcode151Listeners) {
                    listener.handle();
                }
                break;

            case 158:
                new Packet158(packet);
                for (Packet158Listener listener : (ArrayList<Packet158Listener>) opcode158Listeners) {
                    listener.handle();
                }
                break;

            case 159:
                new Packet159(packet);
                for (Packet159Listener listener : (ArrayList<Packet159Listener>) opcode159Listeners) {
                    listener.handle();
                }
                break;

            case 160:
                new Packet160(packet);
                for (Packet160Listener listener : (ArrayList<Packet160Listener>) opcode160Listeners) {
                    listener.handle();
                }
                break;

            case 161:
                new ScanContext(packet);
                for (Packet161Listener listener : (ArrayList<Packet161Listener>) opcode161Listeners) {
                    listener.handle();
                }
                break;

            case 162:
                new Packet162(packet);
                for (Packet162Listener listener : (ArrayList<Packet162Listener>) opcode162Listeners) {
                    listener.handle();
                }
                break;

            case 164:
                new Packet164(packet);
                for (Packet164Listener listener : (ArrayList<Packet164Listener>) opcode164Listeners) {
                    listener.handle();
                }
                break;

            case 165:
                new DeferredAction(packet);
                for (ConnectClickListener listener : (ArrayList<ConnectClickListener>) opcode165Listeners) {
                    listener.handle();
                }
                break;

            case 167:
                new Packet167(packet);
                for (Packet167Listener listener : (ArrayList<Packet167Listener>) opcode167Listeners) {
                    listener.handle();
                }
                break;

            case 169:
                new Packet169(packet);
                for (Packet169Listener listener : (ArrayList<Packet169Listener>) opcode169Listeners) {
                    listener.handle();
                }
                break;

            case 174:
                new Packet174(packet);
                for (Packet174Listener listener : (ArrayList<Packet174Listener>) opcode174Listeners) {
                    listener.handle();
                }
                break;

            case 177:
                new Packet177(packet);
                for (Packet177Listener listener : (ArrayList<Packet177Listener>) opcode177Listeners) {
                    listener.handle();
                }
                break;

            case 178:
                new Packet178(packet);
                for (IndexedRunnable listener : (ArrayList<IndexedRunnable>) opcode178Listeners) {
                    listener.handle();
                }
                break;

            case 184:
                new Packet184(packet);
                for (Packet184Listener listener : (ArrayList<Packet184Listener>) opcode184Listeners) {
                    listener.handle();
                }
                break;

            case 185:
                new Packet185(packet);
                for (Packet185Listener listener : (ArrayList<Packet185Listener>) opcode185Listeners) {
                    listener.handle();
                }
                break;

            case 186:
                new Packet186(packet);
                for (Packet186Listener listener : (ArrayList<Packet186Listener>) opcode186Listeners) {
                    listener.handle();
                }
                break;

            case 187:
                new Packet187(packet);
                for (Packet187Listener listener : (ArrayList<Packet187Listener>) opcode187Listeners) {
                    listener.handle();
                }
                break;

            case 188:
                new Packet188(packet);
                for (Packet188Listener listener : (ArrayList<Packet188Listener>) opcode188Listeners) {
                    listener.handle();
                }
                break;

            case 200:
                new Packet200(packet);
                for (Packet200Listener listener : (ArrayList<Packet200Listener>) opcode200Listeners) {
                    listener.handle();
                }
                break;

            case 201:
                new Packet201(packet);
                for (Packet201Listener listener : (ArrayList<Packet201Listener>) opcode201Listeners) {
                    listener.handle();
                }
                break;

            case 202:
                new Packet202(packet);
                for (ClickListener listener : (ArrayList<ClickListener>) opcode202Listeners) {
                    listener.handle();
                }
                break;

            case 206:
                new Packet206(packet);
                for (AddressViewHolder listener : (ArrayList<AddressViewHolder>) opcode206Listeners) {
                    listener.handle();
                }
                break;

            case 207:
                new Packet207(packet);
                for (Packet207Listener listener : (ArrayList<Packet207Listener>) opcode207Listeners) {
                    listener.handle();
                }
                break;

            case 208:
                new Packet208(packet);
                for (ProgressTracker listener : (ArrayList<ProgressTracker>) opcode208Listeners) {
                    listener.handle();
                }
                break;

            case 209:
                new ConfirmListener(packet);
                for (ImportJob listener : (ArrayList<ImportJob>) opcode209Listeners) {
                    listener.handle();
                }
                break;

            case 210:
                new Packet210(packet);
                for (Packet210Listener listener : (ArrayList<Packet210Listener>) opcode210Listeners) {
                    listener.handle();
                }
                break;

            case 225:
                new Packet225(packet);
                for (Packet225Listener listener : (ArrayList<Packet225Listener>) opcode225Listeners) {
                    listener.handle();
                }
                break;

            case 227:
                new Packet227(packet);
                for (Packet227Listener listener : (ArrayList<Packet227Listener>) opcode227Listeners) {
                    listener.handle();
                }
                break;

            case 258:
                new TrackCountTask(packet);
                for (ExportConfirmListener listener : (ArrayList<ExportConfirmListener>) opcode258Listeners) {
                    listener.handle();
                }
                break;

            case 259:
                new NameConfirmListenerPacket(packet);
                for (DialogCancelListener listener : (ArrayList<DialogCancelListener>) opcode259Listeners) {
                    listener.handle();
                }
                break;

            case 262:
                new Packet262(packet);
                for (Packet262Listener listener : (ArrayList<Packet262Listener>) opcode262Listeners) {
                    listener.handle();
                }
                break;

            case 264:
                new Packet264(packet);
                for (Packet264Listener listener : (ArrayList<Packet264Listener>) opcode264Listeners) {
                    listener.handle();
                }
                break;

            case 268:
                new DismissTask(packet);
                for (Packet268Listener listener : (ArrayList<Packet268Listener>) opcode268Listeners) {
                    listener.handle();
                }
                break;

            case 285:
                new Packet285(packet);
                for (Packet285Listener listener : (ArrayList<Packet285Listener>) opcode285Listeners) {
                    listener.handle();
                }
                break;

            case 317:
                new Packet317(packet);
                for (Packet317Listener listener : (ArrayList<Packet317Listener>) opcode317Listeners) {
                    listener.handle();
                }
                break;

            // Opcodes without a case are dropped silently after the observers have seen them; no
            // wrapper is built and neither the sink nor the chain is called.
            default:
                break;
        }

    }

    /**
     * Pulls packets from the stream until the reader reports none left, feeding each one into
     * dispatch through readPacket. This method never closes the stream, so the caller keeps
     * ownership of it and must close it.
     */
    public final void readStream(final FileInputStream stream) {
        try {
            // hasNext is checked before every read, so a stream for which it immediately returns
            // false produces no dispatch calls at all.
            while (reader.hasNext(stream)) {
                // Passing this makes the reader call back into dispatch, so all listener work for
                // a packet happens synchronously inside this call, before the next hasNext check.
                reader.readPacket(stream, this);
                // reset runs only after readPacket returns normally. If readPacket throws an
                // IOException, reset is skipped for that packet and the loop ends through the
                // catch below.
                reader.reset();
            }
        } catch (IOException e) {
            // reading stops silently on an I/O error
        }
    }


    /**
     * Adds to the opcode-34 list. An ArrayList keeps duplicates, so adding the same listener twice
     * makes it receive each opcode-34 wrapper twice, and a null entry makes the next opcode-34
     * dispatch throw. Adding from inside a running dispatch loop over this same list may make the
     * ArrayList iterator throw ConcurrentModificationException.
     */
    public final void addListener(DialogDismissListener listener) {
        opcode34Listeners.add(listener);
    }

    /**
     * Feeds the opcode-23 list, whose members are called through bind with the TrackHost wrapper;
     * the same duplicate and null rules as the other add methods apply.
     */
    public final void addWrapperListener(ExportClickListener listener) {
        opcode23Listeners.add(listener);
    }

    /**
     * Feeds the list used for opcode 0, whose members are reached only through getClass during
     * dispatch.
     */
    public final void addIgnoredListener(MapHost listener) {
        h2Listeners2.add(listener);
    }

    /**
     * Feeds opcode 19; these listeners run before the sink receives the Packet19.
     */
    public final void addCollector(Packet19Listener listener) {
        opcode19Listeners.add(listener);

    }


    /**
     * Feeds opcode 20; each listener receives the Packet20 before the chain does.
     */
    public final void addFinalizer(Packet20Listener listener) {
        opcode20Listeners.add(listener);
    }

    /**
     * Feeds opcode 18; these listeners run with no argument, before the sink receives the
     * Packet18.
     */
    public final void addSink(Packet18Listener listener) {
        opcode18Listeners.add(listener);
    }

    /**
     * Feeds opcodeAndListeners for opcode 3 through the field named opcode6xListeners; each
     * listener receives the parsed Packet3, and no sink or chain step follows.
     */
    public final void addGate(Packet3Listener listener) {
        opcode6xListeners.add(listener);
    }


}
