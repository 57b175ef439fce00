/*
 * Holds the response and epid strings of a message body, with getters, setters and a toString that
 * prints both for logging.
 */
package cn.com.bellarex.protobuf.account;

import com.feinno.serialization.protobuf.ProtoEntity;
import com.feinno.serialization.protobuf.ProtoMember;

public class Reg3V5ReqArgs extends ProtoEntity {
    /**
     * Tag numbers, not declaration order, set the encoded field: epid is tag 2 although it is
     * declared before response.
     */
    @ProtoMember(2) private String epid;
    @ProtoMember(1) private String response;

    @Override
    public String toString() {
        return "Reg3V5ReqArgs [response=" + response + ", epid=" + epid + "]";
    }

    public String getEpid() {
        return epid;
    }

    public void setEpid(String epid) {
        this.epid = epid;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }


}
