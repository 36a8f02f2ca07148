// Stand-in for the FIT SDK's FitRuntimeException under its shrunk name j2: carries the com.garmin.fit exception on.
package dispatch;

public final class j2 extends RuntimeException {

	j2(RuntimeException cause){
		super(cause.getMessage(), cause);
	}
}
