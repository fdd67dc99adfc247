// Stand-in for the Baidu location SDK's BDAbstractLocationListener (the vendor SDK is not served by
// the Maven mirror): told each location fix LocationClient gets.
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
