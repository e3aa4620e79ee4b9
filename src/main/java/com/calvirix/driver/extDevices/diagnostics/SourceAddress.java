/*
 * Turns a numeric bus node identifier into a human-readable device label for diagnostics display.
 * Two static lookup tables map byte-sized codes to names. getString picks a table by protocol
 * index, prefixes the name with a bold HTML tag, and returns fixed text for unknown codes or
 * unsupported indexes. The tables are filled once when the class loads and never written again by
 * the shown code, so getString depends only on its two arguments and needs no setup or call order.
 */
package com.calvirix.driver.extDevices.diagnostics;

import java.util.HashMap;

/**
 * Holds only static state and one static method, so it is used without creating an instance.
 */
public class SourceAddress {
    /**
     * MID table for protocol index 1, built with double-brace initialization (an anonymous HashMap
     * subclass whose instance initializer calls put). Its keys run without gaps from 0x80 through
     * 0xFF, 128 entries in all, so every value 128 to 255 resolves to a label and every value
     * below 128 gives "?" in getString.
     */
    private static final HashMap<Integer, String> J1708_MID = new HashMap<Integer, String>(){
        {
            put(0x80, "Engine #1");
            put(0x81, "Turbocharger");
            put(0x82, "Transmission");
            put(0x83, "Power Takeoff");
            put(0x84, "Axle, Power Unit");
            put(0x85, "Axle, Trailer");
            // Several codes share the same "(Reclaimed)" text, so the returned label alone cannot
            // tell them apart; keep the numeric code alongside it if the exact node matters.
            put(0x86, "(Reclaimed)");
            put(0x87, "(Reclaimed)");
            put(0x88, "Brakes, Power Unit");
            put(0x89, "Brakes, Trailer #1");
            put(0x8A, "Brakes, Trailer #2");
            put(0x8B, "Brakes, Trailer #3");
            put(0x8C, "Instrument Cluster");
            put(0x8D, "Trip Recorder");
            put(0x8E, "Vehicle Management System");
            put(0x8F, "Fuel System");
            put(0x90, "Cruise Control");
            put(0x91, "Road Speed Indicator");
            put(0x92, "Cab Climate Control");
            put(0x93, "Cargo Refrigeration / Heating, Trailer");
            put(0x94, "(Reclaimed)");
            put(0x95, "(Reclaimed)");
            put(0x96, "Suspension, Power Unit");
            put(0x97, "Suspension, Trailer");
            put(0x98, "(Reclaimed)");
            put(0x99, "(Reclaimed)");
            put(0x9A, "Diagnostic Systems, Power Unit");
            put(0x9B, "Diagnostic Systems, Trailer");
            put(0x9C, "(Reclaimed)");
            put(0x9D, "(Reclaimed) Park Brake Controller");
            put(0x9E, "Electrical Charging System");
            put(0x9F, "Proximity Detector, Front");
            put(0xA0, "Proximity Detector, Rear");
            put(0xA1, "Aerodynamic Control Unit");
            put(0xA2, "Vehicle Navigation Unit");
            put(0xA3, "Vehicle Security");
            put(0xA4, "Multiplex");
            put(0xA5, "Communication Unit-Ground");
            put(0xA6, "Tires, Power Unit");
            put(0xA7, "Tires, Trailer");
            put(0xA8, "Tires, Trailer #2");
            put(0xA9, "Tires, Trailer #3");
            put(0xAA, "Electrical");
            put(0xAB, "Driver Information Center #1");
            put(0xAC, "Off-board Diagnostics #1");
            put(0xAD, "Engine Retarder");
            put(0xAE, "Cranking/Starting System");
            put(0xAF, "Engine #2");
            put(0xB0, "Transmission, Additional /Hybrid Control Module");
            put(0xB1, "Particulate Trap System");
            put(0xB2, "Vehicle Sensors to Data Converter");
            put(0xB3, "Data Logging Computer");
            put(0xB4, "Off-board Diagnostics #2");
            put(0xB5, "Communication Unit-Satellite");
            put(0xB6, "Off-board Programming Station");
            put(0xB7, "Engine #3");
            put(0xB8, "Rear Axle Steering Controller");
            put(0xB9, "Pneumatic System Controller");
            put(0xBA, "Tires Control Unit");
            put(0xBB, "Vehicle Management System #2");
            put(0xBC, "Vehicle Management System #3");
            // Some entries hold only the decimal form of their own key instead of a device name,
            // for example 0xBD is 189 and 0xC0 is 192, so callers get a number string back for
            // these codes.
            put(0xBD, "189");
            put(0xBE, "Refrigerant Management Protection and Diagnostics");
            put(0xBF, "Vehicle Location Unit-Differential Correction");
            put(0xC0, "192");
            put(0xC1, "193");
            put(0xC2, "194");
            put(0xC3, "Annunciator Unit");
            put(0xC4, "196");
            put(0xC5, "197");
            put(0xC6, "198");
            put(0xC7, "199");
            put(0xC8, "Environment Monitor Unit / Auxiliary Cab Climate Control");
            put(0xC9, "Vehicle Status Points Monitor Unit");
            put(0xCA, "High Speed Communications Unit");
            put(0xCB, "Mobile Data Terminal Unit");
            put(0xCC, "Vehicle Proximity, Right Side");
            put(0xCD, "Vehicle Proximity, Left Side");
            put(0xCE, "Base Unit (Radio Gateway to Fixed End)");
            put(0xCF, "Bridge from SAE J1708 Drivetrain Link");
            put(0xD0, "Maintenance Printer");
            put(0xD1, "Fifth Wheel Hitch Monitoring Device");
            put(0xD2, "210");
            put(0xD3, "Smart Card Terminal");
            put(0xD4, "Mobile Data Terminal");
            put(0xD5, "Vehicle Control Head Touch Screen");
            put(0xD6, "Silent Alarm Unit");
            put(0xD7, "215");
            put(0xD8, "Lighting Control Administrator Unit");
            put(0xD9, "Tractor/Trailer Gateway, Tractor Mounted");
            put(0xDA, "Tractor/Trailer Gateway, Trailer Mounted");
            put(0xDB, "Collision Avoidance Systems");
            put(0xDC, "Tachograph");
            put(0xDD, "Driver Information Center #2");
            put(0xDE, "Driveline Retarder");
            put(0xDF, "Transmission Shift Console-Primary");
            put(0xE0, "Parking Heater");
            put(0xE1, "Weighing System, Axle Group #1 / Vehicle");
            put(0xE2, "Weighing System, Axle Group #2");
            put(0xE3, "Weighing System, Axle Group #3");
            put(0xE4, "Weighing System, Axle Group #4");
            put(0xE5, "Weighing System, Axle Group #5");
            put(0xE6, "Weighing System, Axle Group #6");
            put(0xE7, "Communication Unit-Cellular");
            put(0xE8, "Safety Restraint System #1");
            put(0xE9, "Intersection Preemption Emitter");
            put(0xEA, "Instrument Cluster #2");
            put(0xEB, "Engine Oil Control System");
            put(0xEC, "236");
            put(0xED, "237");
            put(0xEE, "Idle Adjust System");
            put(0xEF, "239");
            put(0xF0, "240");
            put(0xF1, "Fuel Tank Monitor");
            put(0xF2, "(Reclaimed)");
            put(0xF3, "(Reclaimed)");
            put(0xF4, "(Reclaimed)");
            put(0xF5, "Weighing System Display");
            put(0xF6, "Brakes, Trailer #4");
            put(0xF7, "Brakes, Trailer #5");
            put(0xF8, "Forward Road Image Processor");
            put(0xF9, "Body Controller");
            put(0xFA, "Steering Column Unit");
            put(0xFB, "(Reclaimed)");
            put(0xFC, "(Reclaimed)");
            put(0xFD, "Brake Stroke Alert Monitor, Tractor");
            put(0xFE, "Safety Restraint System #2");
            // The top key 0xFF is still a normal entry here, unlike the J1939 table where 0xFF has
            // its own meaning.
            put(0xFF, "Reserved-to be assigned");
        }};

    /**
     * Source-address table for protocol index 0. Unlike the MID table it is sparse: keys 0x00
     * through 0x5A, 0xA8 through 0xCF and 0xE9 through 0xFF are present, while 0x5B through 0xA7
     * and 0xD0 through 0xE8 are absent and make getString return "?".
     */
    private static final HashMap<Integer, String> J1939 = new HashMap<Integer, String>(){
        {
            // Keys 0x00 through 0x5A are contiguous, one put per code, grouped sixteen to a block
            // by the blank lines.
            put(0x00, "Engine #1");
            put(0x01, "Engine #2");
            put(0x02, "Turbocharger");
            put(0x03, "Transmission #1");
            put(0x04, "Transmission #2");
            put(0x05, "Shift Console - Primary");
            put(0x06, "Shift Console - Secondary");
            put(0x07, "Power TakeOff - (Main or Rear)");
            put(0x08, "Axle - Steering");
            put(0x09, "Axle - Drive #1");
            put(0x0A, "Axle - Drive #2");
            put(0x0B, "Brakes - System Controller");
            put(0x0C, "Brakes - Steer Axle");
            put(0x0D, "Brakes - Drive axle #1");
            put(0x0E, "Brakes - Drive Axle #2");
            put(0x0F, "Retarder - Engine");

            put(0x10, "Retarder - Driveline");
            put(0x11, "Cruise Control");
            put(0x12, "Fuel System");
            put(0x13, "Steering Controller");
            put(0x14, "Suspension - Steer Axle");
            put(0x15, "Suspension - Drive Axle #1");
            put(0x16, "Suspension - Drive Axle #2");
            put(0x17, "Instrument Cluster #1");
            put(0x18, "Trip Recorder");
            put(0x19, "Passenger-Operator Climate Control #1");
            put(0x1A, "Alternator/Electrical Charging System");
            put(0x1B, "Aerodynamic Control");
            put(0x1C, "Vehicle Navigation");
            put(0x1D, "Vehicle Security");
            put(0x1E, "Electrical System");
            put(0x1F, "Starter System");

            put(0x20, "Tractor-Trailer Bridge #1");
            put(0x21, "Body Controller");
            put(0x22, "Auxiliary Valve Control");
            put(0x23, "Hitch Control");
            put(0x24, "Power TakeOff (Front or Secondary)");
            put(0x25, "Off Vehicle Gateway");
            put(0x26, "Virtual Terminal (in cab)");
            put(0x27, "Management Computer #1");
            put(0x28, "Cab Display #1");
            put(0x29, "Retarder, Exhaust, Engine #1");
            put(0x2A, "Headway Controller");
            put(0x2B, "On-Board Diagnostic Unit");
            put(0x2C, "Retarder, Exhaust, Engine #2");
            put(0x2D, "Endurance Braking System");
            put(0x2E, "Hydraulic Pump Controller");
            put(0x2F, "Suspension - System Controller #1");

            put(0x30, "Pneumatic - System Controller");
            put(0x31, "Cab Controller - Primary");
            put(0x32, "Cab Controller - Secondary");
            put(0x33, "Tire Pressure Controller");
            put(0x34, "Ignition Control Module #1");
            put(0x35, "Ignition Control Module #2");
            put(0x36, "Seat Control #1");
            put(0x37, "Lighting - Operator Controls");
            put(0x38, "Rear Axle Steering Controller #1");
            put(0x39, "Water Pump Controller");
            put(0x3A, "Passenger-Operator Climate Control #2");
            put(0x3B, "Transmission Display - Primary");
            put(0x3C, "Transmission Display - Secondary");
            put(0x3D, "Exhaust Emission Controller");
            put(0x3E, "Vehicle Dynamic Stability Controller");
            put(0x3F, "Oil Sensor");

            put(0x40, "Suspension - System Controller #2");
            put(0x41, "Information System Controller #1");
            put(0x42, "Ramp Control");
            put(0x43, "Clutch/Converter Unit");
            put(0x44, "Auxiliary Heater #1");
            put(0x45, "Auxiliary Heater #2");
            put(0x46, "Engine Valve Controller");
            put(0x47, "Chassis Controller #1");
            put(0x48, "Chassis Controller #2");
            put(0x49, "Propulsion Battery Charger");
            put(0x4A, "Communications Unit, Cellular");
            put(0x4B, "Communications Unit, Satellite");
            put(0x4C, "Communications Unit, Radio");
            put(0x4D, "Steering Column Unit");
            put(0x4E, "Fan Drive Controller");
            put(0x4F, "Seat Control #2");

            put(0x50, "Parking brake controller");
            put(0x51, "Aftertreatment #1 system gas intake");
            put(0x52, "Aftertreatment #1 system gas outlet");
            put(0x53, "Safety Restraint System");
            put(0x54, "Cab Display #2");
            put(0x55, "Diesel Particulate Filter Controller");
            put(0x56, "Aftertreatment #2 system gas intake");
            put(0x57, "Aftertreatment #2 system gas outlet");
            put(0x58, "Safety Restraint System #2");
            put(0x59, "Atmospheric Sensor");
            // Only key 0x5A itself carries this range text. Codes 0x5B (91) through 0x7F (127) are
            // not keys, so a lookup of 100, for example, returns "?" and not this sentence.
            put(0x5A, "thru 127 are reserved for future assignment by SAE");

            // The puts are written out of key order, which is harmless because a HashMap keeps no
            // order and no key here is put twice.
            put(0xF8, "File Server / Printer");
            put(0xF9, "Off Board Diagnostic-Service Tool #1");
            put(0xFA, "Off Board Diagnostic-Service Tool #2");
            put(0xFB, "On-Board Data Logger");
            put(0xFC, "Reserved for Experimental Use");
            put(0xFD, "Reserved for OEM");
            put(0xFE, "Null Address");
            put(0xFF, "GLOBAL (All-Any Node)");

            // Trailer codes come in blocks of eight, stepping down by trailer number: #5 starts at
            // 0xA8, #4 at 0xB0, #3 at 0xB8, #2 at 0xC0, #1 at 0xC8. Within a block, offset 0 is
            // the bridge, 2 the brakes, and so on, so 0xCA is 0xC8 + 2, Trailer #1 Brakes.
            put(0xA8, "Trailer #5 Bridge");
            put(0xA9, "Trailer #5 Lighting-electrical");
            put(0xAA, "Trailer #5 Brakes (ABS-EBS)");
            put(0xAB, "Trailer #5 Reefer");
            put(0xAC, "Trailer #5 Cargo");
            put(0xAD, "Trailer #5 Chassis-Suspension");
            put(0xAE, "Other Trailer #5 Devices");
            // The last two slots of each trailer block share one label, so the name alone cannot
            // distinguish them.
            put(0xAF, "Other Trailer #5 Devices");

            // Some labels end with a trailing space, and it is kept verbatim in the returned
            // string.
            put(0xB0, "Trailer #4 Bridge ");
            put(0xB1, "Trailer #4 Lighting-electrical");
            put(0xB2, "Trailer #4 Brakes (ABS-EBS)");
            put(0xB3, "Trailer #4 Reefer");
            put(0xB4, "Trailer #4 Cargo");
            put(0xB5, "Trailer #4 Chassis-Suspension");
            put(0xB6, "Other Trailer #4 Devices");
            put(0xB7, "Other Trailer #4 Devices");

            put(0xB8, "Trailer #3 Bridge ");
            put(0xB9, "Trailer #3 Lighting-electrical");
            put(0xBA, "Trailer #3 Brakes (ABS-EBS)");
            put(0xBB, "Trailer #3 Reefer");
            put(0xBC, "Trailer #3 Cargo");
            put(0xBD, "Trailer #3 Chassis-Suspension");
            put(0xBE, "Other Trailer #3 Devices");
            put(0xBF, "Other Trailer #3 Devices");

            put(0xC0, "Trailer #2 Bridge ");
            put(0xC1, "Trailer #2 Lighting-electrical");
            put(0xC2, "Trailer #2 Brakes (ABS-EBS)");
            put(0xC3, "Trailer #2 Reefer");
            put(0xC4, "Trailer #2 Cargo");
            put(0xC5, "Trailer #2 Chassis-Suspension");
            put(0xC6, "Other Trailer #2 Devices");
            put(0xC7, "Other Trailer #2 Devices");

            put(0xC8, "Trailer #1 Bridge ");
            put(0xC9, "Trailer #1 Lighting-electrical");
            put(0xCA, "Trailer #1 Brakes (ABS-EBS)");
            put(0xCB, "Trailer #1 Reefer");
            put(0xCC, "Trailer #1 Cargo");
            put(0xCD, "Trailer #1 Chassis-Suspension");
            put(0xCE, "Other Trailer #1 Devices");
            put(0xCF, "Other Trailer #1 Devices");

            // This block continues upward to the 0xF8 entries above, closing the high range from
            // 0xE9 to 0xFF with no gaps.
            put(0xE9, "Door Controller # 3");
            put(0xEA, "Door Controller #4");
            put(0xEB, "Tractor/Trailer Bridge #2");
            put(0xEC, "Door Controller #1");
            put(0xED, "Door Controller #2");
            put(0xEE, "Tachograph");
            put(0xEF, "Electric Propulsion Control Unit #1");

            put(0xF0, "Electric Propulsion Control Unit #2");
            put(0xF1, "Electric Propulsion Control Unit #3");
            put(0xF2, "Electric Propulsion Control Unit #4");
            put(0xF3, "Battery Pack Monitor #1");
            put(0xF4, "Battery Pack Monitor #2");
            put(0xF5, "Battery Pack Monitor #3");
            put(0xF6, "Battery Pack Monitor #4");
            put(0xF7, "Auxiliary Power Unit (APU)");
        }};


    /**
     * Returns a display string for code sa under protocol index. index 0 uses the J1939 table,
     * index 1 the MID table, index 2 yields "Not supported", and any other index yields "Unknown".
     * The sa argument is autoboxed to Integer for the lookup; since Integer equality is by value,
     * any int works, and negative or above-255 values simply miss and give "?". Example:
     * getString(0, 0x17) returns "<b>SA:</b> Instrument Cluster #1", and getString(1, 0x17)
     * returns "?".
     */
    public static String getString(int index, int sa){
        // The switch has no default branch; every case returns on its own, so only an index other
        // than 0, 1 or 2 reaches the final return.
        switch (index)
        {
            case 0:
                // Checking containsKey first keeps a miss from reaching the concatenation, where
                // get would return null and the result would read "<b>SA:</b> null".
                if(J1939.containsKey(sa))
                {
                    // The prefix is literal HTML bold markup, so this result is meant to be shown
                    // by something that renders HTML tags; plain-text output would show the tags.
                    return "<b>SA:</b> " + J1939.get(sa);
                }
                // A bare "?" carries no prefix, so a caller can tell a missing code apart from a
                // found one by the missing "<b>" tag.
                return "?";
            // Same pattern as case 0, but with the MID table and a "MID:" label. With keys 0x80 to
            // 0xFF only, getString(1, 0x80) gives "<b>MID:</b> Engine #1".
            case 1:
                if (J1708_MID.containsKey(sa))
                {
                    return "<b>MID:</b> " + J1708_MID.get(sa);
                }
                return "?";
            // Index 2 is accepted but has no table, so sa is ignored and the same text comes back
            // for every code.
            case 2:
                return "Not supported";
        }
        // Reached for any index outside 0 to 2, including negatives, and sa is not examined.
        return "Unknown";
    }
}
