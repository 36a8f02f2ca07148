/*
 * Callback taking one CrankParameters object from the ANT+ bike power plugin classes.
 */
package app.sensor.power;

import com.dsi.ant.plugins.antplus.pcc.AntPlusBikePowerPcc.CrankParameters;

public interface CrankListener {
    void onCrankParameters(CrankParameters crankParameters);
}
