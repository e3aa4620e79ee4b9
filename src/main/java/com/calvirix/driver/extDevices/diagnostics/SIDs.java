/*
 * Holds static lookup tables that turn an integer code into a descriptive label. There is one
 * HashMap per group of vehicle subsystems plus a shared Commons table. Every table is filled once,
 * when the class is initialized, through double-brace initialization: each field is an anonymous
 * HashMap subclass whose instance initializer calls put for every entry. Callers choose the table
 * for the group they have and call get with an Integer key; an unknown key gives null rather than
 * an error. Commons keys start at 0x97, while every other table's keys below 0x100 stop by 0x96,
 * so no key sits in both Commons and another table.
 */
package com.calvirix.driver.extDevices.diagnostics;

import java.util.HashMap;

/**
 * Serves only as a namespace for the static tables. It declares no constructor, method or instance
 * field, so an instance made through the implicit public constructor carries no state, and all use
 * goes through the static fields below. The tables are built in the order they appear here, when
 * the class is first initialized. No table reads another, so that order has no effect on their
 * contents.
 */
public class SIDs {

    /**
     * Each table field is public, static and not final, so any code in the program can replace the
     * reference or add, change and remove entries. A change made by one caller is seen by every
     * other, because each field holds a single map per loaded class. HashMap does no locking, so
     * writes made while other threads read need coordination from outside. The anonymous subclass
     * is created in a static context, so it keeps no reference to an enclosing instance.
     */
    public static HashMap<Integer, String> Commons = new HashMap<Integer, String>() {
        {
            // Keys run from 0x97 to 0x9b and then resume at 0xcb, so get for any value from 0x9c
            // through 0xca returns null from this table. The numbered labels follow the key by a
            // fixed offset: 0x99 - 0x96 = 3 gives System Diagnostic Code #3, and 0x9b gives #5.
            put(0x97, "System Diagnostic Code #1");
            put(0x98, "System Diagnostic Code #2");
            put(0x99, "System Diagnostic Code #3");
            put(0x9a, "System Diagnostic Code #4");
            put(0x9b, "System Diagnostic Code #5");
            // From here the keys are contiguous up to 0xff, one entry per value. Hex and decimal
            // literals box to the same Integer, so get(203) finds this entry just as get(0xcb)
            // does. Only Integer keys match: a Long 203L has the same numeric value, but
            // Long.equals never accepts an Integer, so that lookup returns null.
            put(0xcb, "Door Switch");
            put(0xcc, "Diagnostics Data Available Through Alternate Reporting Method");
            put(0xcd, "J1939 Network #3");
            put(0xce, "J1939 Network #2");
            put(0xcf, "Battery #1 Temperature");
            put(0xd0, "Battery #2 Temperature");
            put(0xd1, "Start Enable Device #2");
            put(0xd2, "Oil Temperature Sensor");
            put(0xd3, "Sensor Supply Voltage #2 (+5V DC)");
            put(0xd4, "Sensor Supply Voltage #1 (+5V DC)");
            put(0xd5, "PLC Data Link");
            put(0xd6, "ECU Backup Battery");
            put(0xd7, "Cab Interior Temperature Thermostat");
            put(0xd8, "Other ECUs Have Reported Fault Codes Affecting Operation");
            put(0xd9, "Anti-theft Start Inhibit (Password Valid Indicator)");
            put(0xda, "ECM Main Relay");
            put(0xdb, "Start Signal Indicator");
            put(0xdc, "Electronic Tractor/Trailer Interface (ISO 11992)");
            put(0xdd, "Internal Sensor Voltage Supply");
            put(0xde, "Protect Lamp");
            put(0xdf, "Ambient Light Sensor");
            put(0xe0, "Audible Alarm");
            put(0xe1, "Green Lamp");
            put(0xe2, "Transmission Neutral Switch");
            put(0xe3, "Auxiliary Analog Input #1");
            put(0xe4, "High Side Refrigerant Pressure Switch");
            put(0xe5, "Kickdown Switch");
            put(0xe6, "Idle Validation Switch");
            put(0xe7, "SAE J1939 Data Link");
            put(0xe8, "5 Volts DC Supply");
            put(0xe9, "Controller #2");
            put(0xea, "Parking Brake On Actuator");
            put(0xeb, "Parking Brake Off Actuator");
            put(0xec, "Power Connect Device");
            put(0xed, "Start Enable Device");
            put(0xee, "Diagnostic Lamp Red");
            put(0xef, "Diagnostic Light Amber");
            put(0xf0, "Program Memory");
            put(0xf1, "Set aside for Systems Diagnostics");
            put(0xf2, "Cruise Control Resume Switch");
            put(0xf3, "Cruise Control Set Switch");
            put(0xf4, "Cruise Control Enable Switch");
            put(0xf5, "Clutch Pedal Switch #1");
            put(0xf6, "Brake Pedal Switch #1");
            put(0xf7, "Brake Pedal Switch #2");
            put(0xf8, "Proprietary Data Link");
            put(0xf9, "SAE J1922 Data Link");
            // A code held in a Java byte must be widened with & 0xff before lookup. The byte 0xfa
            // is -6, and get(-6) finds nothing, while get(-6 & 0xff) is get(250) and returns this
            // label. Passing the byte variable directly also misses, because it boxes to Byte, and
            // a Byte never equals an Integer key even when the numbers agree.
            put(0xfa, "SAE J1708 (SAE J1587) Data Link");
            put(0xfb, "Power Supply");
            put(0xfc, "Calibration Module");
            put(0xfd, "Calibration Memory");
            put(0xfe, "Controller #1");
            // 0xff is the largest key in this table and the top of the unsigned one-byte range.
            // The string value is an ordinary label, so get(0xff) returns non-null. A caller
            // cannot treat null versus non-null as the test for a reserved code.
            put(0xff, "Reserved");
        }
    };

    /**
     * Keys 0x01 to 0x2d form five groups of nine: tractor, trailers #1 to #3, then an unnumbered
     * trailer. For key k, p = (k - 1) % 9 gives the slot and (k - 1) / 9 gives the group. Slots 0
     * to 7 are axles p / 2 + 1, left when p is even, and slot 8 is the group's alert monitor.
     * Example: 0x15 is 21, so p = 20 % 9 = 2 and the group is 20 / 9 = 2, giving Trailer #2, Axle
     * 2 Left.
     */
    public static HashMap<Integer, String> BrakeStrokeAlertMonitor = new HashMap<Integer, String>() {
        {
            // Key 0 is present with a label, so get(0) returns a non-null string here. A non-null
            // result alone does not separate a real component from this code.
            put(0x00, "Reserved");
            put(0x01, "Tractor Brake Stroke Axle 1 Left");
            put(0x02, "Tractor Brake Stroke, Axle 1 Right");
            put(0x03, "Tractor Brake Stroke, Axle 2 Left");
            put(0x04, "Tractor Brake Stroke, Axle 2 Right");
            put(0x05, "Tractor Brake Stroke, Axle 3 Left");
            put(0x06, "Tractor Brake Stroke, Axle 3 Right");
            put(0x07, "Tractor Brake Stroke, Axle 4 Left");
            put(0x08, "Tractor Brake Stroke, Axle 4 Right");
            // This is the ninth slot of the first group. (0x09 - 1) % 9 = 8, so by the layout
            // above it is the tractor's alert monitor rather than an axle position.
            put(0x09, "Tractor Brake Stroke Alert Monitor");
            put(0x0a, "Trailer #1 Brake Stroke, Axle 1 Left");
            put(0x0b, "Trailer #1 Brake Stroke, Axle 1 Right");
            put(0x0c, "Trailer #1 Brake Stroke, Axle 2 Left");
            put(0x0d, "Trailer #1 Brake Stroke, Axle 2 Right");
            put(0x0e, "Trailer #1 Brake Stroke, Axle 3 Left");
            put(0x0f, "Trailer #1 Brake Stroke, Axle 3 Right");
            put(0x10, "Trailer #1 Brake Stroke, Axle 4 Left");
            put(0x11, "Trailer #1 Brake Stroke, Axle 4 Right");
            put(0x12, "Trailer #1 Brake Stroke, Alert Monitor");
            put(0x13, "Trailer #2 Brake Stroke, Axle 1 Left");
            put(0x14, "Trailer #2 Brake Stroke, Axle 1 Right");
            put(0x15, "Trailer #2 Brake Stroke, Axle 2 Left");
            put(0x16, "Trailer #2 Brake Stroke, Axle 2 Right");
            put(0x17, "Trailer #2 Brake Stroke, Axle 3 Left");
            put(0x18, "Trailer #2 Brake Stroke, Axle 3 Right");
            put(0x19, "Trailer #2 Brake Stroke, Axle 4 Left");
            put(0x1a, "Trailer #2 Brake Stroke Axle 4 Right");
            put(0x1b, "Trailer #2 Brake Stroke Alert Monitor");
            put(0x1c, "Trailer #3 Brake Stroke, Axle 1 Left");
            put(0x1d, "Trailer #3 Brake Stroke, Axle 1 Right");
            put(0x1e, "Trailer #3 Brake Stroke, Axle 2 Left");
            put(0x1f, "Trailer #3 Brake Stroke, Axle 2 Right");
            put(0x20, "Trailer #3 Brake Stroke, Axle 3 Left");
            put(0x21, "Trailer #3 Brake Stroke, Axle 3 Right");
            put(0x22, "Trailer #3 Brake Stroke, Axle 4 Left");
            put(0x23, "Trailer #3 Brake Stroke Axle 4 Right");
            put(0x24, "Trailer #3 Brake Stroke Alert Monitor");
            // The fifth group starts at 0x25 = 37, and (37 - 1) / 9 = 4. Its labels drop the
            // trailer number that groups 1 to 3 carry. The group's last slot, 0x2d, is the largest
            // key in the table, so any key above 0x2d returns null.
            put(0x25, "Trailer Brake Stroke, Axle 1 Left");
            put(0x26, "Trailer Brake Stroke, Axle 1 Right");
            put(0x27, "Trailer Brake Stroke, Axle 2 Left");
            put(0x28, "Trailer Brake Stroke, Axle 2 Right");
            put(0x29, "Trailer Brake Stroke, Axle 3 Left");
            put(0x2a, "Trailer Brake Stroke, Axle 3 Right");
            put(0x2b, "Trailer Brake Stroke, Axle 4 Left");
            put(0x2c, "Trailer Brake Stroke, Axle 4 Right");
            put(0x2d, "Trailer Brake Stroke Alert Monitor");
        }
    };

    /**
     * Keys run from 0x00 to 0x68 without gaps, and several runs are indexed by axle. The
     * left/right order is not uniform across runs, so each run below states its own rule. Any key
     * above 0x68 returns null.
     */
    public static HashMap<Integer, String> Brakes = new HashMap<Integer, String>() {
        {
            put(0x00, "Reserved");
            // Wheel sensors for axles 1 to 3 pair up left then right: axle = (k + 1) / 2, and odd
            // k is left. So 0x05 is axle 3 left and 0x06 is axle 3 right. The modulation valves
            // that follow, from 0x07 to 0x0c, keep the same order with axle = (k - 5) / 2, e.g.
            // 0x0b = 11 gives 6 / 2 = 3, left.
            put(0x01, "Wheel Sensor ABS Axle 1 Left");
            put(0x02, "Wheel Sensor ABS Axle 1 Right");
            put(0x03, "Wheel Sensor ABS Axle 2 Left");
            put(0x04, "Wheel Sensor ABS Axle 2 Right");
            put(0x05, "Wheel Sensor ABS Axle 3 Left");
            put(0x06, "Wheel Sensor ABS Axle 3 Right");
            put(0x07, "Pressure Modulation Valve ABS Axle 1 Left");
            put(0x08, "Pressure Modulation Valve ABS Axle 1 Right");
            put(0x09, "Pressure Modulation Valve ABS Axle 2 Left");
            put(0x0a, "Pressure Modulation Valve ABS Axle 2 Right");
            put(0x0b, "Pressure Modulation Valve ABS Axle 3 Left");
            put(0x0c, "Pressure Modulation Valve ABS Axle 3 Right");
            put(0x0d, "Retarder Control Relay");
            put(0x0e, "Relay Diagonal 1");
            put(0x0f, "Relay Diagonal 2");
            put(0x10, "Mode Switch ABS");
            put(0x11, "Mode Switch ASR");
            put(0x12, "DIF 1\ufffdASR Valve");
            put(0x13, "DIF 2\ufffdASR Valve");
            put(0x14, "Pneumatic Engine Control");
            put(0x15, "Electronic Engine Control (Servomotor)");
            put(0x16, "Speed Signal Input");
            put(0x17, "Tractor ABS Warning Light Bulb");
            put(0x18, "ASR Light Bulb");
            // The averages come one per axle, with axle = k - 0x18. So 0x1a is axle 2, sitting
            // just after the per-wheel sensors and valves of the same axles.
            put(0x19, "Wheel Sensor, ABS Axle 1 Average");
            put(0x1a, "Wheel Sensor, ABS Axle 2 Average");
            put(0x1b, "Wheel Sensor, ABS Axle 3 Average");
            put(0x1c, "Pressure Modulator, Drive Axle Relay Valve");
            put(0x1d, "Pressure Transducer, Drive Axle Relay Valve");
            put(0x1e, "Master Control Relay");
            // Trailer slack entries cover a forward and a rear axle. The tractor entries from 0x23
            // use axle = (k - 0x21) / 2 with odd keys on the left. Example: 0x26 = 38 gives (38 -
            // 33) / 2 = 2, and because 38 is even it is axle 2 right.
            put(0x1f, "Trailer Brake Slack Out of Adjustment Forward Axle Left");
            put(0x20, "Trailer Brake Slack Out of Adjustment Forward axle Right");
            put(0x21, "Trailer Brake Slack Out of Adjustment Rear Axle Left");
            put(0x22, "Trailer Brake Slack Out of Adjustment Rear Axle Right");
            put(0x23, "Tractor Brake Slack Out of Adjustment Axle 1 Left");
            put(0x24, "Tractor Brake Slack Out of Adjustment Axle 1 Right");
            put(0x25, "Tractor Brake Slack Out of Adjustment Axle 2 Left");
            put(0x26, "Tractor Brake Slack Out of Adjustment Axle 2 Right");
            put(0x27, "Tractor Brake Slack Out of Adjustment Axle 3 Left");
            put(0x28, "Tractor Brake Slack Out of Adjustment Axle 3 Right");
            put(0x29, "Ride Height Relay");
            // In this run the left entry sits on the even key. For 0x2a to 0x2f, axle = (k - 0x28)
            // / 2, so 0x2d = 45 gives (45 - 40) / 2 = 2, and being odd it is the right side. The
            // dump valves from 0x30 to 0x35 repeat the same layout six keys higher.
            put(0x2a, "Hold Modulator Valve Solenoid Axle 1 Left");
            put(0x2b, "Hold Modulator Valve Solenoid Axle 1 Right");
            put(0x2c, "Hold Modulator Valve Solenoid Axle 2 Left");
            put(0x2d, "Hold Modulator Valve Solenoid Axle 2 Right");
            put(0x2e, "Hold Modulator Valve Solenoid Axle 3 Left");
            put(0x2f, "Hold Modulator Valve Solenoid Axle 3 Right");
            put(0x30, "Dump Modulator Valve Solenoid Axle 1 Left");
            put(0x31, "Dump Modulator Valve Solenoid Axle 1 Right");
            put(0x32, "Dump Modulator Valve Solenoid Axle 2 Left");
            put(0x33, "Dump Modulator Valve Solenoid Axle 2 Right");
            put(0x34, "Dump Modulator Valve Solenoid Axle 3 Left");
            put(0x35, "Dump Modulator Valve Solenoid Axle 3 Right");
            put(0x36, "Hydraulic Pump Motor");
            put(0x37, "Brake Light Switch 1");
            put(0x38, "Brake Light Switch 2");
            // Each axle gets three keys from 0x39: electronic control, pneumatic back-up, then
            // sensing. For these, axle = (k - 0x39) / 3 + 1; 0x3e = 62 gives (62 - 57) / 3 + 1 =
            // 2, Brake Pressure Sensing, Axle 2. The fourth triple, at 0x42, is the trailer
            // control rather than an axle 4.
            put(0x39, "Electronic Pressure Control, Axle 1");
            put(0x3a, "Pneumatic Back-up Pressure Control, Axle 1");
            put(0x3b, "Brake Pressure Sensing, Axle 1");
            put(0x3c, "Electronic Pressure Control, Axle 2");
            put(0x3d, "Pneumatic Back-up Pressure Control, Axle 2");
            put(0x3e, "Brake Pressure Sensing, Axle 2");
            put(0x3f, "Electronic Pressure Control, Axle 3");
            put(0x40, "Pneumatic Back-up Pressure Control, Axle 3");
            put(0x41, "Brake Pressure Sensing, Axle 3");
            put(0x42, "Electronic Pressure Control, Trailer Control");
            put(0x43, "Pneumatic Back-up Pressure Control, Trailer Control");
            put(0x44, "Brake Pressure Sensing, Trailer Control");
            put(0x45, "Axle Load Sensor");
            // Lining wear sensors go left then right, with axle = (k - 0x44) / 2. So 0x49 = 73
            // gives (73 - 68) / 2 = 2, odd, right. Their voltage supplies further down, 0x5f to
            // 0x61, come one per axle, with axle = k - 0x5e.
            put(0x46, "Lining Wear Sensor, Axle 1 Left");
            put(0x47, "Lining Wear Sensor, Axle 1 Right");
            put(0x48, "Lining Wear Sensor, Axle 2 Left");
            put(0x49, "Lining Wear Sensor, Axle 2 Right");
            put(0x4a, "Lining Wear Sensor, Axle 3 Left");
            put(0x4b, "Lining Wear Sensor, Axle 3 Right");
            put(0x4c, "Brake Signal Transmitter");
            put(0x4d, "Brake Signal Sensor 1");
            put(0x4e, "Brake Signal Sensor 2");
            put(0x4f, "Tire Dimension Supervision");
            put(0x50, "Vehicle Deceleration Control");
            put(0x51, "Trailer ABS Warning Light Bulb");
            // Brake torque outputs follow the same left-then-right order, with axle = (k - 0x50) /
            // 2. So 0x55 = 85 gives (85 - 80) / 2 = 2, and being odd it is axle 2 right.
            put(0x52, "Brake Torque Output Axle 1 Left");
            put(0x53, "Brake Torque Output Axle 1 Right");
            put(0x54, "Brake Torque Output Axle 2 Left");
            put(0x55, "Brake Torque Output Axle 2 Right");
            put(0x56, "Brake Torque Output Axle 3 Left");
            put(0x57, "Brake Torque Output Axle 3 Right");
            put(0x58, "Vehicle Dynamic Stability Control System (VDC)");
            put(0x59, "Steering Angle Sensor");
            put(0x5a, "Voltage Supply for Stability Control System");
            put(0x5b, "Brake Lining Display");
            put(0x5c, "Pressure Limitation Valve");
            put(0x5d, "Auxiliary Valve");
            put(0x5e, "Hill holder System");
            put(0x5f, "Voltage Supply, Lining Wear Sensors, Axle 1");
            put(0x60, "Voltage Supply, Lining Wear Sensors, Axle 2");
            put(0x61, "Voltage Supply, Lining Wear Sensors, Axle 3");
            put(0x62, "Reference Ground Connection");
            put(0x63, "Lateral Accelerometer");
            put(0x64, "Brake Light Relay");
            put(0x65, "Brake Warning Light Bulb");
            put(0x66, "Differential Lock control output (transfer case)");
            put(0x67, "Yaw Rate Sensor");
            // 0x68 is the highest key in this table, so any code above it yields null.
            put(0x68, "Service Odometer");
        }
    };

    /**
     * Unlike most tables here, this one has no key 0, so get(0) returns null instead of a label.
     * Its keys run from 0x01 to 0x1e without gaps.
     */
    public static HashMap<Integer, String> CabClimateControl = new HashMap<Integer, String>() {
        {
            put(0x01, "HVAC Unit Discharge Temperature Sensor");
            put(0x02, "Evaporator Temperature Sensor");
            put(0x03, "Solar Load Sensor #1");
            put(0x04, "Solar Load Sensor #2");
            put(0x05, "Fresh/Recirculation Air Intake Door Actuator");
            put(0x06, "Mode Door #1 Actuator");
            put(0x07, "Mode Door #2 Actuator");
            put(0x08, "Mode Door #3 Actuator");
            put(0x09, "Blend Door Actuator");
            put(0x0a, "Blower Motor");
            put(0x0b, "A/C Clutch Relay");
            put(0x0c, "Water Valve");
            put(0x0d, "Heater Exchanger Temperature Sensor");
            put(0x0e, "In Cabin Temperature Sensor Blower");
            put(0x0f, "Blower Clutch");
            // The phase number equals k - 0x0f, so 0x12 is phase 3 and 0x13 is phase 4.
            put(0x10, "Stepper Motor Phase 1");
            put(0x11, "Stepper Motor Phase 2");
            put(0x12, "Stepper Motor Phase 3");
            put(0x13, "Stepper Motor Phase 4");
            // From 0x14 to 0x1b the refrigerant sensors come in blocks of four per component:
            // inlet temperature, outlet temperature, inlet pressure, outlet pressure. The
            // evaporator starts at 0x14 and the compressor at 0x18. The condenser that follows has
            // only outlet entries.
            put(0x14, "Refrigerant Evaporator Inlet Temperature Sensor");
            put(0x15, "Refrigerant Evaporator Outlet Temperature Sensor");
            put(0x16, "Refrigerant Evaporator Inlet Pressure Sensor");
            put(0x17, "Refrigerant Evaporator Outlet Pressure Sensor");
            put(0x18, "Refrigerant Compressor Inlet Temperature Sensor");
            put(0x19, "Refrigerant Compressor Outlet Temperature Sensor");
            put(0x1a, "Refrigerant Compressor Inlet Pressure Sensor");
            put(0x1b, "Refrigerant Compressor Outlet Pressure Sensor");
            put(0x1c, "Refrigerant Condenser Outlet Temperature Sensor");
            put(0x1d, "Refrigerant Condenser Outlet Pressure Sensor");
            // The same label sits at 0x09 in RefrigerantManagementSystems. Each table answers only
            // for its own keys, so the number that reaches this text depends on which table is
            // consulted.
            put(0x1e, "Climate Control Air Filter Differential Pressure Sensor");
        }
    };

    /**
     * Keys run from 0x00 to 0x0c without gaps, and anything above 0x0c returns null.
     */
    public static HashMap<Integer, String> CollisionAvoidanceSystems = new HashMap<Integer, String>() {
        {
            put(0x00, "Reserved");
            put(0x01, "Forward Antenna");
            put(0x02, "Antenna Electronics");
            put(0x03, "Brake Input Monitor");
            put(0x04, "Speaker Monitor");
            put(0x05, "Steering Sensor Monitor");
            put(0x06, "Speedometer Monitor");
            put(0x07, "Right Turn Signal Monitor");
            put(0x08, "Left Turn Signal Monitor");
            put(0x09, "Control Display Unit");
            put(0x0a, "Right Side Sensor");
            put(0x0b, "Left Side Sensor");
            put(0x0c, "Rear Sensor");
        }
    };

    /**
     * Its retarder labels at 0x01 to 0x04 also appear in Transmissions at keys 10, 11, 12 and 15,
     * and 0x05 matches Transmissions key 31. The same text is therefore reached through different
     * numbers depending on the table used.
     */
    public static HashMap<Integer, String> DrivelineRetarder = new HashMap<Integer, String>() {
        {
            put(0x00, "Reserved");
            put(0x01, "Retarder Enable Solenoid Valve");
            put(0x02, "Retarder Modulation Solenoid Valve");
            put(0x03, "Retarder Response Solenoid Valve");
            put(0x04, "Retarder Modulation Request Sensor");
            put(0x05, "Retarder Response System Pressure Indicator");
        }
    };

    /**
     * This is the largest table. Keys run contiguously from 0x00 to 0x96, skip 0x97 to 0xff, and
     * resume from 0x100 through 0x18c. Because of the skipped span, get(0x97) here returns null
     * even though Commons holds 0x97. Keys above 0xff need more than eight bits, so a lookup with
     * a value already masked with & 0xff reaches only the first block.
     */
    public static HashMap<Integer, String> Engines = new HashMap<Integer, String>() {
        {
            put(0x00, "Reserved");
            // For 0x01 to 0x10 the key equals the cylinder number. Cylinders 17 to 20 continue at
            // 0x2f with cylinder = k - 30, and 21 to 24 continue at 0x48 with cylinder = k - 51.
            // Example: 0x31 is 49, and 49 - 30 = 19.
            put(0x01, "Injector Cylinder #1");
            put(0x02, "Injector Cylinder #2");
            put(0x03, "Injector Cylinder #3");
            put(0x04, "Injector Cylinder #4");
            put(0x05, "Injector Cylinder #5");
            put(0x06, "Injector Cylinder #6");
            put(0x07, "Injector Cylinder #7");
            put(0x08, "Injector Cylinder #8");
            put(0x09, "Injector Cylinder #9");
            put(0x0a, "Injector Cylinder #10");
            put(0x0b, "Injector Cylinder #11");
            put(0x0c, "Injector Cylinder #12");
            put(0x0d, "Injector Cylinder #13");
            put(0x0e, "Injector Cylinder #14");
            put(0x0f, "Injector Cylinder #15");
            put(0x10, "Injector Cylinder #16");
            put(0x11, "Fuel Shutoff Valve #1");
            put(0x12, "Fuel Control Valve");
            put(0x13, "Throttle Bypass Valve");
            put(0x14, "Timing Actuator");
            put(0x15, "Engine Position Sensor");
            put(0x16, "Timing Sensor");
            put(0x17, "Rack Actuator");
            put(0x18, "Rack Position Sensor");
            put(0x19, "External Engine Protection Input #1");
            put(0x1a, "Auxiliary Output Device Driver #1");
            put(0x1b, "Variable Geometry Turbocharger Actuator #1");
            put(0x1c, "Variable Geometry Turbocharger Actuator #2");
            put(0x1d, "External Fuel Command Input");
            put(0x1e, "External Speed Command Input");
            put(0x1f, "Tachometer Signal Output");
            put(0x20, "Turbocharger #1 Wastegate Drive");
            put(0x21, "Fan Clutch Output Device Driver");
            put(0x22, "Exhaust Back Pressure Sensor");
            put(0x23, "Exhaust Back Pressure Regulator Solenoid");
            put(0x24, "Glow Plug Lamp");
            put(0x25, "Electronic Drive Unit Power Relay");
            put(0x26, "Glow Plug Relay");
            put(0x27, "Engine Starter Motor Relay");
            put(0x28, "Auxiliary Output Device Driver #2");
            put(0x29, "ECM 8 Volts DC Supply");
            put(0x2a, "Injection Control Pressure Regulator");
            put(0x2b, "Autoshift High Gear Actuator");
            put(0x2c, "Autoshift Low Gear Actuator");
            put(0x2d, "Autoshift Neutral Actuator");
            put(0x2e, "Autoshift Common Low Side (Return)");
            put(0x2f, "Injector Cylinder #17");
            put(0x30, "Injector Cylinder #18");
            put(0x31, "Injector Cylinder #19");
            put(0x32, "Injector Cylinder #20");
            // Auxiliary output drivers #3 to #8 occupy 0x33 to 0x38, so number = k - 0x30. Drivers
            // #1 and #2 sit apart at 0x1a and 0x28, and the numbering resumes at #9 in the second
            // block.
            put(0x33, "Auxiliary Output Device Driver #3");
            put(0x34, "Auxiliary Output Device Driver #4");
            put(0x35, "Auxiliary Output Device Driver #5");
            put(0x36, "Auxiliary Output Device Driver #6");
            put(0x37, "Auxiliary Output Device Driver #7");
            put(0x38, "Auxiliary Output Device Driver #8");
            put(0x39, "Auxiliary PWM Driver #1");
            put(0x3a, "Auxiliary PWM Driver #2");
            put(0x3b, "Auxiliary PWM Driver #3");
            put(0x3c, "Auxiliary PWM Driver #4");
            put(0x3d, "Variable Swirl System Valve");
            put(0x3e, "Prestroke Sensor");
            put(0x3f, "Prestroke Actuator");
            put(0x40, "Engine Speed Sensor #2");
            put(0x41, "Heated Oxygen Sensor");
            put(0x42, "Ignition Control Mode Signal");
            put(0x43, "Ignition Control Timing Signal");
            put(0x44, "Secondary Turbo Inlet Pressure");
            put(0x45, "After Cooler-Oil Cooler Coolant Temperature");
            put(0x46, "Inlet Air Heater Driver #1");
            put(0x47, "Inlet Air Heater Driver #2");
            put(0x48, "Injector Cylinder #21");
            put(0x49, "Injector Cylinder #22");
            put(0x4a, "Injector Cylinder #23");
            put(0x4b, "Injector Cylinder #24");
            put(0x4c, "Knock Sensor");
            put(0x4d, "Gas Metering Valve");
            put(0x4e, "Fuel Supply Pump Actuator");
            put(0x4f, "Engine (Compression) Brake Output #1");
            put(0x50, "Engine (Compression) Brake Output #2");
            put(0x51, "Engine (Exhaust) Brake Output");
            put(0x52, "Engine (Compression) Brake Output #3");
            put(0x53, "Fuel Control Valve #2");
            put(0x54, "Timing Actuator #2");
            put(0x55, "Engine Oil Burn Valve");
            put(0x56, "Engine Oil Replacement Valve");
            put(0x57, "Idle Shutdown Vehicle Accessories Relay Driver");
            put(0x58, "Turbocharger #2 Wastegate Drive");
            put(0x59, "Air Compressor Actuator Circuit");
            // Here cylinder = k - 0x59. So 0x63, which is 99, gives 99 - 89 = 10, matching the
            // label's cylinder #10.
            put(0x5a, "Engine Cylinder #1 Knock Sensor");
            put(0x5b, "Engine Cylinder #2 Knock Sensor");
            put(0x5c, "Engine Cylinder #3 Knock Sensor");
            put(0x5d, "Engine Cylinder #4 Knock Sensor");
            put(0x5e, "Engine Cylinder #5 Knock Sensor");
            put(0x5f, "Engine Cylinder #6 Knock Sensor");
            put(0x60, "Engine Cylinder #7 Knock Sensor");
            put(0x61, "Engine Cylinder #8 Knock Sensor");
            put(0x62, "Engine Cylinder #9 Knock Sensor");
            put(0x63, "Engine Cylinder #10 Knock Sensor");
            put(0x64, "Engine Cylinder #11 Knock Sensor");
            put(0x65, "Engine Cylinder #12 Knock Sensor");
            put(0x66, "Engine Cylinder #13 Knock Sensor");
            put(0x67, "Engine Cylinder #14 Knock Sensor");
            put(0x68, "Engine Cylinder #15 Knock Sensor");
            put(0x69, "Engine Cylinder #16 Knock Sensor");
            put(0x6a, "Engine Cylinder #17 Knock Sensor");
            put(0x6b, "Engine Cylinder #18 Knock Sensor");
            put(0x6c, "Engine Cylinder #19 Knock Sensor");
            put(0x6d, "Engine Cylinder #20 Knock Sensor");
            put(0x6e, "Engine Cylinder #21 Knock Sensor");
            put(0x6f, "Engine Cylinder #22 Knock Sensor");
            put(0x70, "Engine Cylinder #23 Knock Sensor");
            put(0x71, "Engine Cylinder #24 Knock Sensor");
            put(0x72, "Multiple Unit Synchronization Switch");
            put(0x73, "Engine Oil Change Interval");
            put(0x74, "Engine was Shut Down Hot");
            put(0x75, "Engine has been Shut Down from Data Link Information");
            put(0x76, "Injector Needle Lift Sensor #1");
            put(0x77, "Injector Needle Lift Sensor #2");
            put(0x78, "Coolant System Thermostat");
            put(0x79, "Engine Automatic Start Alarm");
            put(0x7a, "Engine Automatic Start Lamp");
            put(0x7b, "Engine Automatic Start Safety Interlock Circuit");
            put(0x7c, "Engine Automatic Start Failed (Engine)");
            put(0x7d, "Fuel Heater Driver Signal");
            put(0x7e, "Fuel Pump Pressurizing Assembly #1");
            put(0x7f, "Fuel Pump Pressurizing Assembly #2");
            put(0x80, "Starter Solenoid Lockout Relay Driver Circuit");
            // Here cylinder = k - 0x80, so 0x8a, which is 138, gives 138 - 128 = 10.
            put(0x81, "Cylinder #1 Exhaust Gas Port Temperature");
            put(0x82, "Cylinder #2 Exhaust Gas Port Temperature");
            put(0x83, "Cylinder #3 Exhaust Gas Port Temperature");
            put(0x84, "Cylinder #4 Exhaust Gas Port Temperature");
            put(0x85, "Cylinder #5 Exhaust Gas Port Temperature");
            put(0x86, "Cylinder #6 Exhaust Gas Port Temperature");
            put(0x87, "Cylinder #7 Exhaust Gas Port Temperature");
            put(0x88, "Cylinder #8 Exhaust Gas Port Temperature");
            put(0x89, "Cylinder #9 Exhaust Gas Port Temperature");
            put(0x8a, "Cylinder #10 Exhaust Gas Port Temperature");
            put(0x8b, "Cylinder #11 Exhaust Gas Port Temperature");
            put(0x8c, "Cylinder #12 Exhaust Gas Port Temperature");
            put(0x8d, "Cylinder #13 Exhaust Gas Port Temperature");
            put(0x8e, "Cylinder #14 Exhaust Gas Port Temperature");
            put(0x8f, "Cylinder #15 Exhaust Gas Port Temperature");
            put(0x90, "Cylinder #16 Exhaust Gas Port Temperature");
            put(0x91, "Adaptive Cruise Control Mode");
            put(0x92, "Exhaust Gas Recirculation (EGR) Valve #1 Mechanism");
            put(0x93, "Variable Nozzle Turbocharger (VNT) Mechanism");
            put(0x94, "Engine (Compression) Brake Output #4");
            put(0x95, "Engine (Compression) Brake Output #5");
            put(0x96, "Engine (Compression) Brake Output #6");
            // The second block starts at 0x100 = 256, with the same label that 0x00 carries.
            // Auxiliary output driver numbers go on from #8 at 0x38: number = k - 0xf8, so 0x101
            // gives 9 and 0x109 gives 17.
            put(0x100, "Reserved");
            put(0x101, "Auxiliary output device driver # 9");
            put(0x102, "Auxiliary output device driver # 10");
            put(0x103, "Auxiliary output device driver # 11");
            put(0x104, "Auxiliary output device driver # 12");
            put(0x105, "Auxiliary output device driver # 13");
            put(0x106, "Auxiliary output device driver # 14");
            put(0x107, "Auxiliary output device driver # 15");
            put(0x108, "Auxiliary output device driver # 16");
            put(0x109, "Auxiliary output device driver # 17");
            put(0x10a, "Exhaust Gas Recirculation (EGR) Valve #2 Mechanism");
            put(0x10b, "Auxiliary PWM Driver #5");
            put(0x10c, "Auxiliary PWM Driver #6");
            put(0x10d, "Turbocharger Nozzle Position Sensor");
            put(0x10e, "Turbocharger Compressor Discharge Temperature Sensor");
            put(0x10f, "Charge Air Cooler Bypass Control");
            put(0x110, "Charge Air Cooler Air Outlet Temperature Sensor");
            put(0x111, "Charge Air Cooler Air Outlet Pressure Sensor");
            put(0x112, "Combustion Air Humidity Sensor");
            put(0x113, "Auxiliary Engine Cooling System Control Output");
            put(0x114, "Inlet Air Pre-Cleaner Control Output");
            put(0x115, "Exhaust Gas Recirculation (EGR) Mass Flow Sensor");
            put(0x116, "Fuel Shutoff Valve #2");
            put(0x117, "Fuel Leakage Sensor #1");
            put(0x118, "Fuel Leakage Sensor #2");
            put(0x119, "Exhaust Gas Recirculation (EGR) Check Valve(s)");
            put(0x11a, "Exhaust Gas Recirculation (EGR) Cooler");
            put(0x11b, "Intake Valve Actuation System Oil Pressure Control Valve");
            put(0x11c, "Engine Coolant Diverter Valve");
            // Actuator number = k - 0x11c, so 0x12a gives 0x0e = 14, and the run ends at 0x130
            // with #20.
            put(0x11d, "Intake Valve Actuator #1");
            put(0x11e, "Intake Valve Actuator #2");
            put(0x11f, "Intake Valve Actuator #3");
            put(0x120, "Intake Valve Actuator #4");
            put(0x121, "Intake Valve Actuator #5");
            put(0x122, "Intake Valve Actuator #6");
            put(0x123, "Intake Valve Actuator #7");
            put(0x124, "Intake Valve Actuator #8");
            put(0x125, "Intake Valve Actuator #9");
            put(0x126, "Intake Valve Actuator #10");
            put(0x127, "Intake Valve Actuator #11");
            put(0x128, "Intake Valve Actuator #12");
            put(0x129, "Intake Valve Actuator #13");
            put(0x12a, "Intake Valve Actuator #14");
            put(0x12b, "Intake Valve Actuator #15");
            put(0x12c, "Intake Valve Actuator #16");
            put(0x12d, "Intake Valve Actuator #17");
            put(0x12e, "Intake Valve Actuator #18");
            put(0x12f, "Intake Valve Actuator #19");
            put(0x130, "Intake Valve Actuator #20");
            put(0x131, "Gas Control Valve # 1 Outlet Pressure (Natural Gas)");
            put(0x132, "Engine Coolant # 2 Pressure #1");
            put(0x133, "Mixer Inlet Relative Humidity");
            put(0x134, "Fuel Rack Position # 2");
            put(0x135, "Turbocharger Compressor Outlet # 1 Pressure");
            put(0x136, "Waste Engine Oil Reservoir Level");
            put(0x137, "Engine Oil Level # 2 Remote Reservoir");
            put(0x138, "Coolant Level # 2");
            put(0x139, "Injector Cylinder, Multiple");
            put(0x13a, "Turbocharger #1 Compressor Inlet Pressure (absolute)");
            put(0x13b, "External Engine Protection Input #2");
            put(0x13c, "Service Indication Lamp");
            put(0x13d, "Injector Supply Voltage");
            // From 0x13e to 0x169, each label equals the ParticulateTrap label at k - 0x13d. For
            // example, Engines 0x146 and ParticulateTrap 0x09 both read Exhaust Gas Temperature 1.
            // The tables are independent maps, so editing the text in one leaves the other
            // unchanged.
            put(0x13e, "Particulate Trap Intake Gas Temperature Bank 1");
            put(0x13f, "Particulate Trap Intake Gas Temperature Bank 2");
            put(0x140, "Particulate Trap Outlet Gas Temperature Bank 1");
            put(0x141, "Particulate Trap Outlet Gas Temperature Bank 2");
            put(0x142, "Particulate Trap Intermediate Gas Temperature Bank 1");
            put(0x143, "Particulate Trap Intermediate Gas Temperature Bank 2");
            put(0x144, "Particulate Trap Differential Pressure Bank 1");
            put(0x145, "Particulate Trap Differential Pressure Bank 2");
            put(0x146, "Exhaust Gas Temperature 1");
            put(0x147, "Exhaust Gas Temperature 2");
            put(0x148, "Exhaust Gas Temperature 3");
            put(0x149, "Exhaust Gas Temperature 1 Bank 2");
            put(0x14a, "Exhaust Gas Temperature 2 Bank 2");
            put(0x14b, "Exhaust Gas Temperature 3 Bank 2");
            put(0x14c, "Aftertreatment #1 Fuel Pressure");
            put(0x14d, "Aftertreatment #1 Fuel Pressure Control Actuator");
            put(0x14e, "Aftertreatment #1 Fuel Enable Actuator");
            put(0x14f, "Aftertreatment #1 Ignition");
            put(0x150, "Aftertreatment #2 Fuel Pressure");
            put(0x151, "Aftertreatment #2 Fuel Pressure Control Actuator");
            put(0x152, "Aftertreatment #2 Fuel Enable Actuator");
            put(0x153, "Aftertreatment #2 Ignition");
            put(0x154, "Aftertreatment #1 Air Enable Actuator");
            put(0x155, "Aftertreatment #1 Purge Air Actuator");
            put(0x156, "Aftertreatment #1 Atomization Air Actuator");
            put(0x157, "Aftertreatment #1 Air System Relay");
            put(0x158, "Aftertreatment #2 Air Enable Actuator");
            put(0x159, "Aftertreatment #2 Purge Air Actuator");
            put(0x15a, "Aftertreatment #2 Atomization Air Actuator");
            put(0x15b, "Aftertreatment #2 Air System Relay");
            put(0x15c, "Aftertreatment #1 Supply Air Pressure");
            put(0x15d, "Aftertreatment #1 Purge Air Pressure");
            put(0x15e, "Aftertreatment #1 Air Pressure Control Actuator");
            put(0x15f, "Aftertreatment #1 Air Pressure Actuator Position");
            put(0x160, "Aftertreatment #2 Supply Air Pressure");
            put(0x161, "Aftertreatment #2 Purge Air Pressure");
            put(0x162, "Aftertreatment #2 Air Pressure Control Actuator");
            put(0x163, "Aftertreatment #2 Air Pressure Actuator Position");
            put(0x164, "Aftertreatment #1 Failed to Ignite");
            put(0x165, "Aftertreatment #1 Loss of Ignition");
            put(0x166, "Aftertreatment #2 Failed to Ignite");
            put(0x167, "Aftertreatment #2 Loss of Ignition");
            put(0x168, "Aftertreatment #1 Regeneration Manually Disabled");
            put(0x169, "Aftertreatment #2 Regeneration Manually Disabled");
            // Here cylinder = k - 0x169, so 0x16d is cylinder 4. These entries name the second
            // actuator, separate from the single-actuator injectors at 0x01 onward.
            put(0x16a, "Injector Cylinder #1, Actuator #2");
            put(0x16b, "Injector Cylinder #2, Actuator #2");
            put(0x16c, "Injector Cylinder #3, Actuator #2");
            put(0x16d, "Injector Cylinder #4, Actuator #2");
            put(0x16e, "Injector Cylinder #5, Actuator #2");
            put(0x16f, "Injector Cylinder #6, Actuator #2");
            put(0x170, "Injector Cylinder #7, Actuator #2");
            put(0x171, "Injector Cylinder #8, Actuator #2");
            put(0x172, "Aftertreatment #1 Particulate Trap Intake Pressure");
            put(0x173, "Aftertreatment #1 Particulate Trap Outlet Pressure");
            put(0x174, "Ambient Air Density");
            put(0x175, "Aftertreatment #1 Secondary Air Differential Pressure");
            put(0x176, "Aftertreatment #2 Secondary Air Differential Pressure");
            put(0x177, "Aftertreatment #1 Secondary Air Temperature");
            put(0x178, "Aftertreatment #2 Secondary Air Temperature");
            put(0x179, "Aftertreatment #1 Secondary Air Pressure");
            put(0x17a, "Aftertreatment #2 Secondary Air Pressure");
            put(0x17b, "Oil Scavenge Pump");
            put(0x17c, "Catalyst 1 System Monitor");
            put(0x17d, "Aftertreatment 1 Fuel Drain Actuator");
            put(0x17e, "Aftertreatment 1 Fuel Injector 1");
            put(0x17f, "Particulate Matter Trap Monitor");
            put(0x180, "Engine Turbocharger 1 Turbine Inlet Temperature");
            put(0x181, "Accelerator Pedal #1 Channel 2");
            // This label repeats the one at 0x15d. A HashMap does not require distinct values, so
            // a search from text back to a key can find either 0x15d or 0x182, depending on
            // iteration order.
            put(0x182, "Aftertreatment #1 Purge Air Pressure");
            put(0x183, "Aftertreatment #1 Secondary Air Mass Flow");
            put(0x184, "Particulate Trap Active Regeneration Inhibited Due to Permanent System Lockout");
            put(0x185, "Aftertreatment 1 Fuel Rate");
            put(0x186, "Particulate Trap Active Regeneration Inhibited Status");
            put(0x187, "Engine Exhaust Gas Recirculation (EGR) System Monitor");
            put(0x188, "Engine Injector Bank 1");
            put(0x189, "Particulate Trap Active Regeneration Inhibited Due to Inhibit Switch");
            put(0x18a, "Particulate Trap Active Regeneration Inhibited Due to Temporary System Lockout");
            put(0x18b, "Engine Air Shutoff Command Status");
            // 0x18c is the highest key, and anything above it returns null.
            put(0x18c, "Aftertreatment 1 Ignition Transformer Secondary Output");
        }
    };

    /**
     * Only keys 0 and 1 are present, so get with any other code returns null.
     */
    public static HashMap<Integer, String> ForwardRoadImageProcessor = new HashMap<Integer, String>() {
        {
            put(0x00, "Reserved");
            put(0x01, "Forward View Imager System");
        }
    };

    /**
     * Keys run from 0x00 to 0x20 without gaps. Keys 0x12 to 0x18 carry exactly the same text as
     * Engines at the same keys, while 0x11 here lacks the #1 suffix that Engines uses. From 0x1b
     * the tables diverge: 0x1c here is Engine (Compression) Brake Output #1, which Engines holds
     * at 0x4f.
     */
    public static HashMap<Integer, String> FuelSystem = new HashMap<Integer, String>() {
        {
            put(0x00, "Reserved");
            // As in Engines, the key equals the cylinder number for 0x01 to 0x10.
            put(0x01, "Injector Cylinder #1");
            put(0x02, "Injector Cylinder #2");
            put(0x03, "Injector Cylinder #3");
            put(0x04, "Injector Cylinder #4");
            put(0x05, "Injector Cylinder #5");
            put(0x06, "Injector Cylinder #6");
            put(0x07, "Injector Cylinder #7");
            put(0x08, "Injector Cylinder #8");
            put(0x09, "Injector Cylinder #9");
            put(0x0a, "Injector Cylinder #10");
            put(0x0b, "Injector Cylinder #11");
            put(0x0c, "Injector Cylinder #12");
            put(0x0d, "Injector Cylinder #13");
            put(0x0e, "Injector Cylinder #14");
            put(0x0f, "Injector Cylinder #15");
            put(0x10, "Injector Cylinder #16");
            put(0x11, "Fuel Shutoff Valve");
            put(0x12, "Fuel Control Valve");
            put(0x13, "Throttle Bypass Valve");
            put(0x14, "Timing Actuator");
            put(0x15, "Engine Position Sensor");
            put(0x16, "Timing Sensor");
            put(0x17, "Rack Actuator");
            put(0x18, "Rack Position Sensor");
            put(0x19, "External Engine Protection Input");
            put(0x1a, "Auxiliary Output Device Driver");
            put(0x1b, "Cooling Fan Drive Output");
            put(0x1c, "Engine (Compression) Brake Output #1");
            put(0x1d, "Engine (Compression) Brake Output #2");
            put(0x1e, "Engine (Exhaust) Brake Output");
            put(0x1f, "Pressure Control Valve #1");
            put(0x20, "Pressure Control Valve #2");
        }
    };

    /**
     * Keys run from 0x00 to 0x18 without gaps.
     */
    public static HashMap<Integer, String> InstrumentPanel = new HashMap<Integer, String>() {
        {
            put(0x00, "Reserved");
            put(0x01, "Left Fuel Level Sensor");
            put(0x02, "Right Fuel Level Sensor");
            put(0x03, "Fuel Feed Rate Sensor");
            put(0x04, "Fuel Return Rate Sensor");
            put(0x05, "Tachometer Gauge Coil");
            put(0x06, "Speedometer Gauge Coil");
            put(0x07, "Turbocharger Air Pressure Gauge Coil");
            put(0x08, "Fuel Pressure Gauge Coil");
            put(0x09, "Fuel Level Gauge Coil");
            put(0x0a, "Second Fuel Level Gauge Coil");
            put(0x0b, "Engine Oil Pressure Gauge Coil");
            put(0x0c, "Engine Oil Temperature Gauge Coil");
            put(0x0d, "Engine Coolant Temperature Gauge Coil");
            put(0x0e, "Pyrometer Gauge Coil");
            // 0x10 is put before 0x0f. HashMap lookup depends only on the key, so the order of put
            // calls has no effect on get, and iteration order does not follow insertion order
            // anyway. Only a repeated key would change the result, because a later put replaces
            // the earlier value.
            put(0x10, "Transmission Oil Pressure Gauge Coil");
            put(0x0f, "Transmission Oil Temperature Gauge Coil");
            put(0x11, "Forward Rear Axle Temperature Gauge Coil");
            put(0x12, "Rear Rear Axle Temperature Gauge Coil");
            put(0x13, "Voltmeter Gauge Coil");
            put(0x14, "Primary Air Pressure Gauge Coil");
            put(0x15, "Secondary Air Pressure Gauge Coil");
            put(0x16, "Ammeter Gauge Coil");
            put(0x17, "Air Application Gauge Coil");
            put(0x18, "Air Restriction Gauge Coil");
        }
    };

    /**
     * Keys run from 0x00 to 0x28 without gaps. Numbered items count from the start of their run:
     * solenoid control n is at n + 0x02, solenoid supply n at n + 0x16, and aux output n at n +
     * 0x1d. Example: 0x24 = 36 gives 36 - 29 = 7, Aux Output # 7.
     */
    public static HashMap<Integer, String> ParkBrakeController = new HashMap<Integer, String>() {
        {
            put(0x00, "Reserved");
            put(0x01, "Pressure Sender #1");
            put(0x02, "Pressure Sender #2");
            put(0x03, "Solenoid Control #1");
            put(0x04, "Solenoid Control #2");
            put(0x05, "Solenoid Control #3");
            put(0x06, "Solenoid Control #4");
            put(0x07, "Operator Control Switch #1 (input)");
            put(0x08, "Operator Control Switch #2 (input)");
            put(0x09, "Operator Station");
            put(0x0a, "Passenger Station");
            put(0x0b, "Interior Station");
            put(0x0c, "Exterior Station");
            put(0x0d, "Light Sequence Control");
            put(0x0e, "Warning light #1");
            put(0x0f, "Warning light #2");
            put(0x10, "Speed Sense Comparator");
            put(0x11, "Series Latch Monitor");
            put(0x12, "Expansion ECU Station");
            put(0x13, "Aux Switch Input #1");
            put(0x14, "Aux Switch Input #2");
            put(0x15, "Diagnostic Input");
            put(0x16, "Aux Data Link (I2C)");
            put(0x17, "Solenoid Supply #1");
            put(0x18, "Solenoid Supply #2");
            put(0x19, "Solenoid Supply #3");
            put(0x1a, "Solenoid Supply #4");
            put(0x1b, "Operator Control Switch #1 (output)");
            put(0x1c, "Operator Control Switch #2 (output)");
            put(0x1d, "Operator Control Switch Aux");
            put(0x1e, "Aux Output #1");
            put(0x1f, "Aux Output # 2");
            put(0x20, "Aux Output # 3");
            put(0x21, "Aux Output # 4");
            put(0x22, "Aux Output # 5");
            put(0x23, "Aux Output # 6");
            put(0x24, "Aux Output # 7");
            put(0x25, "Diagnostic Output");
            put(0x26, "Pressure Control Modulator");
            put(0x27, "Series Latch Control");
            put(0x28, "Brownout Voltage Sequence Control");
        }
    };

    /**
     * Keys run from 0x00 to 0x3a without gaps.
     */
    public static HashMap<Integer, String> ParticulateTrap = new HashMap<Integer, String>() {
        {
            put(0x00, "Reserved");
            // Labels 0x01 to 0x2c match Engines at k + 0x13d, one for one. Example: 0x0f + 0x13d =
            // 0x14c, and both entries read Aftertreatment #1 Fuel Pressure. From 0x2d the shift no
            // longer holds, because Engines places other entries between the two runs.
            put(0x01, "Particulate Trap Intake Gas Temperature Bank 1");
            put(0x02, "Particulate Trap Intake Gas Temperature Bank 2");
            put(0x03, "Particulate Trap Outlet Gas Temperature Bank 1");
            put(0x04, "Particulate Trap Outlet Gas Temperature Bank 2");
            put(0x05, "Particulate Trap Intermediate Gas Temperature Bank 1");
            put(0x06, "Particulate Trap Intermediate Gas Temperature Bank 2");
            put(0x07, "Particulate Trap Differential Pressure Bank 1");
            put(0x08, "Particulate Trap Differential Pressure Bank 2");
            put(0x09, "Exhaust Gas Temperature 1");
            put(0x0a, "Exhaust Gas Temperature 2");
            put(0x0b, "Exhaust Gas Temperature 3");
            put(0x0c, "Exhaust Gas Temperature 1 Bank 2");
            put(0x0d, "Exhaust Gas Temperature 2 Bank 2");
            put(0x0e, "Exhaust Gas Temperature 3 Bank 2");
            put(0x0f, "Aftertreatment #1 Fuel Pressure");
            put(0x10, "Aftertreatment #1 Fuel Pressure Control Actuator");
            put(0x11, "Aftertreatment #1 Fuel Enable Actuator");
            put(0x12, "Aftertreatment #1 Ignition");
            put(0x13, "Aftertreatment #2 Fuel Pressure");
            put(0x14, "Aftertreatment #2 Fuel Pressure Control Actuator");
            put(0x15, "Aftertreatment #2 Fuel Enable Actuator");
            put(0x16, "Aftertreatment #2 Ignition");
            put(0x17, "Aftertreatment #1 Air Enable Actuator");
            put(0x18, "Aftertreatment #1 Purge Air Actuator");
            put(0x19, "Aftertreatment #1 Atomization Air Actuator");
            put(0x1a, "Aftertreatment #1 Air System Relay");
            put(0x1b, "Aftertreatment #2 Air Enable Actuator");
            put(0x1c, "Aftertreatment #2 Purge Air Actuator");
            put(0x1d, "Aftertreatment #2 Atomization Air Actuator");
            put(0x1e, "Aftertreatment #2 Air System Relay");
            put(0x1f, "Aftertreatment #1 Supply Air Pressure");
            put(0x20, "Aftertreatment #1 Purge Air Pressure");
            put(0x21, "Aftertreatment #1 Air Pressure Control Actuator");
            put(0x22, "Aftertreatment #1 Air Pressure Actuator Position");
            put(0x23, "Aftertreatment #2 Supply Air Pressure");
            put(0x24, "Aftertreatment #2 Purge Air Pressure");
            put(0x25, "Aftertreatment #2 Air Pressure Control Actuator");
            put(0x26, "Aftertreatment #2 Air Pressure Actuator Position");
            put(0x27, "Aftertreatment #1 Failed to Ignite");
            put(0x28, "Aftertreatment #1 Loss of Ignition");
            put(0x29, "Aftertreatment #2 Failed to Ignite");
            put(0x2a, "Aftertreatment #2 Loss of Ignition");
            put(0x2b, "Aftertreatment #1 Regeneration Manually Disabled");
            put(0x2c, "Aftertreatment #2 Regeneration Manually Disabled");
            put(0x2d, "Aftertreatment #1 Particulate Trap Intake Pressure");
            put(0x2e, "Aftertreatment #1 Particulate Trap Outlet Pressure");
            put(0x2f, "Oil Scavenge Pump");
            put(0x30, "Catalyst 1 System Monitor");
            put(0x31, "Aftertreatment 1 Fuel Drain Actuator");
            put(0x32, "Aftertreatment 1 Fuel Injector 1");
            put(0x33, "Particulate Matter Trap Monitor");
            // This is the same text as at 0x20 in this table. A reverse search from label to key
            // can therefore give either number.
            put(0x34, "Aftertreatment #1 Purge Air Pressure");
            put(0x35, "Aftertreatment #1 Secondary Air Mass Flow");
            put(0x36, "Particulate Trap Active Regeneration Inhibited Due to Permanent System Lockout");
            put(0x37, "Aftertreatment 1 Fuel Rate");
            put(0x38, "Particulate Trap Active Regeneration Inhibited Status");
            put(0x39, "Particulate Trap Active Regeneration Inhibited Due to Inhibit Switch");
            put(0x3a, "Particulate Trap Active Regeneration Inhibited Due to Temporary System Lockout");
        }
    };

    /**
     * Keys run from 0x00 to 0x09 without gaps.
     */
    public static HashMap<Integer, String> RefrigerantManagementSystems = new HashMap<Integer, String>() {
        {
            put(0x00, "Reserved");
            put(0x01, "Refrigerant Charge");
            put(0x02, "Refrigerant Moisture Level");
            put(0x03, "Non-condensable Gas in Refrigerant");
            put(0x04, "Refrigerant Flow Control Solenoid");
            put(0x05, "Low Side Refrigerant Pressure Switch");
            put(0x06, "Compressor Clutch Circuit");
            put(0x07, "Evaporator Thermostat Circuit");
            put(0x08, "Refrigerant Flow");
            put(0x09, "Climate Control Air Filter Differential Pressure Sensor");
        }
    };

    /**
     * Keys run from 0x00 to 0x0f. The left side-collision group, 0x07 to 0x09, is mirrored on the
     * right at 0x0a to 0x0c, three keys higher.
     */
    public static HashMap<Integer, String> SafetyRestraintSystem = new HashMap<Integer, String>() {
        {
            put(0x00, "Reserved");
            put(0x01, "Driver Air Bag Ignitor Loop");
            put(0x02, "Passenger Air Bag Ignitor Loop");
            put(0x03, "Left Belt Tensioner Ignitor Loop");
            put(0x04, "Right Belt Tensioner Ignitor Loop");
            put(0x05, "Safety Restraint System (SRS) Lamp-directly controlled by the ECU");
            put(0x06, "Automotive Seat Occupancy Sensor (AOS)-Passenger Side");
            put(0x07, "Side Collision Detector (SDC)-Left");
            put(0x08, "Side Bag Ignitor Loop 1-Left");
            put(0x09, "Side Bag Ignitor Loop 2-Left");
            put(0x0a, "Side Collision Detector-Right");
            put(0x0b, "Side Bag Ignitor Loop 1-Right");
            put(0x0c, "Side Bag Ignitor Loop 2-Right");
            put(0x0d, "Rollover Sensor");
            put(0x0e, "Driver Air Bag Stage 2 Igniter Loop");
            put(0x0f, "Passenger Air Bag Stage 2 Igniter Loop");
        }
    };

    /**
     * For the solenoid valves at 0x01 to 0x06, right sits on the odd key and left on the even key,
     * with axle = (k + 1) / 2. This is the reverse of the wheel sensors in Brakes. Example: 0x04
     * gives 5 / 2 = 2, even, so Axle 2 Left.
     */
    public static HashMap<Integer, String> Suspension = new HashMap<Integer, String>() {
        {
            put(0x00, "Reserved");
            put(0x01, "Solenoid Valve Axle 1 Right");
            put(0x02, "Solenoid Valve Axle 1 Left");
            put(0x03, "Solenoid Valve Axle 2 Right");
            put(0x04, "Solenoid Valve Axle 2 Left");
            put(0x05, "Solenoid Valve Axle 3 Right");
            put(0x06, "Solenoid Valve Axle 3 Left");
            put(0x07, "Solenoid Valve Central (Lowering/Lifting Control)");
            put(0x08, "Solenoid Valve for Lifting the Lifting/Trailing Axle");
            put(0x09, "Solenoid Valve for Lowering the Lifting/Trailing Axle");
            put(0x0a, "Solenoid Valve for Control of the Lift Bellow");
            put(0x0b, "Solenoid Valve for Starting Lock");
            put(0x0c, "Solenoid Valve for Door Release");
            put(0x0d, "Solenoid Valve for Mainflow Throttle");
            put(0x0e, "Solenoid Valve for Transverse Lock/Throttle");
            put(0x0f, "Solenoid Valve for Automatic Load-Dependent Brake-Power Balance");
            // The height sensors (0x10 to 0x15) and pressure sensors (0x16 to 0x1b) keep
            // right-then-left order, which puts right on even keys here. Axle = (k - 0x0e) / 2 for
            // heights and (k - 0x14) / 2 for pressures. So 0x19 = 25 gives (25 - 20) / 2 = 2,
            // left.
            put(0x10, "Height Sensor Axle 1 Right");
            put(0x11, "Height Sensor Axle 1 Left");
            put(0x12, "Height Sensor Axle 2 Right");
            put(0x13, "Height Sensor Axle 2 Left");
            put(0x14, "Height Sensor Axle 3 Right");
            put(0x15, "Height Sensor Axle 3 Left");
            put(0x16, "Pressure Sensor Axle 1 Right");
            put(0x17, "Pressure Sensor Axle 1 Left");
            put(0x18, "Pressure Sensor Axle 2 Right");
            put(0x19, "Pressure Sensor Axle 2 Left");
            put(0x1a, "Pressure Sensor Axle 3 Right");
            put(0x1b, "Pressure Sensor Axle 3 Left");
            put(0x1c, "Pressure Sensor Lift Bellow");
            put(0x1d, "Sidewalk Detector Sensor");
            put(0x1e, "Switch for Maximum Permanent Permissible Pressure");
            put(0x1f, "Switch for Maximum Temporary Permissible Pressure");
            put(0x20, "Speed Signal Input");
            put(0x21, "Remote Control Unit #1");
            put(0x22, "Central Valve Relay");
            put(0x23, "Auxiliary Tank Control");
            put(0x24, "Exterior Kneel (warning lamp and audible alarm)");
            put(0x25, "Wheel Chair Lift Inhibit");
            // Checksum entries 0x26 to 0x2a name stored data sets rather than physical parts. A
            // lookup treats them like any other key.
            put(0x26, "Checksum ECU Specific Data");
            put(0x27, "Checksum Parameter Data");
            put(0x28, "Checksum Calibration Data Level Sensors");
            put(0x29, "Checksum Calibration Data Pressure Sensors");
            put(0x2a, "Checksum Maximum Axle Load Data");
            put(0x2b, "Central 3/2 Solenoid Valve Axle 3");
            put(0x2c, "Central 3/2 Solenoid Valve Front Axle");
            put(0x2d, "Pressure Sensor Brake Pressure");
            put(0x2e, "Power Supply for Pressure Sensors");
            put(0x2f, "Power Supply for Remote Controls");
            put(0x30, "Remote Control #1 Data Line");
            put(0x31, "Remote Control #1 Clock Line");
            put(0x32, "Remote Control #2 Data Line");
            put(0x33, "Remote Control #2 Clock Line");
            put(0x34, "Remote Control Unit #2");
            put(0x35, "Power Supply for Solenoid Valves");
            // The proportional valves go left then right, per front, drive and third axle. That is
            // the opposite of the order used for the solenoid valves and sensors above in this
            // table.
            put(0x36, "Proportional Valve Front Axle Left");
            put(0x37, "Proportional Valve Front Axle Right");
            put(0x38, "Proportional Valve Drive Axle Left");
            put(0x39, "Proportional Valve Drive Axle Right");
            put(0x3a, "Proportional Valve Axle 3 Left");
            put(0x3b, "Proportional Valve Axle 3 Right");
        }
    };

    /**
     * From here on, tables use decimal literals. 0x0a and 10 box to equal Integer keys, so the
     * choice of literal has no effect on lookup. Keys run from 0 to 65 without gaps.
     */
    public static HashMap<Integer, String> Tire = new HashMap<Integer, String>() {
        {
            put(0, "Reserved");
            put(1, "Operator Control Panel (OCP)");
            put(2, "Pneumatic Control Unit (PCU)");
            put(3, "PCU Steer Solenoid");
            put(4, "PCU Drive Solenoid");
            put(5, "PCU Solenoid Trailer #1, Tag #1, or Push #1");
            put(6, "PCU Supply Solenoid");
            put(7, "PCU Control Solenoid");
            put(8, "PCU Deflate Solenoid");
            put(9, "Pneumatic-Steer Channel");
            put(10, "Pneumatic-Drive Channel");
            put(11, "Pneumatic-Trailer #1, Tag #1, or Push #1 Channel");
            put(12, "Drive Axle Manifold Deflation Solenoid");
            put(13, "Steer Axle Manifold Deflation Solenoid");
            put(14, "PCU Solenoid Trailer #2, Tag #2, or Push #2");
            put(15, "Brake Priority Pressure Switch");
            put(16, "Pneumatic-Trailer #2, Tag #2, or Push #2 Channel");
            put(17, "Wiring Harness");
            // Pressure sensor number = k - 17. So 27 gives sensor # 10, and the run ends at 33
            // with # 16.
            put(18, "Tire Pressure Sensor - # 1");
            put(19, "Tire Pressure Sensor - # 2");
            put(20, "Tire Pressure Sensor - # 3");
            put(21, "Tire Pressure Sensor - # 4");
            put(22, "Tire Pressure Sensor - # 5");
            put(23, "Tire Pressure Sensor - # 6");
            put(24, "Tire Pressure Sensor - # 7");
            put(25, "Tire Pressure Sensor - # 8");
            put(26, "Tire Pressure Sensor - # 9");
            put(27, "Tire Pressure Sensor - # 10");
            put(28, "Tire Pressure Sensor - # 11");
            put(29, "Tire Pressure Sensor - # 12");
            put(30, "Tire Pressure Sensor - # 13");
            put(31, "Tire Pressure Sensor - # 14");
            put(32, "Tire Pressure Sensor - # 15");
            put(33, "Tire Pressure Sensor - # 16");
            // Temperature sensor number = k - 33, which gives 1 at key 34 and 16 at key 49.
            put(34, "Tire Temperature Sensor - # 1");
            put(35, "Tire Temperature Sensor - # 2");
            put(36, "Tire Temperature Sensor - # 3");
            put(37, "Tire Temperature Sensor - # 4");
            put(38, "Tire Temperature Sensor - # 5");
            put(39, "Tire Temperature Sensor - # 6");
            put(40, "Tire Temperature Sensor - # 7");
            put(41, "Tire Temperature Sensor - # 8");
            put(42, "Tire Temperature Sensor - # 9");
            put(43, "Tire Temperature Sensor - # 10");
            put(44, "Tire Temperature Sensor - # 11");
            put(45, "Tire Temperature Sensor - # 12");
            put(46, "Tire Temperature Sensor - # 13");
            put(47, "Tire Temperature Sensor - # 14");
            put(48, "Tire Temperature Sensor - # 15");
            put(49, "Tire Temperature Sensor - # 16");
            // Sensor voltage number = k - 49. So 58 gives # 9, and 65, the largest key, gives #
            // 16.
            put(50, "Tire Sensor Voltage - # 1");
            put(51, "Tire Sensor Voltage - # 2");
            put(52, "Tire Sensor Voltage - # 3");
            put(53, "Tire Sensor Voltage - # 4");
            put(54, "Tire Sensor Voltage - # 5");
            put(55, "Tire Sensor Voltage - # 6");
            put(56, "Tire Sensor Voltage - # 7");
            put(57, "Tire Sensor Voltage - # 8");
            put(58, "Tire Sensor Voltage - # 9");
            put(59, "Tire Sensor Voltage - # 10");
            put(60, "Tire Sensor Voltage - # 11");
            put(61, "Tire Sensor Voltage - # 12");
            put(62, "Tire Sensor Voltage - # 13");
            put(63, "Tire Sensor Voltage - # 14");
            put(64, "Tire Sensor Voltage - # 15");
            put(65, "Tire Sensor Voltage - # 16");
        }
    };

    /**
     * Keys run from 0 to 16. For 1 to 8, the auxiliary input number equals the key.
     */
    public static HashMap<Integer, String> TractorTrailerBridge = new HashMap<Integer, String>() {
        {
            put(0, "Reserved");
            put(1, "Auxiliary input #1");
            put(2, "Auxiliary input #2");
            put(3, "Auxiliary input #3");
            put(4, "Auxiliary input #4");
            put(5, "Auxiliary input #5");
            put(6, "Auxiliary input #6");
            put(7, "Auxiliary input #7");
            put(8, "Auxiliary input #8");
            // Lamp circuits occupy 9 to 14, one per circuit, followed by the two slider control
            // units at 15 and 16.
            put(9, "Clearance, side marker, identification lamp circuit (Black)");
            put(10, "Left turn lamp circuit (Yellow)");
            put(11, "Stop lamp circuit (Red)");
            put(12, "Right turn lamp circuit (Green)");
            put(13, "Tail lamp/license plate lamp circuit (Brown)");
            put(14, "Auxiliary lamp circuit (Blue)");
            put(15, "Tractor mounted rear axle slider control unit");
            put(16, "Trailer mounted rear axle slider control unit");
        }
    };

    /**
     * Keys run from 0 to 64 without gaps, and anything above 64 returns null.
     */
    public static HashMap<Integer, String> Transmissions = new HashMap<Integer, String>() {
        {
            put(0, "Reserved");
            // For 1 to 6 the key equals the clutch number. The matching clutch pressure indicators
            // sit 20 keys higher, so C3 has its solenoid at 3 and its indicator at 23.
            put(1, "C1 Solenoid Valve");
            put(2, "C2 Solenoid Valve");
            put(3, "C3 Solenoid Valve");
            put(4, "C4 Solenoid Valve");
            put(5, "C5 Solenoid Valve");
            put(6, "C6 Solenoid Valve");
            put(7, "Lockup Solenoid Valve");
            put(8, "Forward Solenoid Valve");
            put(9, "Low Signal Solenoid Valve");
            // Keys 10 to 12 carry the same text as DrivelineRetarder keys 0x01 to 0x03. The label
            // a code gets depends on the table the caller picks.
            put(10, "Retarder Enable Solenoid Valve");
            put(11, "Retarder Modulation Solenoid Valve");
            put(12, "Retarder Response Solenoid Valve");
            put(13, "Differential Lock Solenoid Valve");
            put(14, "Engine/Transmission Match");
            put(15, "Retarder Modulation Request Sensor");
            put(16, "Neutral Start Output");
            put(17, "Turbine Speed Sensor");
            put(18, "Primary Shift Selector");
            put(19, "Secondary Shift Selector");
            put(20, "Special Function Inputs");
            put(21, "C1 Clutch Pressure Indicator");
            put(22, "C2 Clutch Pressure Indicator");
            put(23, "C3 Clutch Pressure Indicator");
            put(24, "C4 Clutch Pressure Indicator");
            put(25, "C5 Clutch Pressure Indicator");
            put(26, "C6 Clutch Pressure Indicator");
            put(27, "Lockup Clutch Pressure Indicator");
            put(28, "Forward Range Pressure Indicator");
            put(29, "Neutral Range Pressure Indicator");
            put(30, "Reverse Range Pressure Indicator");
            put(31, "Retarder Response System Pressure Indicator");
            put(32, "Differential Lock Clutch Pressure Indicator");
            put(33, "Multiple Pressure Indicators");
            put(34, "Reverse Switch");
            put(35, "Range High Actuator");
            put(36, "Range Low Actuator");
            put(37, "Splitter Direct Actuator");
            put(38, "Splitter Indirect Actuator");
            put(39, "Shift Finger Rail Actuator 1");
            put(40, "Shift Finger Gear Actuator 1");
            put(41, "Upshift Request Switch");
            put(42, "Downshift Request Switch");
            put(43, "Torque Converter Interrupt Actuator");
            put(44, "Torque Converter Lockup Actuator");
            put(45, "Range High Indicator");
            put(46, "Range Low Indicator");
            put(47, "Shift Finger Neutral Indicator");
            put(48, "Shift Finger Engagement Indicator");
            put(49, "Shift Finger Center Rail Indicator");
            put(50, "Shift Finger Rail Actuator 2");
            put(51, "Shift Finger Gear Actuator 2");
            put(52, "Hydraulic System");
            put(53, "Defuel Actuator");
            put(54, "Inertia Brake Actuator");
            put(55, "Clutch Actuator");
            put(56, "Auxiliary Range Mechanical System");
            put(57, "Shift Console Data Link");
            put(58, "Main Box Shift Engagement System");
            put(59, "Main Box Rail Selection System");
            put(60, "Main Box Shift Neutralization System");
            put(61, "Auxiliary Splitter Mechanical System");
            put(62, "Transmission Controller Power Relay");
            put(63, "Output Shaft Speed Sensor");
            put(64, "Throttle Position Device");
        }
    };

    /**
     * Keys run from 0 to 39 without gaps.
     */
    public static HashMap<Integer, String> VehicleManagement = new HashMap<Integer, String>() {
        {
            put(0, "Reserved");
            put(1, "Timing Sensor");
            put(2, "Timing Actuator");
            put(3, "Fuel Rack Position Sensor");
            put(4, "Fuel Rack Actuator");
            put(5, "Oil Level Indicator Output");
            put(6, "Tachometer Drive Output");
            put(7, "Speedometer Drive Output");
            put(8, "PWM Input (ABS/ASR)");
            put(9, "PWM Output");
            // Auxiliary output number = k - 9, so 12 gives #3 and 14 gives #5.
            put(10, "Auxiliary Output #1");
            put(11, "Auxiliary Output #2");
            put(12, "Auxiliary Output #3");
            put(13, "Auxiliary Output #4");
            put(14, "Auxiliary Output #5");
            put(15, "Power Relay Control Output");
            put(16, "'Neutral' Power Relay Control Output");
            put(17, "Starter Relay Control Output");
            put(18, "Transmission Shift Control Valve #1 Output");
            put(19, "Transmission Shift Control Valve #2 Output");
            put(20, "Differential Lock Control Valve #1 Output");
            put(21, "Differential Lock Control Valve #2 Output");
            put(22, "Windshield Wiper ON Relay Control Output");
            put(23, "Windshield Wiper Speed Select Output");
            put(24, "Mirror Heat Control Output");
            put(25, "Driver Door 'Lock' Output");
            put(26, "Driver Door 'Unlock' Output");
            put(27, "Switch Diagnostic Output");
            put(28, "Horn Control Output");
            put(29, "'Wake Up' Output");
            put(30, "Interior Lamps Output");
            put(31, "Fan Override Indicator Lamp Output");
            put(32, "Low Air Pressure Indicator Relay Output");
            put(33, "Maintenance Lamp Output");
            put(34, "Battery Monitor Load #1 Control Output");
            put(35, "Battery Monitor Load #2 Control Output");
            // The headlamp outputs give each side two entries in a row: left #1 and #2 at 36 and
            // 37, right #1 and #2 at 38 and 39.
            put(36, "Headlamp Low Beam Left #1 Output");
            put(37, "Headlamp Low Beam Left #2 Output");
            put(38, "Headlamp Low Beam Right #1 Output");
            put(39, "Headlamp Low Beam Right #2 Output");
        }
    };

    /**
     * Keys run from 0 to 4, and anything above 4 returns null.
     */
    public static HashMap<Integer, String> VehicleNavigation = new HashMap<Integer, String>() {
        {
            put(0, "Reserved");
            put(1, "Dead Reckoning Unit");
            put(2, "Loran Receiver");
            put(3, "Global Positioning System (GPS)");
            put(4, "Integrated Navigation Unit");
        }
    };

    /**
     * Only keys 0 to 2 are present.
     */
    public static HashMap<Integer, String> VehicleSecurity = new HashMap<Integer, String>() {
        {
            put(0x00, "Reserved");
            put(0x01, "Transceiver Antenna");
            put(0x02, "Security Transponder");
        }
    };

    /**
     * Keys run from 0x00 to 0x1e without gaps. Entries 0x15 to 0x1c name the circuits of inputs
     * listed earlier, but in a different order. Example: Battery Negative Input is 0x02, while its
     * circuit is 0x15, so no fixed offset links an input to its circuit.
     */
    public static HashMap<Integer, String> VehicleSensorsToDataConverter = new HashMap<Integer, String>() {
        {
            put(0x00, "Reserved");
            put(0x01, "Battery Positive Input");
            put(0x02, "Battery Negative Input");
            put(0x03, "Current Shunt (-) Input");
            put(0x04, "Current Shunt (+) Input");
            put(0x05, "Starter Negative Input");
            put(0x06, "Alternator Negative Input");
            put(0x07, "Transducer +5V Excitation");
            put(0x08, "Starter Positive Input");
            put(0x09, "Starter Solenoid Input");
            put(0x0a, "Alternator Positive Input");
            put(0x0b, "Alternator Field Input");
            put(0x0c, "Fuel Solenoid Positive Input");
            put(0x0d, "User Probe Input");
            put(0x0e, "Fuel Supply Sender Input");
            put(0x0f, "Air Cleaner Delta P Sender Input");
            put(0x10, "Fuel Filter Delta P Sender Input");
            put(0x11, "Oil Filter Inlet Sender Input");
            put(0x12, "Fuel Return Sender Input");
            put(0x13, "Oil Filter Outlet Sender Input");
            put(0x14, "Fuel Vacuum Sender Input");
            put(0x15, "Battery Negative Input Circuit");
            put(0x16, "Battery Positive Input Circuit");
            put(0x17, "Starter Positive Input Circuit");
            put(0x18, "Starter Negative Input Circuit");
            put(0x19, "Starter Solenoid Input Circuit");
            put(0x1a, "Alternator Field Input Circuit");
            put(0x1b, "Alternator Positive Input Circuit");
            put(0x1c, "Alternator Negative Input Circuit");
            put(0x1d, "Current Sensor Discharge Circuit");
            // 0x1e is the largest key in this table, and anything above it returns null.
            put(0x1e, "Current Sensor Charge Circuit");
        }
    };
}
