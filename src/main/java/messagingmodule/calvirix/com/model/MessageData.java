/*
 * Holds one chat message between the driver and a partner user in public fields, with appType
 * defaulting to driver and Id to 0. toString serializes the whole object to JSON through
 * JsonUtils.
 */
package messagingmodule.calvirix.com.model;

import com.calvirix.driver.utils.JsonUtils;

public class MessageData {
    public long Id = 0;
    public String appType="driver";
    public String DriverId;
    public String ClientId;
    public int DataTypeId;
    public String Data;
    public long CreateTime;
    public int Direction;
    public long DeliveredTime;
    public long ReadTime;
    public boolean IsSynced;

    public MessageData() {
    }

    /**
     * The partner id is stored in ClientId and the own user id in DriverId. DeliveredTime,
     * ReadTime and IsSynced keep their defaults of 0 and false.
     */
    public MessageData(String PartnerUserId, String myUserId, int dataTypeId, String data, long createTime, int direction) {
        DriverId = myUserId;
        ClientId = PartnerUserId;
        DataTypeId = dataTypeId;
        Data = data;
        CreateTime = createTime;
        Direction = direction;
    }

    public MessageData(String PartnerUserId, String myUserId, String data, long createTime, long deliveredTime, long readTime, int direction, boolean isSynced) {
        DriverId = myUserId;
        ClientId = PartnerUserId;
        // This constructor takes no type argument and always tags the message as data type 1.
        DataTypeId = 1;
        Data = data;
        CreateTime = createTime;
        DeliveredTime = deliveredTime;
        ReadTime = readTime;
        Direction = direction;
        IsSynced = isSynced;
    }

    @Override
    public String toString() {
        return (JsonUtils.toJson(this));
    }
}
