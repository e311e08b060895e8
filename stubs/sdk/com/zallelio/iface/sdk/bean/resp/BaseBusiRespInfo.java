// Stand-in for the card SDK's BaseBusiRespInfo: payload type of calls that answer only a status (no registry serves it).
package com.zallelio.iface.sdk.bean.resp;

public class BaseBusiRespInfo {
}
