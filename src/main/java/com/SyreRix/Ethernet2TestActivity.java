/*
 * Runs the inherited Ethernet test, with preData setting the interface name to eth1.
 */
package com.SyreRix;

public class Ethernet2TestActivity extends EthernetTestActivity{

    @Override
    protected void preData() {
        mAssignIfaceName = "eth1";
    }
}
