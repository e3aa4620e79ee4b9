/*
 * Lists the kinds of alarm rule, ties each one to a fixed int id, and maps an int back to its
 * kind.
 */
package com.calvirix.driver.models;

public enum AlarmRuleType {
    UNKNOWN(0),
    Emergency (1),
    IOStates (2),
    Temperature (3),
    Speeding (4),
    Boundary (5),
    Idle (6),
    Power (7),
    HOS (8),
    Weight (9),
    Disconnect (10),
    LowBattery (11),
    Diagnostic (12),
    AirPressure (13),
    ;
    int id;
    AlarmRuleType(int id){
        this.id = id;
    }
    public int getId(){
        return this.id;
    }
    /**
     * Scans values() in declaration order and returns the first kind whose id matches, so 4 gives
     * Speeding; an id with no match, such as 99, gives UNKNOWN rather than null.
     */
    public static AlarmRuleType getFromId(int id){
        for (AlarmRuleType type : values()){
            if (type.getId() == id )
                return type;
        }
        return AlarmRuleType.UNKNOWN;
    }

}
