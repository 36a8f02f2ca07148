/*
 * A SAXException subclass whose toString always returns a fixed message.
 */
package dalvofen;

import org.xml.sax.SAXException;

final class GpxTerminationException extends SAXException {
	
	@Override
	public final String toString(){
		return "GPX Termination Exception";
	}
}
