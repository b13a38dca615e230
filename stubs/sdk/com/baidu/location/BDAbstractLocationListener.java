/*
 * Stand-in for the Baidu location SDK's com.baidu.location.BDAbstractLocationListener (not served
 * here). Written from its callers: SelectAddressActivity implements onReceiveLocation, and
 * service.LocationService calls it with each fix.
 */
package com.baidu.location;

/**
 * Unlike the SDK's class, this stub declares no callback besides onReceiveLocation.
 */
public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
