// Stand-in for the card SDK's EnumEnvType: card platform environment (no registry serves it).
package com.zallelio.iface.sdk.enums;

public enum EnumEnvType {
    ENV_BETA,
    ENV_PRD
}
