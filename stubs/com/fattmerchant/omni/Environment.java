// Stand-in for the Fattmerchant Omni payment SDK (not served by any registry): the gateway environment.
package com.fattmerchant.omni;

public enum Environment {
    LIVE
}
