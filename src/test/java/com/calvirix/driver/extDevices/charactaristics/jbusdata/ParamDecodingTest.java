/*
 * Feeds raw bytes to the J-Bus characteristic decoders and checks the HTML text they present. For
 * battery and fluids the test checks the form built from the shared UnitConnectorBase.mJBusValues
 * the decoder fills. All-ones fields read as Unknown or -1.
 */
package com.calvirix.driver.extDevices.charactaristics.jbusdata;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothGattCharacteristic;

import com.calvirix.driver.extDevices.JBusInfoForm;
import com.calvirix.driver.extDevices.UnitConnectorBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ParamDecodingTest {

    /**
     * Wraps the bytes, low eight bits of each, as the value of a characteristic with a random
     * UUID.
     */
    static BluetoothGattCharacteristic value(int... bytes) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.randomUUID(), 0, 0);
        byte[] value = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) value[i] = (byte) bytes[i];
        c.setValue(value);
        return c;
    }

    @Test
    public void shortRpmFrameUsesTheRegularRpmAndMarksUnknowns() {
        // no hi-res field: regular rpm 6400 * 0.125 = 800; speed 0xFFFF unknown
        String s = new ParamRpmAndSpeedCharacteristicInfo(null).getCharacteristicValue(value(0x00, 0x19, 0xFF, 0xFF, 0xFF, 25, 10)).getPresentation();
        assertEquals("<b>RPM = </b>800;<br/><b>Speed = </b>Unknown;<br/><b>Load = </b>Unknown;"
                + "<br/><b>Oil pressure = </b>100kPa;<br/><b>Intake Manifold(boost) pressure = </b>20kPa;", s);
    }

    @Test
    public void odometerWithoutEngineHoursOrReading() {
        // Four FF bytes make the odometer Unknown, and 0x80 = 128 is named as the J1708 source
        // address.
        String s = new ParamOdometerAndEngineHoursInfo(null).getCharacteristicValue(value(0xFF, 0xFF, 0xFF, 0xFF, 0x80, 0)).getPresentation();
        assertEquals("<b>ODO = </b>Unknown(Source:J1708 SA 128)", s);
    }

    @Test
    public void unknownVoltageAndCoolantAreSentAsNoReading() {
        // voltage 0xFFFF and coolant 0xFF unknown; current 0 A, levels 80 %, oil temperatures 100C
        new ParamBatteryAndFluidsInfo(null).getCharacteristicValue(value(0xFF, 0xFF, 125, 0xFF, 200, 0xA0, 0x2E, 200, 0xA0, 0x2E, 200));
        JBusInfoForm sent = JBusInfoForm.createForm(UnitConnectorBase.mJBusValues);
        assertEquals(-1, sent.battery_level);
        assertEquals(-1, sent.engine_temp);
    }
}
